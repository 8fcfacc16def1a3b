/*
 * Draws the first page of an evaluation result as a custom Android view. setData wraps the mode,
 * time, checklist, comparison data and reference points in a SetTitle, which computes the nine
 * item scores, and keeps the gap selection and comparison array for drawing. onDraw paints the
 * background first, then the header through ResultTitle, then the score rows through drawScore,
 * then a bar graph title and one graph per comparison entry. setFileName changes the name in the
 * header and requests a redraw, but setData does not, so data set after the view is shown appears
 * only on the next invalidation.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Page 1 of the evaluation result. It draws the background, the title row, the nine-item score
 * list and one bar graph per CompareData entry. Call setData before the first draw.
 */
public class ResultViewer1 extends View {


    /**
     * Checklist labels are left-aligned and start at x 76dp, while scores are right-aligned so
     * that every score string ends at x 526dp whatever its length.
     */
    private Paint paintChecklistTitle = null;
    private Paint paintScore = null;

    /**
     * Stroke used for the line drawn through the score text of rows that have zero reference
     * points.
     */
    private Paint paintStrikeLine = null;




    /**
     * All bitmaps are decoded once in init and reused on every frame.
     */
    private Bitmap bg = null;
    /**
     * The order must match the header strings built in onDraw: mode, date, time, name, total
     * score.
     */
    private final Bitmap[] bmpTitle = new Bitmap[5];
    /**
     * Indexed directly by auscultatoryGap: entry 0 is the "non" image and entries 1 to 4 are the
     * numbered check images.
     */
    private final Bitmap[] bmpAuscultatoryGap = new Bitmap[5];

    private SetTitle setTitle = null;

    private CompareData[] compareData = null;
    /**
     * Kept as given to setData and used unchecked as an index into bmpAuscultatoryGap, so only 0
     * to 4 draw an image.
     */
    private int auscultatoryGap;



    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * context passed to the constructor here.
     */
    private final BarGraph barGraph = new BarGraph(getContext(), App.colorGray);

    /**
     * Placeholder shown in the header's name slot until setFileName is called.
     */
    private String fileName = "______";


    public ResultViewer1(Context context) {
        super(context);
        init();
    }


