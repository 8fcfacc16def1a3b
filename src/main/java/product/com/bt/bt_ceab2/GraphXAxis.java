/*
 * Shows the time window and device status under the graph. setData stores the DataSet. setScroll
 * turns a scroll offset into begin and end elapsed-time labels and picks the cuff and switch icons
 * from the DataSet's states. onDraw paints those labels, the latest pressure with its velocity,
 * and both icons at fixed dp positions. setScroll reads refData.scale and the states, so setData
 * must be called before it.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GraphXAxis extends View {
    private Paint paintTime = null;
    private Paint paintData = null;
    private Paint paintIcon = null;

    private Bitmap bmpCuffState_ok = null;
    private Bitmap bmpCuffState_ng = null;
    private Bitmap bmpCuffState = null;

    private Bitmap bmpSwitchState_On = null;
    private Bitmap bmpSwitchState_Off = null;
    private Bitmap bmpSwitchState = null;

    private DataSet dataSet = null;

    private String beginTime;
    private String endTime;
    /**
     * The pattern is HH:mm:ss. setScroll sets the zone to UTC, so a millisecond count prints as
     * elapsed time from 00:00:00 rather than as local clock time.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);

    // Constructor
    public GraphXAxis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GraphXAxis(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphXAxis(Context context) {
        super(context);
        init();
    }

    private void init() {
        paintTime = new Paint();
        paintTime.setAntiAlias(true);
        paintTime.setColor(Color.GRAY);
        paintTime.setTextSize(getResources().getDimension(R.dimen.TXT_SIZE_18));
        paintTime.setTextAlign(Paint.Align.CENTER);

        paintData = new Paint();
        paintData.setAntiAlias(true);
        paintData.setColor(Color.argb(255, 158, 168, 46));
        paintData.setTextSize(getResources().getDimension(R.dimen.TXT_SIZE_20));
        paintData.setTextAlign(Paint.Align.CENTER);

        paintIcon = new Paint();
        paintIcon.setAntiAlias(true);

        bmpCuffState_ok  = App.createResizedBitmap(getResources(), R.drawable.main_cuff_ok);
        bmpCuffState_ng  = App.createResizedBitmap(getResources(), R.drawable.main_cuff_ng);
        // Both icons start in the not-ok and off state until setScroll reads real states.
        bmpCuffState = bmpCuffState_ng;

        bmpSwitchState_On  = App.createResizedBitmap(getResources(), R.drawable.main_palpation_ok);
        bmpSwitchState_Off  = App.createResizedBitmap(getResources(), R.drawable.main_palpation_ng);
        bmpSwitchState = bmpSwitchState_Off;
    }

    public void setData(DataSet dataSet) {
        this.dataSet = dataSet;
        invalidate();
    }

    public void setScroll(int value) {
        // Elapsed time conversion
        long begin = (long) (((100 * value) / (App.DENSITY * dataSet.refData.scale)));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

        beginTime = simpleDateFormat.format(new Date(begin));
        // The window spans 100000 / scale ms; at scale 2 that is 50000 ms, so the example above
        // ends at 00:01:00.
        endTime = simpleDateFormat.format(new Date((begin + (100000 / dataSet.refData.scale))));

        // Only 0 means not ok; any other state value selects the ok bitmap, and the same rule
        // applies to the switch below.
        if (dataSet.cuffState == 0) {
            bmpCuffState = bmpCuffState_ng;
        } else {
            bmpCuffState = bmpCuffState_ok;
        }

        if (dataSet.switchState == 0) {
            bmpSwitchState = bmpSwitchState_Off;
        } else {
            bmpSwitchState = bmpSwitchState_On;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before setScroll, beginTime is null and the swallowed exception skips everything
        // drawn after it, including both icons. With no pressures yet the data text is left out.
        try {
            canvas.drawText(beginTime, 156 * App.DENSITY, 26 * App.DENSITY, paintTime);
            canvas.drawText(endTime, 1156 * App.DENSITY, 26 * App.DENSITY, paintTime);

            if (!dataSet.pressures.isEmpty()) canvas.drawText(String.format("%dmmHg - %dmmHg/s",
                    dataSet.pressures.get(dataSet.pressures.size() - 1), dataSet.velocity),
                    610 * App.DENSITY, 86 * App.DENSITY, paintData);

            // The icons are drawn in the same try as the labels, so they appear only when the text
            // before them drew without an exception.
            canvas.drawBitmap(bmpCuffState, 236 * App.DENSITY, 60 * App.DENSITY, paintIcon);
            canvas.drawBitmap(bmpSwitchState, 348 * App.DENSITY, 60 * App.DENSITY, paintIcon);
        } catch (Exception e) {}
    }
}
