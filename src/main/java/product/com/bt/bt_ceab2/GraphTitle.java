/*
 * Draws the current mode's title in white, centred horizontally near the top. setMode picks one of
 * three string resources and redraws. Until setMode is called, an empty string is drawn.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("FieldCanBeLocal")
public class GraphTitle extends View {
    private Paint paint = null;
    private String[] modeTitle = null;

    private String mode = "";

    // Constructor
    public GraphTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GraphTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphTitle(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.TXT_SIZE_24));
        paint.setTextAlign(Paint.Align.CENTER);
        modeTitle = new String[] {getResources().getString(R.string.mode_1), getResources().getString(R.string.mode_2),
                getResources().getString(R.string.mode_3)};
    }

    /**
     * value is one-based: 1 to 3 select modeTitle[0] to [2]. Any other value throws
     * ArrayIndexOutOfBoundsException to the caller, because this method has no catch.
     */
    public void setMode(int value) {
        mode = modeTitle[value - 1];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // x is half the canvas width because the paint is centre-aligned; the text baseline
            // sits 50 dp from the top.
            canvas.drawText(String.format("%s", mode), canvas.getWidth() / 2.0f, 50 * App.DENSITY, paint);
        } catch (Exception e) {}
    }
}
