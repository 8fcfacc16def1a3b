/*
 * Shows the outcome of one training run as a full-screen custom view. On start, the activity
 * compares the reference readings in App.dataSet with the user's readings received as a
 * parcelClass extra. From them it builds a five-entry check list, an auscultatory-gap image index
 * and three CompareData pairs, and hands them to TrainingResultViewer through setData. The viewer
 * draws the background, titles, check-list icons and one bar graph per pair, using legend strings
 * that onCreate stores in static arrays before onStart runs.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class TrainingResult extends Activity{
	/**
	 * Labels for the four bars of each graph, filled from resources in onCreate and shared by all
	 * three graph rows.
	 */
	private static String[] graph_legend_title = new String[4];
	/**
	 * One unit per graph row: rows 0 and 1 (systolic, diastolic) take the volume unit, row 2 the
	 * pulse unit.
	 */
	private static String[] graph_legend_unit = new String[3];
	
	
	private TrainingResultViewer trainingResultViewer = null;

	/**
	 * Per-row check state; drawCheckList draws an icon only for -1 (not applicable), 0 (mismatch)
	 * and 1 (match), and this same array is handed to the viewer by reference.
	 */
	private final int[] checkList = new int[5];
	/**
	 * Reference and input pairs for systolic, diastolic and pulse, in the order graph_legend_unit
	 * expects.
	 */
	private final CompareData[] compareData = new CompareData[3];
	
	/*******************************************************
	 * Override
	 *******************************************************/
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        App.hideStatusBar(getWindow());
        
        trainingResultViewer = new TrainingResultViewer(this);
        // The viewer reads the legend arrays only while drawing, so filling them after
        // setContentView is enough.
        setContentView(trainingResultViewer);
        
        graph_legend_title[0] = getResources().getText(R.string.bar_graph_title_1).toString();
        graph_legend_title[1] = getResources().getText(R.string.bar_graph_title_2).toString();
        graph_legend_title[2] = getResources().getText(R.string.bar_graph_title_3).toString();
        graph_legend_title[3] = getResources().getText(R.string.bar_graph_title_4).toString();
        
        graph_legend_unit[0] = getResources().getText(R.string.unit_volume).toString();
        graph_legend_unit[1] = getResources().getText(R.string.unit_volume).toString();
        graph_legend_unit[2] = getResources().getText(R.string.unit_pulse).toString();
    }	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The starting intent must carry App.RESULT_DATA; its readings are compared against
		// App.dataSet.refData below.
		final parcelClass input = getIntent().getExtras().getParcelable(App.RESULT_DATA);
		
		// refData.mode runs from 1 to 3 and picks the matching label; any other value throws
		// ArrayIndexOutOfBoundsException here.
		final String mode = new String[] {
			getResources().getString(R.string.mode_1),
			getResources().getString(R.string.mode_2),
			getResources().getString(R.string.mode_3)
		}[App.dataSet.refData.mode - 1];
		
		final String time = App.dataSet.timeInfo.getTime();
		
		checkList[0] = App.dataSet.cuffState;
		checkList[1] = App.dataSet.switchState;
		
		int auscultatoryGap = 0;
		// Mode 1 has no gap check, so the row gets the -1 icon and the gap image stays at index 0.
		if(App.dataSet.refData.mode == 1) {
			checkList[2] = -1;
		} else {
			checkList[2] = App.dataSet.refData.auscultatoryGap == input.auscultatoryGap ? 1 : 0;
			
			// Index 1 to 4 into bmpAuscultatoryGap from whether each gap is zero: reference 0 and
			// input 0 gives 1, reference 0 and input 5 gives 3, reference 5 and input 0 gives 2,
			// both nonzero gives 4.
			auscultatoryGap = App.dataSet.refData.auscultatoryGap == 0 ?
					(input.auscultatoryGap == 0 ? 1 : 3)
					:
					(input.auscultatoryGap == 0 ? 2 : 4);
		}
		
		checkList[3] = App.dataSet.pressurizedState;
		checkList[4] = App.dataSet.decompressionState;
		
		compareData[0] = new CompareData(App.dataSet.refData.systolic, input.systolic);
		compareData[1] = new CompareData(App.dataSet.refData.diastolic, input.diastolic);
		compareData[2] = new CompareData(App.dataSet.refData.pulse, input.pulse);
		
		// The same checkList and compareData arrays are refilled on every onStart and then passed
		// again.
		trainingResultViewer.setData(mode, time, checkList, auscultatoryGap, compareData);
	}
	
	/*******************************************************
	 * Actionbar
	 *******************************************************/	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_training_result, menu);
	    
	    // Only the first inflated item goes to the action bar, with its text shown when space
	    // allows.
	    menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		final int itemId = item.getItemId();
		
		if(itemId == R.id.menuBack) { finish(); return true; }
		
		// Other items return false so default menu handling can continue.
		return false; 
	}
	
	/*******************************************************
	 * Class
	 *******************************************************/
	public class TrainingResultViewer extends View {
		private Paint paintTitle = null;
		private Paint paintChecklistTitle = null;
		
		private Bitmap bg = null;
		
		/**
		 * Indexed by check state plus one: -1 non, 0 ng, 1 ok.
		 */
		private final Bitmap[] bmpCheckList = new Bitmap[3];
		/**
		 * Index 0 when there is no gap check, 1 to 4 as computed in onStart.
		 */
		private final Bitmap[] bmpAuscultatoryGap = new Bitmap[5];

		private final BarGraph barGraph = new BarGraph(getContext(), App.colorWhite);

		private String mode = null;
		private String time = null;
		private int[] checkList = null;
		private int auscultatoryGap;
		private CompareData[] compareData = null;
		
		/*-------------------------------------------------------
		 * Constructor
		 *-------------------------------------------------------*/
		public TrainingResultViewer(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);	init(context);
		}
		
		public TrainingResultViewer(Context context, AttributeSet attrs) {
			super(context, attrs);				init(context);
		}

		public TrainingResultViewer(Context context) {
			super(context);						init(context);
		}
		
		
		/*-------------------------------------------------------
		 * Method
		 *-------------------------------------------------------*/
	    private void init(Context context) {
	    	// All three constructors call init, so the paints and bitmaps exist before the first
	    	// draw.
	    	paintTitle = new Paint();
	    	paintTitle.setAntiAlias(true);
	    	paintTitle.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_24));
	    	paintTitle.setColor(App.colorWhite);
	    	paintTitle.setTextAlign(Paint.Align.LEFT);
	    	
	    	paintChecklistTitle = new Paint();
	    	paintChecklistTitle.setAntiAlias(true);
	    	paintChecklistTitle.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_18));
	    	paintChecklistTitle.setColor(App.colorWhite);
	    	paintChecklistTitle.setTextAlign(Paint.Align.LEFT);
	    	
	    	bg = App.createResizedBitmap(getResources(), R.drawable.training_result_bg);
	    	
	    	bmpCheckList[0] = App.createResizedBitmap(getResources(), R.drawable.training_result_non);
	    	bmpCheckList[1] = App.createResizedBitmap(getResources(), R.drawable.training_result_ng);
	    	bmpCheckList[2] = App.createResizedBitmap(getResources(), R.drawable.training_result_ok);
	    	
	    	bmpAuscultatoryGap[0] = App.createResizedBitmap(getResources(), R.drawable.training_auscultatory_gap_check_non);
	    	bmpAuscultatoryGap[1] = App.createResizedBitmap(getResources(), R.drawable.training_auscultatory_gap_check_1);
	    	bmpAuscultatoryGap[2] = App.createResizedBitmap(getResources(), R.drawable.training_auscultatory_gap_check_2);
	    	bmpAuscultatoryGap[3] = App.createResizedBitmap(getResources(), R.drawable.training_auscultatory_gap_check_3);
	    	bmpAuscultatoryGap[4] = App.createResizedBitmap(getResources(), R.drawable.training_auscultatory_gap_check_4);
	    }
	    
	    /**
	     * Only stores the values; they are read on the next onDraw.
	     */
	    public void setData(final String mode, final String time, final int[] checkList, final int auscultatoryGap, final CompareData[] compareData) {
	    	this.mode = mode;
	    	this.time = time;
	    	this.checkList = checkList;
	    	this.auscultatoryGap = auscultatoryGap;
	    	this.compareData = compareData;
	    }
	    
		@Override
		protected void onDraw(Canvas canvas) {
			// If the view draws before setData, checkList and compareData are null. The exception
			// is logged and the remaining drawing is skipped.
			try {
				//Draw Background
				canvas.drawBitmap(bg, 0, 0, null);
				
				//Draw Title
				canvas.drawText(String.format("%s", mode), 335 * App.DENSITY, 63 * App.DENSITY, paintTitle);
				canvas.drawText(String.format("%s", time), 905 * App.DENSITY, 63 * App.DENSITY, paintTitle);

				//Draw Check List
				drawCheckList(canvas, new String[] {
					getResources().getString(R.string.chk_list4),
					getResources().getString(R.string.chk_list5),
					getResources().getString(R.string.chk_list6),
					getResources().getString(R.string.chk_list7),
					getResources().getString(R.string.chk_list8)
				});
				
				// Titles for the three graph rows; these coordinates are passed unscaled, unlike
				// the DENSITY-scaled text above.
				barGraph.drawTitle(canvas, 761, 218, new String[] {
					getResources().getString(R.string.chk_list1),
					getResources().getString(R.string.chk_list2),
					getResources().getString(R.string.chk_list3)
				});
				
				//Draw Bar Graphs
				for(int i = 0; i < compareData.length; i++) {
					// Row i sits at y 162 + i * 186, so 162, 348 and 534; ints feed the bars and
					// strings the labels, both in reference, input, error, accuracy order to match
					// graph_legend_title.
					barGraph.draw(
						canvas, 889, 162 + i * 186,
						new int[] {
							compareData[i].Reference(),
							compareData[i].Input(),
							compareData[i].Error(),
							compareData[i].Accuracy() 
						},

						new String[] {
							compareData[i].getReference(),
							compareData[i].getInput(),
							compareData[i].getError(),
							compareData[i].getAccuracy()
						},

						graph_legend_title,
						graph_legend_unit[i]
					);
				}
			} catch(Exception e) { Log.d(e.getMessage(), e.toString()); }
		}
		
		private void drawCheckList(Canvas canvas, String[] title) {
			// title needs at least checkList.length entries; row i is centred at 190 + 96 * i
			// density units, so row 2 sits at 382.
			for(int i = 0; i < checkList.length; i++) {
				canvas.drawText(
					String.format("\u2022  %s", title[i]),
					96 * App.DENSITY,
					190 * App.DENSITY + i * 96 * App.DENSITY + App.getTextCenterY(paintChecklistTitle),
					paintChecklistTitle
				);
				
				if(checkList[i] == -1) {
					// Each icon is right-aligned to x 526 and vertically centred on its row.
					canvas.drawBitmap(
						bmpCheckList[0],
						526 * App.DENSITY - bmpCheckList[0].getWidth(), 
						190 * App.DENSITY + i * 96 * App.DENSITY - bmpCheckList[0].getHeight() / 2f,
						null
					);
				}
				else if(checkList[i] == 0) {
					canvas.drawBitmap(
						bmpCheckList[1],
						526 * App.DENSITY - bmpCheckList[1].getWidth(), 
						190 * App.DENSITY + i * 96 * App.DENSITY - bmpCheckList[1].getHeight() / 2f,
						null
					);
				}
				else if(checkList[i] == 1) {
					canvas.drawBitmap(
						bmpCheckList[2],
						526 * App.DENSITY - bmpCheckList[2].getWidth(), 
						190 * App.DENSITY + i * 96 * App.DENSITY - bmpCheckList[2].getHeight() / 2f,
						null
					);
				}
				
				// The third row also shows the gap comparison image at x 400.
				if(i == 2) {
					canvas.drawBitmap(
						bmpAuscultatoryGap[auscultatoryGap],
						400 * App.DENSITY,
						(190 + i * 96) * App.DENSITY - bmpAuscultatoryGap[auscultatoryGap].getHeight() / 2f,
						null
					);
				}
			}
		}
	}
}
