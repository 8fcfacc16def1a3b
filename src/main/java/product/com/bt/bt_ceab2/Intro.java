/*
 * Launch screen. It fades the logo in over one second, waits three seconds, then fades in the
 * mode-selection panel. When that second fade ends, the Training, Evaluation and Exit buttons are
 * enabled and a chain of permission requests starts, one permission at a time. Each result
 * callback reports the outcome in a toast and asks for the next missing permission. The mode
 * buttons open TrainingMode or EvaluationMode and finish this activity. The installed version name
 * is shown in txtVersion.
 */
package product.com.bt.bt_ceab2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Intro extends Activity {
	private RelativeLayout relativeSelectMode = null;
	private Button btnTrainingMode = null;
	private Button btnEvaluationMode = null;
	private Button btnExit = null;
	private Animation selectModeFadeIn = null;
	
	private TextView txtVersion = null;
	
	/**
	 * Both mode buttons finish Intro after starting the next screen, so Back from a mode does not
	 * return here.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		Intent intent;
    		
    		switch(v.getId()) {
    			case R.id.btnTrainingMode:
    				intent = new Intent(Intro.this, TrainingMode.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    
    				finish();
    				break;
    				
    			case R.id.btnEvaluationMode:
    				intent = new Intent(Intro.this, EvaluationMode.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    
    				finish();
    				break;
    				
    			case R.id.btnExit:
            		finish();
    				break;
    				
				default:
					return;
    		}
    	}
    };
    
    /**
     * Request codes equal the index of the matching entry in permissions.
     * onRequestPermissionsResult relies on this both to name the denied permission and to resume
     * the scan at requestCode + 1.
     */
    private final int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 0;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private final int[] PERMISSIONS_REQUEST = new int[]{PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE};
    
    private final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.hideStatusBar(getWindow());
		
		setContentView(R.layout.layout_intro);
		
		// Shows App.DENSITY, the factor that other classes multiply dp values by.
		CustomToast.makeText(getApplicationContext(), String.format("This density is %f", App.DENSITY), Toast.LENGTH_SHORT).show();
		
		RelativeLayout relativeLogo = (RelativeLayout) findViewById(R.id.relativeLogo);
		
		relativeSelectMode = (RelativeLayout) findViewById(R.id.relativeSelectMode);
		btnTrainingMode = (Button)findViewById(R.id.btnTrainingMode);
		btnEvaluationMode = (Button)findViewById(R.id.btnEvaluationMode);
		btnExit = (Button)findViewById(R.id.btnExit);
		
		btnTrainingMode.setOnClickListener(onClickListener);
		btnEvaluationMode.setOnClickListener(onClickListener);
		btnExit.setOnClickListener(onClickListener);
		
		Animation logoFadeIn = new AlphaAnimation(0, 1);
		selectModeFadeIn = new AlphaAnimation(0, 1);
		
		logoFadeIn.setAnimationListener(new Animation.AnimationListener() {
	        @Override
			public void onAnimationStart(Animation animation) {}
	        @Override
			public void onAnimationRepeat(Animation animation) {}
	        @Override
			public void onAnimationEnd(Animation animation) {
	        	// Chains the second stage, so the panel appears about four seconds after the logo
	        	// animation starts.
	        	loading();
	        }
	    });
		
		selectModeFadeIn.setAnimationListener(new Animation.AnimationListener() {
	        @Override
			public void onAnimationStart(Animation animation) {}
	        @Override
			public void onAnimationRepeat(Animation animation) {}
	        @Override
			public void onAnimationEnd(Animation animation) {
	        	// This is the only place in the code that enables the buttons, tying their use to
	        	// the end of the panel fade.
	        	btnTrainingMode.setEnabled(true);
	        	btnEvaluationMode.setEnabled(true);
	        	btnExit.setEnabled(true);
	        	
	        	checkPermission(0);
	        }
	    });
 
		logoFadeIn.setDuration(1000); // 애니메이션 지속 시간
		relativeLogo.startAnimation(logoFadeIn);
		
		txtVersion = (TextView)findViewById(R.id.txtVersion);
		getVersion();
	}
	
	private void loading() { 
		// The Handler is created on the UI thread, so the delayed Runnable runs there and may
		// start a view animation.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
            public void run() {
				selectModeFadeIn.setDuration(1000); // 애니메이션 지속 시간
				// Without fillAfter the panel would snap back to its pre-animation alpha when the
				// fade ends.
				selectModeFadeIn.setFillAfter(true);
				relativeSelectMode.startAnimation(selectModeFadeIn);
			}
		}, 3000);
	}
	
	private void getVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
	        String versionName = packageInfo.versionName; // 버전명
	        
	        txtVersion.setText(String.format("Version : %s", versionName));
		}
        catch (PackageManager.NameNotFoundException e) {
        	// On failure only the exception message is toasted and txtVersion keeps its layout
        	// text.
        	Toast.makeText(Intro.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Scans from index first and requests the first denied permission, then stops. If none is
	 * denied, nothing is requested and the chain ends. Example: location granted, storage denied;
	 * checkPermission(0) skips index 0 and requests index 1 with code 1.
	 */
	private void checkPermission(int first) {
		for(int i=first; i<permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_DENIED) {
			   // Each missing permission is requested on its own, so every result callback carries
			   // a single-entry permissions array. Android takes one request at a time, so the
			   // result callback asks for the next one.
			   ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, PERMISSIONS_REQUEST[i]);
			   break;
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch(requestCode) {
			case PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION :
				// An empty grantResults, as when the request is interrupted, falls into the denied
				// branch.
				if(grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(Intro.this, String.format("%s is granted.", permissions[0]), Toast.LENGTH_SHORT).show();
				}
				else {
					// The granted branch names the permission from the callback's array and this
					// one from the field. Because each request carries a single permission, both
					// name the same one.
					Toast.makeText(Intro.this, String.format("%s is denied.", this.permissions[requestCode]), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE :
				if(grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(Intro.this, String.format("%s is granted.", permissions[0]), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(Intro.this, String.format("%s is denied.", this.permissions[requestCode]), Toast.LENGTH_SHORT).show();
				}
				break;
		}
		// After code 1 this calls checkPermission(2), whose loop does not run, ending the chain.
		checkPermission(requestCode + 1);
	}
}
