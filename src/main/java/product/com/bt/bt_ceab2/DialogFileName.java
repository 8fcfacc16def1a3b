/*
 * Asks for a file name and returns it to the calling activity. OK starts disabled, and a text
 * watcher enables it only for text that is not blank, so an accepted result carries a non-empty
 * trimmed name in the App.FILE_NAME extra with RESULT_OK. Cancel finishes without setting a
 * result, which the caller receives as RESULT_CANCELED.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DialogFileName extends Activity {
    //**************************************************************************************************************
    private EditText editText = null;
    private Button btnOk = null;

    //**************************************************************************************************************
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons share this listener, and only OK sets a result before finishing.
            if (view.getId() == R.id.btnOk) {
                Intent data = new Intent();
                data.putExtra(App.FILE_NAME, editText.getText().toString().trim());
                setResult(RESULT_OK, data);
            }
            finish();
        }
    };

    //**************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_filename);

        editText = (EditText)findViewById(R.id.editText);
        // Input is capped at App.MAX_LENGTH_FILE_NAME characters, whether typed or pasted.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(App.MAX_LENGTH_FILE_NAME)});
        editText.setSingleLine(true);
        editText.setEllipsize(TextUtils.TruncateAt.START);
        // The watcher uses btnOk, which is assigned below; it runs only on text changes, and none
        // happen before that assignment in onCreate.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, or spaces alone that would trim to an empty name, disable OK.
                if (s.toString().trim().isEmpty()) {
                    btnOk.setEnabled(false);
                }
                else {
                    btnOk.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        btnOk = (Button)findViewById(R.id.btnOk);
        // Starts disabled because the field is empty until the user types.
        btnOk.setEnabled(false);
        btnOk.setOnClickListener(onClickListener);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener);
    }
}
