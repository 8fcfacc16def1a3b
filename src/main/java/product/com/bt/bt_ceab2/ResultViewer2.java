/*
 * Draws the second page of an evaluation result as a custom Android view. setData builds a
 * SetTitle only for the header and its total score. The checklist names and the plotted data are
 * read from the shared App.dataSet on each frame, not from the arguments of setData. onDraw paints
 * the background, the header through ResultTitle, one name per column, and then hands the canvas
 * to ResultGraph.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ResultViewer2 extends View {


    private Paint paintText = null;
    private Bitmap bg = null;
    /**
     * The order must match the header strings in onDraw: mode, date, time, name, total score.
     */
    private final Bitmap[] bmpTitle = new Bitmap[5];

    private SetTitle setTitle = null;
    /**
     * Created once in init and reused for every frame.
     */
    private ResultGraph resultGraph = null;

    /**
     * Placeholder shown in the header's name slot until setFileName is called.
     */
    private String fileName = "______";

    public ResultViewer2(Context context) {
        super(context);
        init();
    }


    public ResultViewer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public ResultViewer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        resultGraph = new ResultGraph(getContext());
        paintText = new Paint();
        paintText.setAntiAlias(true);                                                                                     // 텍스트 안티-엘리어싱
        paintText.setTextSize(this.getContext().getResources().getDimension(R.dimen.TXT_SIZE_16));                      // 텍스트 사이즈
        paintText.setColor(Color.argb(255, 80, 80, 80));                                                                  // 텍스트 색상
        paintText.setTextAlign(Paint.Align.LEFT);                                                                         // 텍스트 정렬 : 왼쪽

        bg = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_result_page2);
        bmpTitle[0] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_mode);
        bmpTitle[1] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_date);
        bmpTitle[2] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_time);
        bmpTitle[3] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_name);
        bmpTitle[4] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_score);
    }


    /**
     * compareData and reference feed only the header's total score here, and the view is not
     * invalidated, so a later invalidation is needed to show new data.
     */
    public void setData(String mode, String time, boolean[] checkList, CompareData[] compareData, int[] reference) {
        this.setTitle = new SetTitle(mode, time, checkList, compareData, reference);
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception ends the frame silently; before setData only the background is drawn.
        try {
            canvas.drawBitmap(bg, 0.0f, 0.0f, null);

            ResultTitle.createInstance(this.getContext()).draw(
                    canvas,
                    new String[]{setTitle.getMode(),
                            setTitle.getNow(),
                            setTitle.getTime(),
                            fileName,
                            String.format("%.2f %s", setTitle.getTotalScore(), this.getResources().getText(R.string.unit_point).toString())},
                    bmpTitle);

            // Names are spaced 320dp apart on one line at y 92dp, so name 2 starts at 65 + 640 =
            // 705dp.
            for (int i = 0; i < App.dataSet.checkListName.length; i++) {
                canvas.drawText(
                        App.dataSet.checkListName[i],
                        (65 + (i * 320)) * App.DENSITY,
                        92.0f * App.DENSITY,
                        paintText);
            }

            // The graph gets the whole shared data set, independent of what was passed to setData.
            resultGraph.draw(canvas, App.dataSet);
        } catch (Exception e) {

        }
    }


}
