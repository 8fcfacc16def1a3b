/*
 * Edits and stores the settings of an evaluation in two tabs: general exam values (mode, time
 * limit, pressurization, systolic, diastolic, pulse, auscultatory-gap flag, intensity, volume) and
 * a score tab that shares points over nine checklist items. onStart loads both from
 * SharedPreferences into evaluationList and score, pushes them into the widgets and selects the
 * first item. After that, edits act on the widgets and on score directly, and every score change
 * goes through updateScore, which recomputes totalScore and the picker's ceiling. Reset and Save
 * open a DialogQuestion activity, and the action happens in onActivityResult, where a confirmed
 * save writes both sets and finishes with RESULT_OK.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class EvaluationSetting extends Activity {
	private Resources res = null;
	
	/**
	 * settingViewer1 holds the general tab and settingViewer2 the score tab; the tab touch
	 * listener shows one and hides the other, and which one is visible decides what Reset does.
	 */
	private RelativeLayout settingViewer1 = null;
	private RelativeLayout settingViewer2 = null;
	private Button btnMenuReset = null;

	private CustomSelectButton selectBtnMode = null;							//모드
	private CustomImageSelectButton imgSelectBtnIntensity = null;				//Intensity
	private CustomImageSelectButton imgSelectBtnVolume = null;					//Volume
	private CustomNumberPicker numberPickerTimeLimit = null;					//Time Limit
	private CustomNumberPicker numberPickerPressurized = null;					//Pressurized
	private CustomSeekBar seekBarSystolic = null;								//Systolic
	private CustomSeekBar seekBarDiastolic = null;								//Diastolic
	private CustomSeekBar seekBarPulse = null;									//Pulse
	private CheckBox chkAuscultatoryGap = null;									//aG
	
	/**
	 * Index i of btnEvaluationList, txtEvaluationScore, score and evaluationTitle all refer to the
	 * same checklist item.
	 */
	private final Button[] btnEvaluationList = new Button[9];
	private final TextView[] txtEvaluationScore = new TextView[9];
	private TextView txtTitle = null;
	private TextView txtTotalScore = null;
	
	private CustomNumberPicker numberPickerScore = null;
	
	/**
	 * Nine general values in storage order: 0 mode, 1 time limit, 2 pressurized, 3 systolic, 4
	 * diastolic, 5 pulse, 6 gap flag (0 or 1), 7 intensity, 8 volume; updateGeneralSetting and
	 * saveSettings both rely on this order.
	 */
	private final int[] evaluationList = new int[9];
	private final int[] score = new int[9];
	/**
	 * totalScore is recomputed only by updateScore; selectedList is the score index being edited,
	 * -1 until a list button is clicked.
	 */
	private int totalScore = 0;
	private int selectedList = -1;

	/**
	 * Request codes that let onActivityResult tell a reset confirmation from a save confirmation.
	 */
	private static final int REQUEST_DIALOG_MSG1 = 1;
	private static final int REQUEST_DIALOG_MSG2 = 2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.hideStatusBar(getWindow());
		setContentView(R.layout.layout_evaluation_setting);
		
		res = getResources();
		
		//상단 메뉴
		settingViewer1 = (RelativeLayout) findViewById(R.id.settingViewer1);
		settingViewer2 = (RelativeLayout) findViewById(R.id.settingViewer2);
		// The listener uses btnMenuReset, which is assigned just below; this works because touches
		// only arrive after onCreate returns.
		findViewById(R.id.relativeMenu).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// A touch in the left half of the tab strip shows the general tab, and one in the
				// right half shows the score tab; returning true consumes every event, so each
				// move checks the position again.
				if (new RectF(0, 0, v.getWidth() / 2, v.getHeight()).contains(event.getX(), event.getY())) {
					settingViewer1.setVisibility(View.VISIBLE);
					settingViewer2.setVisibility(View.INVISIBLE);

					v.setBackgroundResource(R.drawable.tab_menu_left);
					btnMenuReset.setText(getResources().getString(R.string.menu_title_1));
					btnMenuReset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_reset, 0, 0, 0);
				} else {
					settingViewer1.setVisibility(View.INVISIBLE);
					settingViewer2.setVisibility(View.VISIBLE);

					v.setBackgroundResource(R.drawable.tab_menu_right);
					btnMenuReset.setText(getResources().getString(R.string.menu_title_2));
					btnMenuReset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_reset, 0, 0, 0);
				}

				return true;
			}
		});
		
		btnMenuReset = (Button) findViewById(R.id.btnMenuReset);
		btnMenuReset.setOnClickListener(onMenuClickListener);
		
		((Button) findViewById(R.id.btnMenuSave)).setOnClickListener(onMenuClickListener);
		((Button) findViewById(R.id.btnMenuBack)).setOnClickListener(onMenuClickListener);

		//EvaluationSetting 초기화
		initGeneralSetting();
		// Both init methods must run before onStart, which fills the widgets they look up.
		initScoreSetting();
	}
	
	private void initGeneralSetting() {
		//Case 설정
		((Button) findViewById(R.id.btnCaseLow)).setOnClickListener(onClickListener);
		((Button) findViewById(R.id.btnCaseMedium)).setOnClickListener(onClickListener);
		((Button) findViewById(R.id.btnCaseHigh)).setOnClickListener(onClickListener);
		
		//모드 설정
		selectBtnMode = (CustomSelectButton) findViewById(R.id.selectBtnMode);
		selectBtnMode.setValueChangedListener(new CustomSelectButton.OnValueChangedListener() {
			@Override
			public void onValueChanged(final View v, final MotionEvent e, final int result) {
				// Switching mode loads the stored score set for the new mode (set 1 for mode 1,
				// the shared 2/3 set otherwise), and any unsaved edits to the scores on screen are
				// lost.
				if (result == 1) {
					for(int i = 0; i < score.length; i++) {
						score[i] = getSharedPreferences(App.FILE_SCORE, MODE_PRIVATE).getInt(String.format("%s%d", App.CONTENT_SCORE_1, i + 1), App.DEFAULT_SCORE_1[i]);
					}
				} else {
					for(int i = 0; i < score.length; i++) {
						score[i] = getSharedPreferences(App.FILE_SCORE, MODE_PRIVATE).getInt(String.format("%s%d", App.CONTENT_SCORE_2_3, i + 1), App.DEFAULT_SCORE_2_3[i]);
					}
				}
				
				// performClick runs the first list button's click handler, so an item is selected
				// before updateScore reads score[selectedList].
				btnEvaluationList[0].performClick();
				updateScore();
			}
		});

		//하단 설정
		imgSelectBtnIntensity = (CustomImageSelectButton) findViewById(R.id.imgSelectBtnIntensity);
		imgSelectBtnIntensity.setBackgroundResources(App.bgResourcesIntensity);
		imgSelectBtnVolume = (CustomImageSelectButton) findViewById(R.id.imgSelectBtnVolume);
		imgSelectBtnVolume.setBackgroundResources(App.bgResourcesVolume);
		imgSelectBtnVolume.setCenterPoint(App.clickableAreas);
		
		//1.Systolic
		seekBarSystolic = (CustomSeekBar) findViewById(R.id.seekBarSystolic);
		seekBarSystolic.setCaption(res.getText(R.string.chk_list1).toString(), res.getText(R.string.unit_volume).toString());
		// Systolic runs from 45 to App.MAX_PRESSURE, and its listener below narrows the diastolic
		// range whenever it moves.
		seekBarSystolic.setMin(45);
		seekBarSystolic.setMax(App.MAX_PRESSURE);
		seekBarSystolic.setValue(App.DEFAULT_VALUE[3]);
		seekBarSystolic.setValueChangedListener(new CustomSeekBar.OnValueChangedListener() {
			@Override
			public void onValueChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				// progress counts from systolic's minimum of 45, so the diastolic ceiling tracks
				// systolic minus 15. Example: systolic 120 allows diastolic up to 105.
				seekBarDiastolic.setMax(progress + 30);
			}
		});

		//2.Diastolic
		seekBarDiastolic = (CustomSeekBar) findViewById(R.id.seekBarDiastolic);
		seekBarDiastolic.setCaption(res.getText(R.string.chk_list2).toString(), res.getText(R.string.unit_volume).toString());
		seekBarDiastolic.setMin(App.MIN_PRESSURE);
		// 235 is only the starting ceiling; the systolic listener and updateGeneralSetting replace
		// it.
		seekBarDiastolic.setMax(235);
		seekBarDiastolic.setValue(App.DEFAULT_VALUE[4]);

		//3.Pulse
		seekBarPulse = (CustomSeekBar) findViewById(R.id.seekBarPulse);
		seekBarPulse.setCaption(res.getText(R.string.chk_list3).toString(), res.getText(R.string.unit_pulse).toString());
		seekBarPulse.setMin(App.MIN_PULSE);
		seekBarPulse.setMax(App.MAX_PULSE);
		seekBarPulse.setValue(App.DEFAULT_VALUE[5]);

		//4.Auscultatory gap
		chkAuscultatoryGap = (CheckBox) findViewById(R.id.chkAuscultatoryGap);

		//5.Time Limit
		numberPickerTimeLimit = (CustomNumberPicker) findViewById(R.id.numberPickerTimeLimit);
		// Time limit is held to 1..8 and pressurized to 10..50; both start at App.DEFAULT_VALUE
		// entries until onStart loads the stored values.
		numberPickerTimeLimit.setMin(1);
		numberPickerTimeLimit.setMax(8);
		numberPickerTimeLimit.setValue(App.DEFAULT_VALUE[1]);

		//6.Pressurized
		numberPickerPressurized = (CustomNumberPicker) findViewById(R.id.numberPickerPressurized);
		numberPickerPressurized.setMin(10);
		numberPickerPressurized.setMax(50);
		numberPickerPressurized.setValue(App.DEFAULT_VALUE[2]);
	}
	
	private void initScoreSetting() {
		btnEvaluationList[0] = (Button) findViewById(R.id.btnEvaluationList1);
		btnEvaluationList[1] = (Button) findViewById(R.id.btnEvaluationList2);
		btnEvaluationList[2] = (Button) findViewById(R.id.btnEvaluationList3);
		btnEvaluationList[3] = (Button) findViewById(R.id.btnEvaluationList4);
		btnEvaluationList[4] = (Button) findViewById(R.id.btnEvaluationList5);
		btnEvaluationList[5] = (Button) findViewById(R.id.btnEvaluationList6);
		btnEvaluationList[6] = (Button) findViewById(R.id.btnEvaluationList7);
		btnEvaluationList[7] = (Button) findViewById(R.id.btnEvaluationList8);
		btnEvaluationList[8] = (Button) findViewById(R.id.btnEvaluationList9);
		// Each list button shows a bullet followed by its item title from evaluationTitle.
		for (int index = 0; index < score.length; index++) btnEvaluationList[index].setText(String.format(" \u2022  %s", getResources().getString(evaluationTitle[index])));

		txtEvaluationScore[0] = (TextView) findViewById(R.id.txtEvaluationScore1);
		txtEvaluationScore[1] = (TextView) findViewById(R.id.txtEvaluationScore2);
		txtEvaluationScore[2] = (TextView) findViewById(R.id.txtEvaluationScore3);
		txtEvaluationScore[3] = (TextView) findViewById(R.id.txtEvaluationScore4);
		txtEvaluationScore[4] = (TextView) findViewById(R.id.txtEvaluationScore5);
		txtEvaluationScore[5] = (TextView) findViewById(R.id.txtEvaluationScore6);
		txtEvaluationScore[6] = (TextView) findViewById(R.id.txtEvaluationScore7);
		txtEvaluationScore[7] = (TextView) findViewById(R.id.txtEvaluationScore8);
		txtEvaluationScore[8] = (TextView) findViewById(R.id.txtEvaluationScore9);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTotalScore = (TextView) findViewById(R.id.txtTotalScore);
		
		numberPickerScore = (CustomNumberPicker) findViewById(R.id.numberPickerScore);
		// This 0..100 range only holds until the first selection, which replaces it with the room
		// left in the total.
		numberPickerScore.setMax(100);
		numberPickerScore.setMin(0);
		numberPickerScore.setValue(0);
		numberPickerScore.setValueChangedListener(new CustomNumberPicker.OnValueChangedListener() {

			@Override
			public void onValueChanged(final Integer value, final Object tag) {
				// The picker's own value is not used: a "-" tag lowers the selected score by one
				// and any other tag raises it. A decrement is refused once the total is 0 and an
				// increment once it is 100, so a total of 100 blocks every raise.
				if (selectedList == -1) return;
				
				if (tag == "-") {
					if (totalScore <= 0) return;
					if (score[selectedList] > 0) score[selectedList]--;
				} else {
					if (totalScore >= 100) return;
					if (score[selectedList] < 100) score[selectedList]++;
				}

				updateScore();
			}
		});
		
		((Button) findViewById(R.id.btnZero)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clears the selected item's score; nothing happens when no item is selected or
				// the total is already zero.
				if (selectedList == -1) return;
				if (totalScore <= 0) return;
				
				if (score[selectedList] > 0) score[selectedList] = 0;
				
				updateScore();
			}
		});
	}
	
	
	//자주 사용하는 케이스 설정 이벤트
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A new CaseData supplies a seed that picks one row from the High, Normal or Low
			// table, depending on the pressed button; the row is cloned so updateCase gets its own
			// copy.
			final CaseData caseData = new CaseData();
			final int saveSeed = caseData.getSeed();

			switch (v.getId()) {
			case R.id.btnCaseHigh:
				updateCase(caseData.High[saveSeed].clone());
				break;
			case R.id.btnCaseMedium:
				updateCase(caseData.Normal[saveSeed].clone());
				break;
			case R.id.btnCaseLow:
				updateCase(caseData.Low[saveSeed].clone());
				break;
			}
		}
	};

	/**
	 * caseData holds systolic, diastolic, pulse and an auscultatory-gap flag where non-zero means
	 * checked; all other settings stay as they are.
	 */
	private void updateCase(final int[] caseData) {
		seekBarSystolic.setValue(caseData[0]);
		seekBarDiastolic.setValue(caseData[1]);
		seekBarPulse.setValue(caseData[2]);
		chkAuscultatoryGap.setChecked(caseData[3] != 0);
	}
	
	/**
	 * Translucent highlight (alpha 0x64 of 0xFF) for the selected list row.
	 */
	private final int btnColor = Color.argb(0x64, 0x9E, 0xA8, 0x2E);
	
	/**
	 * Pushes evaluationList into the widgets in the same index order that saveSettings writes.
	 */
	private void updateGeneralSetting() {
		selectBtnMode.setValue(evaluationList[0]);
		numberPickerTimeLimit.setValue(evaluationList[1]);
		numberPickerPressurized.setValue(evaluationList[2]);
		seekBarSystolic.setValue(evaluationList[3]);
		// When stored values are loaded, the diastolic ceiling is systolic minus 15, as while
		// dragging, and is set before the stored diastolic value. Example: systolic 120 gives a
		// ceiling of 105.
		seekBarDiastolic.setMax(seekBarSystolic.getValue() - App.PRESSURE_GAP);
		seekBarDiastolic.setValue(evaluationList[4]);
		seekBarPulse.setValue(evaluationList[5]);
		if (evaluationList[6] == 0) {
			chkAuscultatoryGap.setChecked(false);
		} else {
			chkAuscultatoryGap.setChecked(true);
		}
		
		imgSelectBtnIntensity.setValue(evaluationList[7]);
		imgSelectBtnVolume.setValue(evaluationList[8]);
	}
	
	/**
	 * A zero score shows as a gray dash so unscored items stand out; any other value shows as a
	 * white number.
	 */
	private void updateText(final int value, final TextView target){
		if(value == 0) {
			target.setTextColor(Color.GRAY);
			target.setText("-");
		} else {
			target.setTextColor(Color.WHITE);
			target.setText(String.valueOf(value));
		}
	}
	
	/**
	 * Strikes through the title when the selected item scores 0; OR-ing in or masking out only
	 * STRIKE_THRU_TEXT_FLAG keeps the other paint flags.
	 */
	private void updateStrikeline(final int value) {
		if (value == 0) {
			txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			txtTitle.setPaintFlags(txtTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
	}
	
	/**
	 * Click handler that clears every row's highlight, highlights the row matching v and makes it
	 * the selection. The picker ceiling is the selected score plus the points still free: with a
	 * total of 80 and the item at 10 it is 10 + 100 - 80 = 30, so the item can rise to 30 and the
	 * total to 100.
	 */
	public void onListButtonClicked(final View v){
		for(int i = 0; i < score.length; i++){
			btnEvaluationList[i].setBackgroundColor(Color.TRANSPARENT);
			if(v.getId() == btnEvaluationList[i].getId()){
				btnEvaluationList[i].setBackgroundColor(btnColor);
				selectedList = i;
				
				txtTitle.setText(String.format("%s", getResources().getString(evaluationTitle[i])));
			}
		}
		
		numberPickerScore.setMax(score[selectedList] + 100 - totalScore);
		numberPickerScore.setValue(score[selectedList]);
		updateStrikeline(score[selectedList]);
	}

	/**
	 * Recomputes totalScore from all nine scores and refreshes their labels and the total line,
	 * then resets the picker ceiling and the strike line for the selected item; selectedList must
	 * already be set.
	 */
	private void updateScore() {
		totalScore = 0;
		for (int i = 0; i < score.length; i++) {
			updateText(score[i], txtEvaluationScore[i]);
			totalScore += score[i];
		}

		txtTotalScore.setText(String.format("%s  %s", res.getString(R.string.label_7), totalScore));

		updateStrikeline(score[selectedList]);

		numberPickerScore.setMax(score[selectedList] + 100 - totalScore);
		numberPickerScore.setValue(score[selectedList]);

		//mode 1에서는 2, 6, 8번 항목 비활성화
		if (selectBtnMode.getValue() == 1) {
			btnEvaluationList[1].setEnabled(false);
			btnEvaluationList[5].setEnabled(false);
			btnEvaluationList[7].setEnabled(false);
			
			btnEvaluationList[1].setTextColor(Color.GRAY);
			btnEvaluationList[5].setTextColor(Color.GRAY);
			btnEvaluationList[7].setTextColor(Color.GRAY);
		} else {
			btnEvaluationList[1].setEnabled(true);
			btnEvaluationList[5].setEnabled(true);
			btnEvaluationList[7].setEnabled(true);

			btnEvaluationList[1].setTextColor(Color.WHITE);
			btnEvaluationList[5].setTextColor(Color.WHITE);
			btnEvaluationList[7].setTextColor(Color.WHITE);
		}
	}

	/**
	 * One listener serves all three menu buttons, and the Intent field is reused between clicks.
	 */
	private final View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		Intent i = null;
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.btnMenuReset:
					i = new Intent(EvaluationSetting.this, DialogQuestion.class);
					// The dialog message depends on the visible tab, and onActivityResult checks
					// that visibility again to decide what to reset.
					i.putExtra(App.MESSAGE, (settingViewer1.getVisibility() == View.VISIBLE) ? res.getString(R.string.alarm_msg1) : res.getString(R.string.alarm_msg4));
					startActivityForResult(i, REQUEST_DIALOG_MSG1);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				break;
				case R.id.btnMenuSave:
					// Saving is offered only when the nine scores add up to exactly 100; otherwise
					// a toast is shown and nothing is stored.
					if (totalScore == 100) {
						i = new Intent(EvaluationSetting.this, DialogQuestion.class);
						i.putExtra(App.MESSAGE, res.getString(R.string.alarm_msg3));
						startActivityForResult(i, REQUEST_DIALOG_MSG2);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					} else {
						new CustomToast(EvaluationSetting.this).show(res.getString(R.string.alarm_msg6), 22, new int[] { 0, 0 }, Toast.LENGTH_SHORT);
					}
				break;
				case R.id.btnMenuBack:
					finish();
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		
		for(int i = 0; i < evaluationList.length; i++){
			evaluationList[i] = getSharedPreferences(App.FILE_EVALUATION_DATA, MODE_PRIVATE).getInt(String.format("%s%d", App.CONTENT_EVALUATION_DATA, i + 1), App.DEFAULT_VALUE[i]);
		}
		
		updateGeneralSetting();
		
		// The stored mode, not the mode widget, chooses which score set to load.
		if(evaluationList[0] == 1) {
			for(int i = 0; i < score.length; i++){
				score[i] = getSharedPreferences(App.FILE_SCORE, MODE_PRIVATE).getInt(String.format("%s%d", App.CONTENT_SCORE_1, i + 1), App.DEFAULT_SCORE_1[i]);
			}
		} else {
			for(int i = 0; i < score.length; i++){
				score[i] = getSharedPreferences(App.FILE_SCORE, MODE_PRIVATE).getInt(String.format("%s%d", App.CONTENT_SCORE_2_3, i + 1), App.DEFAULT_SCORE_2_3[i]);
			}
		}
		
		btnEvaluationList[0].performClick();
		updateScore();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
	}
	@Override
	public synchronized void onPause() {
		super.onPause();
	}
	
	/**
	 * Reads every widget back into evaluationList in the index order that updateGeneralSetting
	 * uses, then writes all nine values with apply(), which updates the preferences in memory at
	 * once and writes them to disk in the background.
	 */
	private void saveSettings(){
		SharedPreferences pref = getSharedPreferences(App.FILE_EVALUATION_DATA, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		evaluationList[0] = selectBtnMode.getValue();
		evaluationList[1] = numberPickerTimeLimit.getValue();
		evaluationList[2] = numberPickerPressurized.getValue();
		evaluationList[3] = seekBarSystolic.getValue();
		evaluationList[4] = seekBarDiastolic.getValue();
		evaluationList[5] = seekBarPulse.getValue();
		if (!chkAuscultatoryGap.isChecked()) {
			evaluationList[6] = 0x0;
		} else {
			evaluationList[6] = 0x1;
		}
		evaluationList[7] = imgSelectBtnIntensity.getValue();
		evaluationList[8] = imgSelectBtnVolume.getValue();
		
		for(int i = 0; i < evaluationList.length; i++){
			editor.putInt(String.format("%s%d", App.CONTENT_EVALUATION_DATA, i + 1), evaluationList[i]);
		}
				
		editor.apply();
	}
	
	/**
	 * Writes the nine scores under the key set of the current mode, so the stored set of the other
	 * mode is left as it was.
	 */
	private void saveScore(){
		SharedPreferences pref = getSharedPreferences(App.FILE_SCORE, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		if(selectBtnMode.getValue() == 1) {
			for(int i = 0; i < score.length; i++){
				editor.putInt(String.format("%s%d", App.CONTENT_SCORE_1, i + 1), score[i]);
			}
					
			editor.apply();
		} else {
			for(int i = 0; i < score.length; i++){
				editor.putInt(String.format("%s%d", App.CONTENT_SCORE_2_3, i + 1), score[i]);
			}
					
			editor.apply();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_DIALOG_MSG1:
			// Only App.YES acts. Any other result leaves data and preferences unchanged.
			if (resultCode == App.YES) {
				// Reset acts on the visible tab: general settings go back to App.DEFAULT_VALUE,
				// and scores go back to the defaults of the current mode. Either way the result is
				// saved at once.
				if (settingViewer1.getVisibility() == View.VISIBLE) {
					System.arraycopy(App.DEFAULT_VALUE, 0, evaluationList, 0, evaluationList.length);
					
					updateGeneralSetting();
					saveSettings();
					
					new CustomToast(this).show(res.getString(R.string.alarm_msg2), 22, new int[] { 0, 0 }, Toast.LENGTH_SHORT);
				} else {
					if(selectBtnMode.getValue() == 1) System.arraycopy(App.DEFAULT_SCORE_1, 0, score, 0, score.length);
					else System.arraycopy(App.DEFAULT_SCORE_2_3, 0, score, 0, score.length);
					
					updateScore();
					saveScore();
					
					new CustomToast(this).show(res.getString(R.string.alarm_msg5), 22, new int[] { 0, 0 }, Toast.LENGTH_SHORT);
				}
			}
			break;
		case REQUEST_DIALOG_MSG2:
			if (resultCode == App.YES) {
				// A confirmed save stores both sets and returns RESULT_OK to the caller.
				saveSettings();
				saveScore();
				
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
			break;
		}
	}
	
	/**
	 * Titles of the nine items. Instance initializers run before onCreate, so this array is ready
	 * even though it is declared last.
	 */
	private final int[] evaluationTitle = {
			R.string.chk_list1,
			R.string.chk_list2,
			R.string.chk_list3,
			R.string.chk_list4,
			R.string.chk_list5,
			R.string.chk_list6,
			R.string.chk_list7,
			R.string.chk_list8,
			R.string.chk_list9
	};
	
}