    public ResultViewer1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResultViewer1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors so that paints and bitmaps are ready whichever constructor
     * the layout inflater or code uses.
     */
    private void init() {
        paintChecklistTitle = new Paint();
        paintChecklistTitle.setAntiAlias(true);
        paintChecklistTitle.setTextSize(this.getContext().getResources().getDimension(R.dimen.TXT_SIZE_18));        // 텍스트 사이즈
        paintChecklistTitle.setColor(App.colorGray);                                                                        // 텍스트 색상
        paintChecklistTitle.setTextAlign(Paint.Align.LEFT);                                                                 // 텍스트 정렬 : 왼쪽

        paintScore = new Paint();
        paintScore.setAntiAlias(true);                                                                                    // 텍스트 안티-엘리어싱
        paintScore.setColor(App.colorGray);                                                                               // 텍스트 색상
        paintScore.setTextAlign(Paint.Align.RIGHT);                                                                         // 텍스트 정렬 : 오른쪽
        paintScore.setTextSize(this.getContext().getResources().getDimension(R.dimen.TXT_SIZE_18));                       // 텍스트 사이즈

        paintStrikeLine = new Paint();
        paintStrikeLine.setAntiAlias(true);
        paintStrikeLine.setColor(App.colorGray);
        paintStrikeLine.setStyle(Paint.Style.STROKE);
        paintStrikeLine.setStrokeWidth(getContext().getResources().getDimension(R.dimen.STROKE_WIDTH_1));


        bg = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_result_page1);
        bmpTitle[0] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_mode);
        bmpTitle[1] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_date);
        bmpTitle[2] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_time);
        bmpTitle[3] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_name);
        bmpTitle[4] = App.createResizedBitmap(getContext().getResources(), R.drawable.result_ic_score);
        bmpAuscultatoryGap[0] = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_auscultatory_gap_check_non);
        bmpAuscultatoryGap[1] = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_auscultatory_gap_check_1);
        bmpAuscultatoryGap[2] = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_auscultatory_gap_check_2);
        bmpAuscultatoryGap[3] = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_auscultatory_gap_check_3);
        bmpAuscultatoryGap[4] = App.createResizedBitmap(getContext().getResources(), R.drawable.evaluation_auscultatory_gap_check_4);
    }


    /**
     * SetTitle reads reference indices 0 to 8, compareData entries 0 to 2 and checkList entries 0
     * to 5, so shorter arrays make the constructor throw here rather than in onDraw.
     */
    public void setData(String mode, String time, boolean[] checkList, int auscultatoryGapSelect, CompareData[] compareData, int[] reference) {
        this.setTitle = new SetTitle(mode, time, checkList, compareData, reference);
        this.auscultatoryGap = auscultatoryGapSelect;
        this.compareData = compareData;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
        invalidate();
    }



    /**
     * Draws one row per reference entry, 58dp apart from y 118dp, so row 2 sits at 118 + 116 =
     * 234dp; score and checklistTitle must be at least as long as reference.
     */
    private void drawScore(Canvas canvas, int[] reference, float[] score, String[] checklistTitle) {
        for (int i = 0; i < reference.length; i++) {
            canvas.drawText(String.format("\u2022  %s", checklistTitle[i]), 76.0f * App.DENSITY, (118.0f + 58.0f * i) * App.DENSITY + App.getTextCenterY(paintChecklistTitle), paintChecklistTitle);

            // Locale.KOREA fixes the decimal separator; a score of 7.5 out of 10 gives "7.50    /
            // 10    " followed by the unit text.
            String text = String.format(Locale.KOREA, "%.2f    /    %s    %s", score[i], reference[i], this.getResources().getText(R.string.unit_point).toString()).trim();
            canvas.drawText(text, 526.0f * App.DENSITY, (118.0f + 58.0f * i) * App.DENSITY + App.getTextCenterY(paintScore), paintScore);

            // Items with no reference points are struck through
            if (reference[i] == 0) {
                // The line spans the measured text width leftwards from the right edge at 526dp
                // and is drawn at the row's y without the text offset that the drawText calls add.
                Rect bounds = new Rect();
                paintScore.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawLine(526.0f * App.DENSITY - bounds.width(), (118 + 58 * i) * App.DENSITY, 526.0f * App.DENSITY, (118 + 58 * i) * App.DENSITY, paintStrikeLine);
            }

            // Only the sixth row carries the gap image, placed at x 350dp and centred on y 408dp
            // by subtracting half the bitmap height.
            if (i == 5) {
                canvas.drawBitmap(bmpAuscultatoryGap[this.auscultatoryGap], 350.0f * App.DENSITY, (118 + 58 * i) * App.DENSITY - 1f * bmpAuscultatoryGap[this.auscultatoryGap].getHeight() / 2, paintScore);
            }
        }
    }



    /**
     * Any exception ends the frame silently with whatever was already drawn. If setData was never
     * called, only the background appears. An out-of-range gap index stops the frame before the
     * graphs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Graph i is placed at y 125 + 186 * i, giving 125, 311 and 497 for three entries; these
        // values are not multiplied by App.DENSITY here.
        final int GRAPH_SPACING = 186;
        try {
            canvas.drawBitmap(bg, 0.0f, 0.0f, null);

            // A ResultTitle is obtained on every frame, and the total score is shown with two
            // decimals in the default locale.
            ResultTitle.createInstance(this.getContext()).draw(
                    canvas,
                    new String[]{setTitle.getMode(),
                            setTitle.getNow(),
                            setTitle.getTime(),
                            fileName,
                            String.format("%.2f %s", setTitle.getTotalScore(), this.getResources().getText(R.string.unit_point).toString())},
                    bmpTitle);

            // Nine labels are supplied, so a reference array longer than nine throws inside
            // drawScore and ends the frame before the graphs.
            drawScore(
                    canvas,
                    setTitle.getReference(),
                    setTitle.getScore(),
                    new String[]{
                            getResources().getString(R.string.chk_list1),
                            getResources().getString(R.string.chk_list2),
                            getResources().getString(R.string.chk_list3),
                            getResources().getString(R.string.chk_list4),
                            getResources().getString(R.string.chk_list5),
                            getResources().getString(R.string.chk_list6),
                            getResources().getString(R.string.chk_list7),
                            getResources().getString(R.string.chk_list8),
                            getResources().getString(R.string.chk_list9)});


            // The graph title lists only the first three checklist items, the same three that
            // SetTitle scores by measured accuracy.
            barGraph.drawTitle(
                    canvas,
                    714.0f, 177.0f,
                    new String[]{
                            getResources().getString(R.string.chk_list1),
                            getResources().getString(R.string.chk_list2),
                            getResources().getString(R.string.chk_list3)});

            // Each entry is passed both as numbers and as their string forms in the same order,
            // and graph_legend_unit needs one entry per compareData entry.
            for (int i = 0; i < compareData.length; i++) {
                barGraph.draw(
                        canvas,
                        843.0f, (i * GRAPH_SPACING) + 125,
                        new int[]{
                                compareData[i].Reference(),
                                compareData[i].Input(),
                                compareData[i].Error(),
                                compareData[i].Accuracy()},
                        new String[]{
                                compareData[i].getReference(),
                                compareData[i].getInput(),
                                compareData[i].getError(),
                                compareData[i].getAccuracy()},
                        EvaluationResult.graph_legend_title,
                        EvaluationResult.graph_legend_unit[i]);
            }
        } catch (Exception e) {}
    }



}
