/*
 * Draws a blood-pressure result chart onto a Canvas. The chart has up to four stacked rows, and
 * each row shows the pressure trace, a reference band, markers for peak pressures and peak
 * velocities, and two kinds of icons. The constructor builds every Paint and loads every bitmap
 * once; draw then reuses them on each call and only changes the colors of the three marker paints.
 * draw reads layout constants and bitmap helpers from App. For the checklist icons it reads
 * App.dataSet instead of its data argument.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Holds no per-chart data, only drawing tools, so one instance can draw any number of DataSet
 * results one after another.
 */
class ResultGraph {
    private Paint paintIcon = null, paintPressurized = null, paintRange = null;
    private Paint paintGap = null, paintGraph = null, paintCircle = null, paintLine = null, paintLineCircle = null, paintText = null;
    private Paint paintEndLine = null, paintBox = null;
    private RectF rectRange = null, rectGap = null, rectBox = null;
    /**
     * Index 0 is used when a mode entry's mode is 0 and index 1 when it is 1, so a mode value
     * outside 0..1 throws inside draw and ends the drawing.
     */
    private final Bitmap[] bmpModes = new Bitmap[2];
    /**
     * Index i pairs with App.dataSet.checkListTime[i]; draw loops over this array's length, so
     * checkListTime needs at least two entries.
     */
    private final Bitmap[] bmpCheckList = new Bitmap[2];

