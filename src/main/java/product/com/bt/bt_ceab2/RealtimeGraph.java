/*
 * Draws one DataSet onto a Canvas. The pressure samples appear as a polyline, peaks as coloured
 * circles with labels, mode events as icons and velocity peaks as marked lines. In capture mode it
 * also draws the systolic–diastolic band, an optional gap band, and a line at systolic +
 * pressurized. Paints and bitmaps are built once in the constructor and reused on every call;
 * per-marker colours are set on the shared paints just before each draw. Y is measured up from the
 * bottom of an area App.GRAPH_HEIGHT dp tall; x is the sample index times refData.scale dp.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

class RealtimeGraph {
	private Paint paintIcon = null;
	private Paint paintPressurized = null;
	private Paint paintRange = null;
	private Paint paintGap = null;
	private Paint paintGraph = null;
	private Paint paintCircle = null;
	private Paint paintLine = null;
	private Paint paintLineCircle = null;
	private Paint paintText = null;
	private RectF rectRange = null;
	private RectF rectGap = null;
	
	private final Bitmap[] bmpModes = new Bitmap[2];
	
	/**
	 * Every dimension comes from resources. Icon 0 is the palpation drawable and icon 1 the
	 * auscultation drawable, matching Mode.mode values 0 and 1.
	 */
	public RealtimeGraph(Context context) {
		paintIcon = new Paint();
	    paintIcon.setAntiAlias(true);
	    
		paintPressurized = new Paint();
		paintPressurized.setAntiAlias(true);
		paintPressurized.setColor(Color.argb(0xFF, 0xE0, 0x5A, 0x01));
		paintPressurized.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_1));
		
		paintRange = new Paint();
		paintRange.setAntiAlias(true);
		paintRange.setColor(Color.argb(0xFF, 0x63, 0x6B, 0x0F));
		
		paintGap = new Paint();
		paintGap.setAntiAlias(true);
		paintGap.setColor(Color.argb(0xFF, 0x2D, 0x2F, 0x17));
		
		paintGraph = new Paint();
		paintGraph.setAntiAlias(true);
		paintGraph.setColor(Color.argb(0xFF, 0x99, 0xCC, 0x00));
		paintGraph.setStyle(Paint.Style.STROKE);
		paintGraph.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_2));
		
		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setStyle(Paint.Style.FILL);
		
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
        paintLine.setTextAlign(Paint.Align.CENTER);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(context.getResources().getDimension(R.dimen.STROKE_WIDTH_1));
        
        paintLineCircle = new Paint();
	    paintLineCircle.setAntiAlias(true);
	    paintLineCircle.setStyle(Paint.Style.FILL);
		
		paintText = new Paint();
		paintText.setAntiAlias(true);
        paintText.setColor(Color.WHITE);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_16));
		
		rectRange = new RectF();
		rectGap = new RectF();
		
		bmpModes[0] = App.createResizedBitmap(context.getResources(), R.drawable.palpation);
		bmpModes[1] = App.createResizedBitmap(context.getResources(), R.drawable.auscultation);
	}
	
	public void draw(Canvas canvas, DataSet dataSet, int startIndex, boolean isCaptureMode) {
		// Any exception raised while drawing is caught and ignored, so a frame can end half drawn.
		try {
			float graphStartY = 0.0f * App.DENSITY;
			float graphStartX = 0.0f * App.DENSITY;
			float graphAreaWidth = canvas.getWidth();
			float graphAreaHeight = App.GRAPH_HEIGHT * App.DENSITY;
			// Example: with DENSITY 2 and scale 3, samples are 6 px apart and a pressure of 120
			// sits 240 px above the graph bottom.
			float pixelX = dataSet.refData.scale * App.DENSITY;
			float pixelY = 1.0f * App.DENSITY;
			
			// With no samples the method returns before drawing anything, markers included.
			if(dataSet.pressures == null || dataSet.pressures.size() == 0) return;
			
			if(isCaptureMode) {
				// draw range(systolic~diastolic)
				float auscultatoryGap = ((dataSet.refData.systolic - dataSet.refData.diastolic) * pixelY) / 4.0f;
				rectRange.set(graphStartX, graphStartY + graphAreaHeight - dataSet.refData.systolic * pixelY, graphAreaWidth, graphStartY + graphAreaHeight - dataSet.refData.diastolic * pixelY);
				canvas.drawRect(rectRange, paintRange);
				
				if(dataSet.refData.auscultatoryGap == 1) {
					rectGap.set(graphStartX, graphStartY + graphAreaHeight - dataSet.refData.systolic * pixelY + auscultatoryGap, graphAreaWidth, graphStartY + graphAreaHeight - dataSet.refData.diastolic * pixelY - auscultatoryGap * 2);
					canvas.drawRect(rectGap, paintGap);
				}
				
				// draw pressurized line
				canvas.drawLine(graphStartX, graphStartY + graphAreaHeight - ((dataSet.refData.systolic + dataSet.refData.pressurized) * pixelY), graphAreaWidth, graphStartY + graphAreaHeight - ((dataSet.refData.systolic + dataSet.refData.pressurized) * pixelY), paintPressurized);
			}
			
			// draw graph
			for(int i=(int)(startIndex / pixelX); i<dataSet.pressures.size()-1; i++) {
				canvas.drawLine(graphStartX + i * pixelX, graphStartY + graphAreaHeight - (dataSet.pressures.get(i) * pixelY), graphStartX + (i+1) * pixelX, graphStartY + graphAreaHeight - (dataSet.pressures.get(i+1) * pixelY), paintGraph);
			}
			
			// draw circle
			float circleRadius = 5.0f * App.DENSITY;
			// The text height is truncated to whole pixels before doubling.
			float textHeight = (int)App.getTextHeight(paintText) * 2;
			
			for(int i=0; i<dataSet.maxPressure.size(); i++) {
				// The offset is measured from the target systolic + pressurized and printed with a
				// sign. Example: with 120 + 30, a peak of 145 reads "-5" and 150 reads "+0".
				int offset = dataSet.maxPressure.get(i).value - dataSet.refData.systolic - dataSet.refData.pressurized;
				
				String offsetText;
				if(offset >= 0) {
					offsetText = "+" + String.valueOf(offset);
				}else {
					offsetText = String.valueOf(offset);
				}
				
				// Green only for peaks in the half-open range above systolic up to the target.
				// With 120/30, values 121–150 are green and 120 or 151 are red.
				if(dataSet.maxPressure.get(i).value <= dataSet.refData.systolic + dataSet.refData.pressurized && dataSet.maxPressure.get(i).value > dataSet.refData.systolic) {
					paintCircle.setColor(Color.GREEN);
				}else {
					paintCircle.setColor(Color.RED);
				}
				
				// When a circle above the point would cross the top of the graph area, it is drawn
				// below the point instead.
				if(dataSet.maxPressure.get(i).value * pixelY > graphAreaHeight - (circleRadius * 2)) {
					canvas.drawCircle(graphStartX +  (dataSet.maxPressure.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxPressure.get(i).value * pixelY) + circleRadius, circleRadius, paintCircle);
				}else {
					canvas.drawCircle(graphStartX +  (dataSet.maxPressure.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxPressure.get(i).value * pixelY) - circleRadius, circleRadius, paintCircle);
				}
				
				if(isCaptureMode) {
					// The same top-edge test, widened by half the text height, moves the label
					// below the point.
					if(dataSet.maxPressure.get(i).value * pixelY > graphAreaHeight - (circleRadius * 2) - (textHeight/2.0f)) {
						canvas.drawText(String.format("%d(%s)", dataSet.maxPressure.get(i).value, offsetText), graphStartX + (dataSet.maxPressure.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxPressure.get(i).value * pixelY) + textHeight, paintText);
					}else {
						canvas.drawText(String.format("%d(%s)", dataSet.maxPressure.get(i).value, offsetText), graphStartX + (dataSet.maxPressure.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxPressure.get(i).value * pixelY) - (circleRadius * 3), paintText);
					}
				}else {
					if(dataSet.maxPressure.get(i).value * pixelY > graphAreaHeight - (circleRadius * 2) - (textHeight/2.0f)) {
						canvas.drawText(String.format("%d", dataSet.maxPressure.get(i).value), graphStartX + (dataSet.maxPressure.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxPressure.get(i).value * pixelY) + textHeight, paintText);
					}else {
						canvas.drawText(String.format("%d", dataSet.maxPressure.get(i).value), graphStartX + (dataSet.maxPressure.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxPressure.get(i).value * pixelY) - (circleRadius * 3), paintText);
					}
				}
			}
			
			for(int i=0; i<dataSet.modeList.size(); i++) {
				// Each icon is centred on (x, y/2) using the first bitmap's size for both icons.
				canvas.drawBitmap(bmpModes[dataSet.modeList.get(i).mode], graphStartX + (dataSet.modeList.get(i).x * pixelX) - (bmpModes[0].getWidth()/2.0f), graphStartY + graphAreaHeight - (dataSet.modeList.get(i).y/2.0f * pixelY) - (bmpModes[0].getHeight() / 2.0f), paintIcon);
			}
			
			float newCircleRadius = 3.0f * App.DENSITY;
			for(int i=0; i<dataSet.maxVelocity.size(); i++) {
				// The velocity range is inclusive at both ends for green.
				if(dataSet.maxVelocity.get(i).value >= App.MIN_VELOCITY && dataSet.maxVelocity.get(i).value <= App.MAX_VELOCITY) {
					paintLineCircle.setColor(Color.GREEN);
					paintLine.setColor(Color.GREEN);
				}else {
					paintLineCircle.setColor(Color.RED);
					paintLine.setColor(Color.RED);
				}
				
				String label = String.format("%dmmHg/s", dataSet.maxVelocity.get(i).value);
				// The label sits 4 dp above the bottom edge. The vertical line then runs from the
				// peak point down to just above the label, with a small dot at the peak.
				canvas.drawText(label, graphStartX + (dataSet.maxVelocity.get(i).x * pixelX), graphStartY + graphAreaHeight - (4.0f * App.DENSITY), paintText);
				
				canvas.drawLine(graphStartX + (dataSet.maxVelocity.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxVelocity.get(i).y * pixelY), graphStartX + (dataSet.maxVelocity.get(i).x * pixelX), graphStartY + graphAreaHeight - (textHeight/2.0f), paintLine);
				
				canvas.drawCircle(graphStartX +  (dataSet.maxVelocity.get(i).x * pixelX), graphStartY + graphAreaHeight - (dataSet.maxVelocity.get(i).y * pixelY), newCircleRadius, paintLineCircle);
			}
		} catch (Exception e) {
		}
	}
}
