/*
 * Shows the fixed alarm_msg13 message in the information dialog layout. OK closes it without
 * setting a result, so a caller waiting for one receives RESULT_CANCELED.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogInformation extends Activity {
    //**********************************************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_information);

        TextView txtMessage = (TextView)findViewById(R.id.txtMessage);
        // The message is fixed, and the starting intent is never read.
        txtMessage.setText(R.string.alarm_msg13);

        Button btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
