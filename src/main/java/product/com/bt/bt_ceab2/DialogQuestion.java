package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Yes/no prompt; the result code is App.YES or App.NO.
 */
public class DialogQuestion extends Activity {
    //**********************************************************************************************************************************************
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the yes and no buttons use this listener, and it picks the result code by view
            // id.
            switch (v.getId()) {
                case R.id.btnYes:
                    // YES and NO differ from RESULT_OK (-1) and from RESULT_CANCELED (0), which the
                    // back key returns.
                    Response(App.YES);
                    break;
                case R.id.btnNo:
                    Response(App.NO);
                    break;
            }
        }
    };

    //**********************************************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_question);

        // Get data from caller.
        Intent intent = getIntent();
        // The caller supplies the question text under App.MESSAGE in the extras of the starting
        // intent.
        Bundle bundle = intent.getExtras();

        TextView txtMessage = (TextView)findViewById(R.id.txtMessage);
        txtMessage.setText(bundle.getString(App.MESSAGE));

        Button btnYes = (Button)findViewById(R.id.btnYes);
        btnYes.setOnClickListener(onClickListener);

        Button btnNo = (Button)findViewById(R.id.btnNo);
        btnNo.setOnClickListener(onClickListener);
    }

    //**********************************************************************************************************************************************
    private void Response(int result) {
        // The returned intent carries no extras, so the caller gets only the result code in
        // onActivityResult; finish closes the dialog right after.
        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }
}
