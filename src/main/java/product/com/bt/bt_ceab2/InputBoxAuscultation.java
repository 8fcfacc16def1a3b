/*
 * Screen where the user enters systolic, diastolic and pulse readings plus an auscultatory-gap
 * flag, then moves on to a training or evaluation result screen. onCreate reads the mode from the
 * launching Intent and wires three fields, each limited to three characters, to one shared
 * TextWatcher. The watcher blanks entries that start with 0 or exceed their limit. In evaluation
 * mode it also enables OK only when all three fields are filled. OK packs the texts into a
 * parcelClass extra, starts the result activity and finishes; Cancel only finishes.
 */
package product.com.bt.bt_ceab2;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InputBoxAuscultation extends Activity {
    /**
     * Set once in onCreate: any mode other than training is treated as evaluation.
     */
    private String activityMode;

    private InputMethodManager inputMethodManager = null;
    private RelativeLayout relativeMain = null;

    private EditText editSystolic = null;
    private EditText editDiastolic = null;
    private EditText editPulse = null;

    private CheckBox chkAuscultatoryGap = null;

    private Button btnOk = null;

    /**
     * One watcher serves all three fields, so an edit in any field re-checks every field. A
     * setText("") inside the check re-enters the watcher, and that nested pass sees empty text and
     * changes nothing.
     */
    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            checkValidate(editSystolic, App.MAX_PRESSURE);
            // The diastolic limit 235 is written inline here and again in the hint built in
            // onCreate, so both must change together.
            checkValidate(editDiastolic, 235);
            checkValidate(editPulse, App.MAX_PULSE);

            // Training mode never disables OK, so empty fields can be submitted and reach the
            // result screen as empty strings.
            if (activityMode.equals(App.EVALUATION_MODE)) {
                if (editSystolic.getText().toString().isEmpty() || editDiastolic.getText().toString().isEmpty()
                        || editPulse.getText().toString().isEmpty()) {
                    btnOk.setEnabled(false);
                } else {
                    btnOk.setEnabled(true);
                }
            }
        }

        private void checkValidate(EditText editText, int maxVal) {
            String value = editText.getText().toString();
            // Not Entering '0' at Beginning
            for (int i = value.length() - 1; i >= 0; i--) {
                if (i == 0) {
                    if (value.charAt(i) == '0') {
                        editText.setText("");
                        break;
                    }
                }
            }

            // value is the text read before any clearing above. The three-character length filter
            // keeps it at most 999, so parseInt cannot overflow. For diastolic, "240" is cleared
            // while "235" stays.
            if (!value.isEmpty()) {
                // Integer Limit
                if (Integer.parseInt(value) > maxVal) {
                    editText.setText("");
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btnOk:
                    // The readings go out as raw field text, and the gap checkbox is encoded as 1
                    // when checked and 0 otherwise.
                    parcelClass result = new parcelClass(editSystolic.getText().toString(), editDiastolic.getText().toString(),
                            editPulse.getText().toString(), (chkAuscultatoryGap.isChecked() ? 1 : 0));

                    if (activityMode.equals(App.TRAINING_MODE)) {
                        intent = new Intent(InputBoxAuscultation.this, TrainingResult.class);
                    } else {
                        intent = new Intent(InputBoxAuscultation.this, EvaluationResult.class);
                    }
                    intent.putExtra(App.RESULT_DATA, result);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    // Finishing removes this screen, so going back from the result screen does not
                    // return here.
                    finish();
                    break;

                case R.id.btnCancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.hideStatusBar(getWindow());
        setContentView(R.layout.layout_input_box_auscultation);

        ((TextView)findViewById(R.id.txtSystolic)).setText(String.format("\u2022 %s (mmHg)",
                getResources().getString(R.string.chk_list1)));
        ((TextView)findViewById(R.id.txtDiastolic)).setText(String.format("\u2022 %s (mmHg)",
                getResources().getString(R.string.chk_list2)));
        ((TextView)findViewById(R.id.txtPulse)).setText(String.format("\u2022 %s (bpm)",
                getResources().getString(R.string.chk_list3)));
        ((TextView)findViewById(R.id.txtAuscultatoryGap)).setText(String.format("\u2022 %s",
                getResources().getString(R.string.chk_list6)));

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(onClickListener);

        findViewById(R.id.btnCancel).setOnClickListener(onClickListener);

        // The launching Intent must carry ACTIVATION_MODE; without extras, onCreate throws.
        if (getIntent().getExtras().getString(App.ACTIVATION_MODE).equals(App.TRAINING_MODE)) {
            activityMode = App.TRAINING_MODE;
        } else {
            activityMode = App.EVALUATION_MODE;
            // Evaluation mode starts with OK disabled because all three fields are still empty.
            btnOk.setEnabled(false);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        relativeMain = findViewById(R.id.relativeMain);

        editSystolic = findViewById(R.id.editSystolic);
        editSystolic.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
        editSystolic.addTextChangedListener(mWatcher);
        editSystolic.setNextFocusDownId(R.id.editDiastolic);
        editSystolic.setHint(String.format("1 ~ %dmmHg", App.MAX_PRESSURE));
        editSystolic.requestFocus();
        editDiastolic = findViewById(R.id.editDiastolic);
        editDiastolic.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
        editDiastolic.addTextChangedListener(mWatcher);
        editDiastolic.setNextFocusDownId(R.id.editPulse);
        editDiastolic.setHint(String.format("1 ~ %dmmHg", 235));
        editPulse = findViewById(R.id.editPulse);
        editPulse.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
        editPulse.addTextChangedListener(mWatcher);
        // Focus moves systolic → diastolic → pulse and then back to systolic.
        editPulse.setNextFocusDownId(R.id.editSystolic);
        editPulse.setHint(String.format("1 ~ %dbpm", App.MAX_PULSE));

        chkAuscultatoryGap = findViewById(R.id.chkAuscultatoryGap);
        // Not focusable in touch mode, so tapping the box does not take focus from a field. Its
        // listener hides the keyboard instead and hands focus to the root layout.
        chkAuscultatoryGap.setFocusableInTouchMode(false);
        chkAuscultatoryGap.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    relativeMain.requestFocus();
                }
            }
        });
    }

    /**
     * Receives touches that no child view consumed. If the keyboard is showing, it is hidden,
     * focus moves to the root layout and the event is consumed. Otherwise false lets the default
     * handling run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            relativeMain.requestFocus();
            return true;
        }
        return false;
    }
}
