/*
 * Draws a bar-chart panel on a caller's Canvas: a column of bullet titles, then rows of colored
 * bars with legend text and values, ending in a percentage bar. The constructor builds every Paint
 * once and applies the given color to the title and legend text. A single RectF is reused for each
 * rectangle. All x, y and length arguments are in dp and are multiplied by App.DENSITY, so
 * App.onCreate must have set it before drawing.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Sub view to display bar graph for calculated value
 */
class BarGraph {
	private Paint paintTitle = null;
	private Paint paintBar = null;
	private Paint paintLegendTitle = null;
	private Paint paintLegendValue = null;
	private Paint paintAccuracyBg = null;
	private Paint paintAccuracy = null;
	/**
	 * This scratch rectangle is reset before each drawRect, so drawing allocates no new
	 * rectangles.
	 */
	private RectF rect = null;

	public BarGraph(Context context, int color) {
		// Title
		paintTitle = new Paint();
		paintTitle.setAntiAlias(true);
		paintTitle.setColor(color);
		paintTitle.setTextAlign(Paint.Align.LEFT);
		paintTitle.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_BAR_TITLE));

		// Bar
		paintBar = new Paint();
		paintBar.setAntiAlias(true);
		paintBar.setTextAlign(Paint.Align.LEFT);

		// Legend - Title
		paintLegendTitle = new Paint();
		paintLegendTitle.setAntiAlias(true);
		paintLegendTitle.setColor(color);
		paintLegendTitle.setTextAlign(Paint.Align.LEFT);
		paintLegendTitle.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_16));

		// Legend - Value
		paintLegendValue = new Paint();
		paintLegendValue.setAntiAlias(true);
		paintLegendValue.setColor(color);
		paintLegendValue.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_16));
		paintLegendValue.setTextAlign(Paint.Align.RIGHT);

		// Accuracy Background
		paintAccuracyBg = new Paint();
		paintAccuracyBg.setAntiAlias(true);
		paintAccuracyBg.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_BAR_ACCURACY));
		paintAccuracyBg.setTextAlign(Paint.Align.LEFT);

		// Accuracy
		paintAccuracy = new Paint();
		paintAccuracy.setAntiAlias(true);
		paintAccuracy.setColor(Color.argb(0xff, 0x99, 0xcc, 0x00));
		paintAccuracy.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_36));
		paintAccuracy.setTextAlign(Paint.Align.RIGHT);

		rect = new RectF(0, 0, 0, 0);
	}

	/**
	 * Draw the Title
	 *
	 * @param gc
	 * @param x
	 * @param y
	 */
	public void drawTitle(Canvas gc, float x, float y, String[] title) {
		// Exactly three titles are drawn, so title needs at least three entries. The titles are
		// 186 dp apart, and each baseline is pushed down by half the text height to center the
		// glyph on its row; with y at 10, the second title centers at 196 dp.
		for (int i = 0; i < 3; i++) {
			gc.drawText(String.format("\u2022 %s", title[i]), x * App.DENSITY, (y + i * 186) * App.DENSITY + App.getTextCenterY(paintTitle), paintTitle);
		}
	}

	/**
	 * graph draw.
	 *
	 * @param gc
	 * @param x
	 * @param y
	 * @param bar
	 * @param value
	 * @param legendTitle
	 * @param unit
	 */
	public void draw(Canvas gc, float x, float y, int[] bar, String[] value, String[] legendTitle, String unit) {
		// bar, value and legendTitle are read at the same index, so value and legendTitle need at
		// least bar.length entries. Every entry except the last is drawn as a plain bar, and the
		// last one is drawn as the accuracy bar.
		for (int i = 0; i < bar.length; i++) {
			// Bar graph
			if (i < (bar.length - 1)) {
				// Rows are 25 dp apart and 15 dp tall. A value of 240 fills the 92 dp width, so
				// 120 draws 46 dp. Next comes a dot at x+128 dp on the row's center, then the
				// legend title starting at x+138 dp, then the value and unit ending right-aligned
				// at x+297 dp. Both text baselines sit 2 dp above the bar's bottom edge.
				rect.set(x * App.DENSITY, (y + 25 * i) * App.DENSITY, (x + bar[i] * 92.0f / 240) * App.DENSITY, (y + 25 * i + 15) * App.DENSITY);
				// App.colorBar has three entries, so at most three plain bars can be drawn.
				paintBar.setColor(App.colorBar[i]);

				gc.drawRect(rect, paintBar);

				// 円
				gc.drawCircle((x + 92 + 36) * App.DENSITY, (y + 25 * i + 15 - 7.5f) * App.DENSITY, 3 * App.DENSITY, paintBar);

				// LegendTitle
				gc.drawText(String.format("%s", legendTitle[i]), (x + 92 + 36 + 10) * App.DENSITY, (y + 25 * i + 15 - 2) * App.DENSITY, paintLegendTitle);

				// Value
				gc.drawText(String.format("%s  %s", value[i], unit), (x + 92 + 165 + 40) * App.DENSITY, (y + 25 * i + 15 - 2) * App.DENSITY, paintLegendValue);
			}
			// Accuracy graph
			else {
				paintAccuracyBg.setColor(Color.argb(0xff, 0x53, 0x7a, 0x1b));
				// The accuracy row is placed at index i+1, which leaves a one-row gap after the
				// plain bars; with four entries it starts at y+100 dp. This dark rectangle is the
				// full 138 dp track.
				rect.set(x * App.DENSITY, (y + 25 * (i + 1)) * App.DENSITY, (x + 138) * App.DENSITY, (y + 25 * (i + 1) + 15) * App.DENSITY);

				gc.drawRect(rect, paintAccuracyBg);

				// Accuracy Background
				paintAccuracyBg.setColor(Color.argb(0xff, 0x99, 0xcc, 0x00));
				// The track and this label share one Paint, which is recolored to light green just
				// before the label is drawn, so the order of the setColor calls matters.
				gc.drawText(legendTitle[i], (x + 145) * App.DENSITY, (y + 25 * (i + 1) + 15 - 2) * App.DENSITY, paintAccuracyBg);

				// Accuracy
				rect.set(x * App.DENSITY, (y + 25 * (i + 1)) * App.DENSITY, (x + bar[i] * 138.0f / 100.0f) * App.DENSITY, (y + 25 * (i + 1) + 15) * App.DENSITY);
				// The fill covers bar[i] percent of the 138 dp track, so 50 draws 69 dp. The value
				// is then printed with a percent sign, right-aligned at x+297 dp like the other
				// values.
				gc.drawRect(rect, paintAccuracy);

				// Value
				gc.drawText(String.format("%s%%", value[i]), (x + 145 + 152) * App.DENSITY, (y + 25 * (i + 1) + 15 - 2) * App.DENSITY, paintAccuracy);
			}
		}
	}
}
