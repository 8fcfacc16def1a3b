/*
 * Picks one of four band indicators, or a disabled one, from where the latest pressure falls
 * between the reference systolic and diastolic values. setData stores the DataSet and redraws.
 * onDraw splits the systolic-to-diastolic span into four equal bands and draws the matching bitmap
 * at a fixed spot. Any exception, such as a missing DataSet or an empty pressure list, is
 * swallowed and nothing is drawn.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("FieldCanBeLocal")
public class GraphYAxisLeft extends View {
    private Paint paint = null;

    private Bitmap s_disable = null;
    private Bitmap s1 = null;
    private Bitmap s2 = null;
    private Bitmap s3 = null;
    private Bitmap s4 = null;

    private DataSet dataSet = null;

    // Constructor
    public GraphYAxisLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GraphYAxisLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphYAxisLeft(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        s_disable = App.createResizedBitmap(getResources(), R.drawable.s_disable);
        s1 = App.createResizedBitmap(getResources(), R.drawable.s1);
        s2 = App.createResizedBitmap(getResources(), R.drawable.s2);
        s3 = App.createResizedBitmap(getResources(), R.drawable.s3);
        s4 = App.createResizedBitmap(getResources(), R.drawable.s4);
    }

    public void setData(DataSet dataSet) {
        this.dataSet = dataSet;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Integer division makes each band a quarter of the span, rounded down. For systolic
            // 120 and diastolic 80, criterion is 10 and the bands are (110,120], (100,110],
            // (90,100] and (80,90].
            int criterion = (dataSet.refData.systolic - dataSet.refData.diastolic) / 4;
            // An empty pressure list throws here, and the catch leaves the indicator undrawn.
            int value = dataSet.pressures.get(dataSet.pressures.size() - 1);

            // Each band includes its upper bound and excludes its lower one, so 110 lands in s2.
            // Values above systolic, or at or below systolic − 4 × criterion, get s_disable. With
            // diastolic 79 the bands still stop at 80, so 80 is disabled. A span under 4 gives
            // criterion 0, which empties every band, so the disabled bitmap is always shown.
            if (value <= dataSet.refData.systolic && value > dataSet.refData.systolic - criterion) {
                canvas.drawBitmap(s1, 44 * App.DENSITY, 80 * App.DENSITY, paint);
            } else if (value <= dataSet.refData.systolic - criterion
                    && value > dataSet.refData.systolic - criterion * 2) {
                canvas.drawBitmap(s2, 44 * App.DENSITY, 80 * App.DENSITY, paint);
            } else if (value <= dataSet.refData.systolic - criterion * 2
                    && value > dataSet.refData.systolic - criterion * 3) {
                canvas.drawBitmap(s3, 44 * App.DENSITY, 80 * App.DENSITY, paint);
            } else if (value <= dataSet.refData.systolic - criterion * 3
                    && value > dataSet.refData.systolic - criterion * 4) {
                canvas.drawBitmap(s4, 44 * App.DENSITY, 80 * App.DENSITY, paint);
            } else {
                canvas.drawBitmap(s_disable, 44 * App.DENSITY, 80 * App.DENSITY, paint);
            }
        } catch (Exception e) {}
    }
}
