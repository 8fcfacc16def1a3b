/*
 * Shows a toast whose content is inflated from layout_custom_toast, using the text, font size,
 * screen position and duration supplied by the caller.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

class CustomToast extends Toast {
	//**************************************************************************
	private final Context context;

	//**************************************************************************
	public CustomToast(Context context) {
		super(context);
		this.context = context;
	}

	//**************************************************************************
	public void show(String msg, float fontSize, int[] offset, int duration) {
		LinearLayout layout = (LinearLayout)View.inflate(context, R.layout.layout_custom_toast, null);

		//-------------------------------------------------
		TextView txtMessage = (TextView)layout.findViewById(R.id.txtMessage);
		txtMessage.setText(msg);
		// With one argument, setTextSize takes the size in scaled pixels.
		txtMessage.setTextSize(fontSize);

		this.setDuration(duration);
		// offset needs at least two entries, used as the x and y shifts from the screen center.
		this.setGravity(Gravity.CENTER, offset[0], offset[1]);
		this.setView(layout);
		this.show();
	}
}
