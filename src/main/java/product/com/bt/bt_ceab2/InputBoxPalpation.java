/*
 * Activity for entering a systolic pressure and a pulse. It passes them, wrapped in a parcelClass,
 * to TrainingResult or EvaluationResult depending on the mode in the launching intent. onCreate
 * reads that mode and attaches one shared TextWatcher to both fields; the watcher clears input
 * that starts with '0' or exceeds its limit. In evaluation mode the watcher also keeps OK disabled
 * until both fields hold text. Touching the screen outside a field hides the soft keyboard.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InputBoxPalpation extends Activity {
	private InputMethodManager inputMethodManager = null;
	private RelativeLayout relativeMain = null;
	
    private EditText editSystolic = null;
    private EditText editPulse = null;
    
    private Button btnOk = null;
    private String activityMode;
    
    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        	// One watcher serves both fields, so both are rechecked whichever one changed; the
        	// limits MAX_PRESSURE and MAX_PULSE match the hints set in onCreate.
        	checkValidate(editSystolic, App.MAX_PRESSURE);
        	checkValidate(editPulse, App.MAX_PULSE);
        	
        	// In training mode OK is never disabled, so either field may be submitted empty.
        	if(activityMode.equals(App.EVALUATION_MODE)) {
	        	if(editSystolic.getText().toString().isEmpty() || editPulse.getText().toString().isEmpty()) {
	        		btnOk.setEnabled(false);
	        	}else {
	        		btnOk.setEnabled(true);
	        	}
        	}
        }
        
        // The loop only acts at index 0, so a field whose first character is '0' is cleared whole:
        // "0" and "07" both become empty, which keeps the lower bound of 1 shown in the hint. A
        // value above the limit is also cleared rather than trimmed. setText re-enters
        // afterTextChanged, and that nested pass sees an empty field.
        private void checkValidate(EditText editText, int value) {
        	String data = editText.getText().toString();
        	
        	// 맨 앞 '0' 제거
			for(int i=data.length()-1; i>=0; i--){
				if(i == 0 && data.charAt(i) == '0') {
					editText.setText("");
					break;
				}
			}
        	
        	// 최대값 제한
			if(!data.isEmpty()) {
				if(Integer.parseInt(data) > value) {
					editText.setText("");
				}
			}
        }
    };
    
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
    	@SuppressWarnings("deprecation")
		@Override
    	public void onClick(View v) {
    		switch(v.getId()){                
				case R.id.btnOk:
					// Both fields go through as raw strings, exactly as typed.
					parcelClass mParcelClass = new parcelClass(editSystolic.getText().toString(), "", editPulse.getText().toString(), 0);
					Intent intent;
					
					if(activityMode.equals(App.TRAINING_MODE)) {
			        	intent = new Intent(InputBoxPalpation.this, TrainingResult.class);
			        }
		        	else {
		        		intent = new Intent(InputBoxPalpation.this, EvaluationResult.class);
		        	}
		        	
					intent.putExtra(App.RESULT_DATA, mParcelClass);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		        	
		        	// Finishing here means Back from the result screen skips this input box.
		        	finish();
		        	break;
		
				case R.id.btnCancel:
					finish();
					break;
				default:
					return;
    		}
    	}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.hideStatusBar(getWindow());
		setContentView(R.layout.layout_input_box_palpation);
		
		((TextView)findViewById(R.id.txtSystolic)).setText(String.format("\u2022 %s (mmHg)", getResources().getString(R.string.chk_list1)));
		((TextView)findViewById(R.id.txtPulse)).setText(String.format("\u2022 %s (bpm)", getResources().getString(R.string.chk_list3)));
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onClickListener);
		
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(onClickListener);
		
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String mode = bundle.getString(App.ACTIVATION_MODE);
        
		// Any mode string other than TRAINING_MODE is treated as evaluation.
		if(mode.equals(App.TRAINING_MODE)) {
			activityMode = App.TRAINING_MODE;
        }else {
        	activityMode = App.EVALUATION_MODE;
        	
        	// OK starts disabled because both fields begin empty and the watcher only runs after a
        	// change.
        	btnOk.setEnabled(false);
        }
		
		// 화면을 터치하면 키보드를 숨기기 위한 정의
		inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        relativeMain = (RelativeLayout) findViewById(R.id.relativeMain);
		
		editSystolic = (EditText)findViewById(R.id.editSystolic);
		// Three digits at most, so parseInt in the watcher sees at most 999.
		editSystolic.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
		editSystolic.addTextChangedListener(mWatcher);
		editSystolic.setNextFocusDownId(R.id.editPulse);
		editSystolic.setHint(String.format("%d ~ %dmmHg", 1, App.MAX_PRESSURE));
		editSystolic.requestFocus();
		
		editPulse = (EditText)findViewById(R.id.editPulse);
		editPulse.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
		editPulse.addTextChangedListener(mWatcher);
		// Focus-down targets point at each other, so moving down cycles between the two fields.
		editPulse.setNextFocusDownId(R.id.editSystolic);
		editPulse.setHint(String.format("%d ~ %dbpm", 1, App.MAX_PULSE));
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 키보드가 열려 있으면 숨기고 포커스를 옮긴다
        if(inputMethodManager.isAcceptingText()) {
        	// HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly by the user on screen.
        	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	
			// Moving focus to the root layout takes it off the EditText so the cursor is not left
			// active.
			relativeMain.requestFocus();
			
			// Returning true consumes the touch only when a keyboard was taking input; otherwise
			// the event passes on.
			return true;
        }
        
        return false;
    }
}
