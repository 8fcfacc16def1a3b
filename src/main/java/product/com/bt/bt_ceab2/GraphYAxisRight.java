/*
 * Draws the reference systolic, diastolic and pulse values as a column at fixed positions. In
 * evaluation mode it also adds a label string above each value. setData supplies the DataSet and
 * the mode string and redraws. mode starts as training, where only the numbers appear.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("FieldCanBeLocal")
public class GraphYAxisRight extends View {
    private Paint paint = null;

    private DataSet dataSet = null;

    private String mode = App.TRAINING_MODE;

    // Constructor
    public GraphYAxisRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GraphYAxisRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphYAxisRight(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.TXT_SIZE_16));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(DataSet dataSet, String mode) {
        this.dataSet = dataSet;
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A null mode throws here, and the catch skips the whole draw, values included.
            if (mode.equals(App.EVALUATION_MODE)) {
                paint.setTextSize(getResources().getDimension(R.dimen.TXT_SIZE_LEGEND));
                // Each label sits 30 dp above its value (154/184, 220/250, 286/316), and the rows
                // are 66 dp apart.
                canvas.drawText(getResources().getString(R.string.chk_list1), 56 * App.DENSITY, 154 * App.DENSITY, paint);
                canvas.drawText(getResources().getString(R.string.chk_list2), 56 * App.DENSITY, 220 * App.DENSITY, paint);
                canvas.drawText(getResources().getString(R.string.chk_list3), 56 * App.DENSITY, 286 * App.DENSITY, paint);
            }

            // The paint is shared, so its size is reset every draw; otherwise the legend size set
            // above would carry into the values.
            paint.setTextSize(getResources().getDimension(R.dimen.TXT_SIZE_16));
            canvas.drawText(String.format("%d mmHg", dataSet.refData.systolic), 56 * App.DENSITY, 184 * App.DENSITY, paint);
            canvas.drawText(String.format("%d mmHg", dataSet.refData.diastolic), 56 * App.DENSITY, 250 * App.DENSITY, paint);
            canvas.drawText(String.format("%d bpm", dataSet.refData.pulse), 56 * App.DENSITY, 316 * App.DENSITY, paint);
        } catch (Exception e) {}
    }
}