    /**
     * Stroke widths and text size come from dimension resources, so they scale with the device,
     * while colors are fixed ARGB values. The translucent alphas on the range and gap fills let
     * the trace drawn over them stay readable.
     */
    public ResultGraph(Context context) {
        paintIcon = new Paint();
        paintIcon.setAntiAlias(true);
        paintPressurized = new Paint();
        paintPressurized.setAntiAlias(true);
        paintPressurized.setColor(Color.argb(255, 255, 95, 95));
        paintPressurized.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_1));
        paintRange = new Paint();
        paintRange.setAntiAlias(true);
        paintRange.setColor(Color.argb(200, 255, 228, 228));
        paintGap = new Paint();
        paintGap.setAntiAlias(true);
        paintGap.setColor(Color.argb(200, 255, 202, 202));
        paintGraph = new Paint();
        paintGraph.setAntiAlias(true);
        paintGraph.setColor(Color.argb(180, 64, 64, 64));
        paintGraph.setStyle(Paint.Style.STROKE);
        paintGraph.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_1));
        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setStyle(Paint.Style.FILL);
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_1));
        paintLineCircle = new Paint();
        paintLineCircle.setAntiAlias(true);
        paintLineCircle.setStyle(Paint.Style.FILL);
        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_13));
        paintEndLine = new Paint();
        paintEndLine.setAntiAlias(true);
        paintEndLine.setColor(Color.argb(80, 128, 128, 128));
        paintEndLine.setStyle(Paint.Style.STROKE);
        paintEndLine.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_5));
        paintBox = new Paint();
        paintBox.setAntiAlias(true);
        paintBox.setColor(App.colorGray);
        paintBox.setStyle(Paint.Style.STROKE);
        paintBox.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_1));
        rectRange = new RectF();
        rectGap = new RectF();
        rectBox = new RectF();
        bmpModes[0] = App.createResizedBitmap(context.getResources(), R.drawable.palpation);
        bmpModes[1] = App.createResizedBitmap(context.getResources(), R.drawable.auscultation);
        bmpCheckList[0] = App.createResizedBitmap(context.getResources(), R.drawable.result_cuff);
        bmpCheckList[1] = App.createResizedBitmap(context.getResources(), R.drawable.result_palpation);
    }

    /**
     * Paints rows first (pressurized line, range band, optional gap band, trace, end marker), then
     * checklist icons, peak-pressure circles and labels, mode icons, velocity labels and stems,
     * and finally the grid box on top. A null or empty pressures list draws nothing. Any exception
     * ends the call silently and leaves whatever was already drawn on the canvas.
     */
    public void draw(Canvas c, DataSet data) {
        try {
            // Sizes are in dp multiplied by App.DENSITY, so one row is 1200 by 134 dp and the
            // four-row box spans 536 dp below the 109 dp top offset.
            float xOffset = 18 * App.DENSITY, yOffset = 109 * App.DENSITY;
            float graphWidth = 1200 * App.DENSITY, graphHeight = 134 * App.DENSITY;
            // Maps 0..300 onto the row height, bottom up: a value v lands at rowBottom - v *
            // heightRatio. At DENSITY 1, 120 sits about 53.6 px above the row bottom.
            float heightRatio = graphHeight / 300;
            float widthRatio = 0;
            int maxSamples = 0;
            int columnCount = 0;
            int[] sampleCount;
            if (data.pressures != null && data.pressures.size() != 0) {
                // Picks how many samples fill one row so longer recordings are squeezed more. For
                // example, 2000 samples use 600 per row (3.33 rows), and 3000 samples use 900 per
                // row.
                if (data.pressures.size() <= 2400) {
                    widthRatio = graphWidth / 600;
                    maxSamples = 600;
                }
                else if (data.pressures.size() <= 3600) {
                    widthRatio = graphWidth / 900;
                    maxSamples = 900;
                }
                else {
                    widthRatio = graphWidth / 1200;
                    maxSamples = 1200;    // 최대 4줄
                }
                // Integer division plus one always adds a row for the remainder. For example, 1000
                // samples at 600 per row gives 2 rows holding 600 and 400. An exact multiple such
                // as 1200 gives 3 rows, and the last one holds 0 samples.
                columnCount = data.pressures.size() / maxSamples + 1;
                sampleCount = new int[columnCount];
                // Every row but the last is full. The last row gets what is left, or the whole
                // list when there is only one row.
                for (int i = 0; i < sampleCount.length; i++) {
                    if (columnCount == 1) {
                        sampleCount[i] = data.pressures.size();
                    }
                    else {
                        if (i == sampleCount.length - 1) {
                            sampleCount[i] = data.pressures.size() - maxSamples * i;
                        }
                        else {
                            sampleCount[i] = maxSamples;
                        }
                    }
                }
                // 압력 그래프
                float yGap;
                // A quarter of the systolic-diastolic span in pixels. For systolic 120 and
                // diastolic 80, the gap band below runs from the 110 level down to the 100 level.
                yGap = (data.refData.systolic - data.refData.diastolic) * heightRatio / 4.0f;
                // k is the row index: row k starts at yOffset + k * graphHeight and shows samples
                // k*maxSamples onward. Only the last row clips its lines and bands to its own
                // sample count; earlier rows use the full width.
                for (int k = 0; k < columnCount; k++) {
                    if (k == columnCount - 1) {
                        // The red line marks systolic plus the pressurized amount, the same target
                        // used below to color the peak-pressure circles.
                        float rowY = yOffset + k * graphHeight;
                        c.drawLine(xOffset
                                , rowY + graphHeight - (data.refData.systolic + data.refData.pressurized) * heightRatio
                                , xOffset + sampleCount[k] * widthRatio
                                , rowY + graphHeight - (data.refData.systolic + data.refData.pressurized) * heightRatio, paintPressurized);
                        // The +1 on the bottom edge keeps the band at least one pixel tall when
                        // systolic equals diastolic.
                        rectRange.set(xOffset, rowY + graphHeight - data.refData.systolic * heightRatio
                                , xOffset + sampleCount[k] * widthRatio
                                , rowY + graphHeight - data.refData.diastolic * heightRatio + 1);
                        c.drawRect(rectRange, paintRange);
                        if (data.refData.auscultatoryGap == 1)
                        {
                            // Moves the top edge down by one yGap and the bottom edge up by two,
                            // leaving the middle quarter of the range.
                            rectGap.set(xOffset, rowY + graphHeight - data.refData.systolic * heightRatio + yGap
                                    , xOffset + sampleCount[k] * widthRatio
                                    , rowY + graphHeight - data.refData.diastolic * heightRatio + 1 - 2 * yGap);
                            c.drawRect(rectGap, paintGap);
                        }
                        // Joins each sample to the next, so a row with n samples draws n-1
                        // segments and a row with one sample draws none. Sample indexes are
                        // global: i + maxSamples * k.
                        for (int i = 0; i < sampleCount[k] - 1; i++)
                            c.drawLine(xOffset + i * widthRatio, rowY + graphHeight - data.pressures.get(i + maxSamples * k) * heightRatio, xOffset + (i + 1) * widthRatio, rowY + graphHeight - data.pressures.get(i + maxSamples * k + 1) * heightRatio, paintGraph);
                        if (sampleCount[k] != 0) {
                            // Shifts the thick end marker right by half its stroke, so the stroke
                            // starts exactly where the trace ends instead of covering it. An empty
                            // last row gets no marker.
                            c.drawLine(xOffset + sampleCount[k] * widthRatio + paintEndLine.getStrokeWidth() / 2.0f, rowY
                                    , xOffset + sampleCount[k] * widthRatio + paintEndLine.getStrokeWidth() / 2.0f, rowY + graphHeight, paintEndLine);
                        }
                    }
                    else {
                        // Full rows span the whole graph width because their sample count equals
                        // maxSamples.
                        float rowY = yOffset + k * graphHeight;
                        c.drawLine(xOffset, rowY + graphHeight - (data.refData.systolic + data.refData.pressurized) * heightRatio
                                , xOffset + graphWidth, rowY + graphHeight - (data.refData.systolic + data.refData.pressurized) * heightRatio, paintPressurized);
                        rectRange.set(xOffset, rowY + graphHeight - data.refData.systolic * heightRatio
                                , xOffset + graphWidth, rowY + graphHeight - data.refData.diastolic * heightRatio + 1);
                        c.drawRect(rectRange, paintRange);
                        if (data.refData.auscultatoryGap == 1)
                        {
                            rectGap.set(xOffset, rowY + graphHeight - data.refData.systolic * heightRatio + yGap
                                    , xOffset + graphWidth, rowY + graphHeight - data.refData.diastolic * heightRatio + 1 - 2 * yGap);
                            c.drawRect(rectGap, paintGap);
                        }
                        for (int i = 0; i < sampleCount[k] - 1; i++)
                            c.drawLine(xOffset + i * widthRatio, rowY + graphHeight - data.pressures.get(i + maxSamples * k) * heightRatio, xOffset + (i + 1) * widthRatio, rowY + graphHeight - data.pressures.get(i + maxSamples * k + 1) * heightRatio, paintGraph);
                    }
                }
                // Checklist icons come from the global App.dataSet, not from data, so they reflect
                // whatever result App currently holds.
                for (int i = 0; i < this.bmpCheckList.length; i++) {
                    // -1 means the item has no time and gets no icon.
                    if (App.dataSet.checkListTime[i] != -1) {
                        // Multiplying the time by 10 turns it into a sample count before scaling
                        // to pixels. This is an absolute x across all rows before it is wrapped.
                        float iconX = App.dataSet.checkListTime[i] * widthRatio * 10.0f;
                        // Truncates to the row number. For example, an x of 2500 px with a 1200 px
                        // row gives row 2 and an in-row x of 100 px.
                        float k = (int) (iconX / graphWidth);
                        if (k != 0)
                            iconX = iconX - k * graphWidth;
                        // Clamps the icon center so the whole bitmap stays inside the row's
                        // horizontal span.
                        if (iconX < (bmpCheckList[i].getWidth() / 2.0f))
                            iconX = (bmpCheckList[i].getWidth() / 2.0f);
                        else if (iconX > graphWidth - (bmpCheckList[i].getWidth() / 2.0f))
                            iconX = graphWidth - (bmpCheckList[i].getWidth() / 2.0f);
                        // Centers the icon on iconX and sits its bottom on the bottom edge of row
                        // k.
                        c.drawBitmap(this.bmpCheckList[i], xOffset + iconX - (this.bmpCheckList[i].getWidth() / 2.0f), yOffset + graphHeight + (k * graphHeight) - this.bmpCheckList[i].getHeight(), paintIcon);
                    }
                }
                // 수축기압 압력점
                float radius = 5 * App.DENSITY;
                // Twice the text height is the vertical room set aside for a label. It decides
                // when labels flip below the point, and where velocity stems stop.
                int stringHeight = (int) App.getTextHeight(paintText) * 2;
                for (int i = 0; i < data.maxPressure.size(); i++) {
                    // The label shows the gap from the target. For example, a peak of 150 with
                    // systolic 120 and pressurized 30 reads 150(+0), and a peak of 140 reads
                    // 140(-10).
                    int diff = data.maxPressure.get(i).value - data.refData.systolic - data.refData.pressurized;
                    String s;
                    if (diff >= 0)
                        s = "+" + String.valueOf(diff);
                    else
                        s = String.valueOf(diff);
                    // Green only when the peak is above systolic and at most systolic plus
                    // pressurized; red otherwise.
                    if (data.maxPressure.get(i).value <= data.refData.systolic + data.refData.pressurized && data.maxPressure.get(i).value > data.refData.systolic)
                        paintCircle.setColor(Color.argb(255, 168, 211, 36));
                    else
                        paintCircle.setColor(Color.argb(255, 255, 95, 95));
                    float pointX, rowY;
                    // Row choice by sample position: x up to maxSamples stays on row 0, with x
                    // equal to maxSamples drawn at row 0's right edge. Anything past three rows'
                    // worth goes to row 3.
                    if (data.maxPressure.get(i).x <= maxSamples) {
                        pointX = xOffset + data.maxPressure.get(i).x * widthRatio;
                        rowY = yOffset + graphHeight * 0;
                    }
                    else if (data.maxPressure.get(i).x <= 2 * maxSamples) {
                        pointX = xOffset + (data.maxPressure.get(i).x - 1 * maxSamples) * widthRatio;
                        rowY = yOffset + graphHeight * 1;
                    }
                    else if (data.maxPressure.get(i).x <= 3 * maxSamples) {
                        pointX = xOffset + (data.maxPressure.get(i).x - 2 * maxSamples) * widthRatio;
                        rowY = yOffset + graphHeight * 2;
                    }
                    else {
                        pointX = xOffset + (data.maxPressure.get(i).x - 3 * maxSamples) * widthRatio;
                        rowY = yOffset + graphHeight * 3;
                    }
                    float pointY = rowY + graphHeight - data.maxPressure.get(i).value * heightRatio;
                    // Near the top of a row there is no room above the point, so the circle is
                    // drawn just below it instead.
                    if (data.maxPressure.get(i).value * heightRatio > graphHeight - radius * 2)
                        c.drawCircle(pointX, pointY + radius, radius, paintCircle);
                    else
                        c.drawCircle(pointX, pointY - radius, radius, paintCircle);
                    // Flips the label below the point when the circle plus half a label would
                    // cross the row top; otherwise the label sits three radii above the point.
                    if (data.maxPressure.get(i).value * heightRatio > graphHeight - radius * 2 - (stringHeight / 2.0f))
                        c.drawText(String.format("%d(%s)", data.maxPressure.get(i).value, s), pointX, pointY + stringHeight, paintText);
                    else
                        c.drawText(String.format("%d(%s)", data.maxPressure.get(i).value, s), pointX, pointY - 3 * radius, paintText);
                }
                // palpatory, auscultatory
                for (int i = 0; i < data.modeList.size(); i++) {
                    // Each mode icon is centered at its x, and vertically at half of its y value
                    // on the pressure scale. The same row split by maxSamples as the peak markers
                    // applies.
                    if (data.modeList.get(i).x <= maxSamples)
                        c.drawBitmap(bmpModes[data.modeList.get(i).mode], xOffset + data.modeList.get(i).x * widthRatio - (bmpModes[data.modeList.get(i).mode].getWidth() / 2.0f)
                                , yOffset + graphHeight * 0 + graphHeight - ((data.modeList.get(i).y / 2.0f) * heightRatio) - (bmpModes[data.modeList.get(i).mode].getHeight() / 2.0f), paintIcon);
                    else if (data.modeList.get(i).x <= 2 * maxSamples)
                        c.drawBitmap(bmpModes[data.modeList.get(i).mode], xOffset + (data.modeList.get(i).x - 1 * maxSamples) * widthRatio - (bmpModes[data.modeList.get(i).mode].getWidth() / 2.0f)
                                , yOffset + graphHeight * 1 + graphHeight - ((data.modeList.get(i).y / 2.0f) * heightRatio) - (bmpModes[data.modeList.get(i).mode].getHeight() / 2.0f), paintIcon);
                    else if (data.modeList.get(i).x <= 3 * maxSamples)
                        c.drawBitmap(bmpModes[data.modeList.get(i).mode], xOffset + (data.modeList.get(i).x - 2 * maxSamples) * widthRatio - (bmpModes[data.modeList.get(i).mode].getWidth() / 2.0f)
                                , yOffset + graphHeight * 2 + graphHeight - ((data.modeList.get(i).y / 2.0f) * heightRatio) - (bmpModes[data.modeList.get(i).mode].getHeight() / 2.0f), paintIcon);
                    else
                        c.drawBitmap(bmpModes[data.modeList.get(i).mode], xOffset + (data.modeList.get(i).x - 3 * maxSamples) * widthRatio - (bmpModes[data.modeList.get(i).mode].getWidth() / 2.0f)
                                , yOffset + graphHeight * 3 + graphHeight - ((data.modeList.get(i).y / 2.0f) * heightRatio) - (bmpModes[data.modeList.get(i).mode].getHeight() / 2.0f), paintIcon);
                }
                // 최대 속도
                float lineCircleRadius = 3 * App.DENSITY;
                for (int i = 0; i < data.maxVelocity.size(); i++) {
                    // Green when the velocity lies within App.MIN_VELOCITY..App.MAX_VELOCITY
                    // inclusive, red otherwise. Both marker paints change together, so the stem
                    // and its dot always match.
                    if (data.maxVelocity.get(i).value >= App.MIN_VELOCITY && data.maxVelocity.get(i).value <= App.MAX_VELOCITY) {
                        paintLineCircle.setColor(Color.argb(255, 168, 211, 36));
                        paintLine.setColor(Color.argb(255, 168, 211, 36));
                    }
                    else {
                        paintLineCircle.setColor(Color.argb(255, 255, 95, 95));
                        paintLine.setColor(Color.argb(255, 255, 95, 95));
                    }
                    // The velocity label is centered on x with its baseline 4 px above the bottom
                    // of its row, so it sits under the stem drawn next.
                    if (data.maxVelocity.get(i).x <= maxSamples)
                        c.drawText(String.format("%dmmHg/s", data.maxVelocity.get(i).value)
                                , xOffset + data.maxVelocity.get(i).x * widthRatio
                                , yOffset + graphHeight * 0 + graphHeight - 4, paintText);
                    else if (data.maxVelocity.get(i).x <= 2 * maxSamples)
                        c.drawText(String.format("%dmmHg/s", data.maxVelocity.get(i).value)
                                , xOffset + (data.maxVelocity.get(i).x - 1 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 1 + graphHeight - 4, paintText);
                    else if (data.maxVelocity.get(i).x <= 3 * maxSamples)
                        c.drawText(String.format("%dmmHg/s", data.maxVelocity.get(i).value)
                                , xOffset + (data.maxVelocity.get(i).x - 2 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 2 + graphHeight - 4, paintText);
                    else
                        c.drawText(String.format("%dmmHg/s", data.maxVelocity.get(i).value)
                                , xOffset + (data.maxVelocity.get(i).x - 3 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 3 + graphHeight - 4, paintText);
                    // Draws a vertical stem from the velocity point down to half a label height
                    // above the row bottom, ending just above the label, then a dot on the point.
                    if (data.maxVelocity.get(i).x <= maxSamples) {
                        c.drawLine(xOffset + data.maxVelocity.get(i).x * widthRatio
                                , yOffset + graphHeight * 0 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , xOffset + data.maxVelocity.get(i).x * widthRatio
                                , yOffset + graphHeight * 0 + graphHeight - (stringHeight / 2.0f), paintLine);
                        c.drawCircle(xOffset + data.maxVelocity.get(i).x * widthRatio
                                , yOffset + graphHeight * 0 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , lineCircleRadius, paintLineCircle);
                    }
                    else if (data.maxVelocity.get(i).x <= 2 * maxSamples) {
                        c.drawLine(xOffset + (data.maxVelocity.get(i).x - 1 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 1 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , xOffset + (data.maxVelocity.get(i).x - 1 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 1 + graphHeight - (stringHeight / 2.0f), paintLine);
                        c.drawCircle(xOffset + (data.maxVelocity.get(i).x - 1 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 1 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , lineCircleRadius, paintLineCircle);
                    }
                    else if (data.maxVelocity.get(i).x <= 3 * maxSamples) {
                        c.drawLine(xOffset + (data.maxVelocity.get(i).x - 2 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 2 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , xOffset + (data.maxVelocity.get(i).x - 2 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 2 + graphHeight - (stringHeight / 2.0f), paintLine);
                        c.drawCircle(xOffset + (data.maxVelocity.get(i).x - 2 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 2 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , lineCircleRadius, paintLineCircle);
                    }
                    else {
                        c.drawLine(xOffset + (data.maxVelocity.get(i).x - 3 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 3 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , xOffset + (data.maxVelocity.get(i).x - 3 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 3 + graphHeight - (stringHeight / 2.0f), paintLine);
                        c.drawCircle(xOffset + (data.maxVelocity.get(i).x - 3 * maxSamples) * widthRatio
                                , yOffset + graphHeight * 3 + graphHeight - data.maxVelocity.get(i).y * heightRatio
                                , lineCircleRadius, paintLineCircle);
                    }
                }
                // The outline always covers four rows, whatever the number of rows drawn, and is
                // drawn last so its border sits on top of the bands and traces.
                rectBox.set(xOffset, yOffset, xOffset + graphWidth, yOffset + graphHeight * 4);
                c.drawRect(rectBox, paintBox);
                // Three divider lines split the outline into the four row slots.
                for (int i = 1; i < 4; i++) {
                    c.drawLine(xOffset, yOffset + graphHeight * i, xOffset + graphWidth, yOffset + graphHeight * i, paintBox);
                }
            }
        }
        catch (Exception e) {
        }
    }
}
