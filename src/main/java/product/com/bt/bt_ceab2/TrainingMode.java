/*
 * Runs a blood-pressure training screen that sends settings and a randomly picked case to a
 * Bluetooth device through BluetoothChatService, then plots the readings it sends back on a
 * scrolling graph. onCreate wires the views and a settings popup, onStart either asks for
 * Bluetooth to be enabled or reconnects to the last saved address, and it loads nine stored values
 * into dataSet.refData, which onPause writes back. Start fills refData with a new case and signals
 * the device, and InnerHandler, fed by the service on the main looper, updates status, buttons,
 * the timer and dataSet from 5-byte frames until the time limit stops the run. Result shares
 * dataSet through App.dataSet with an input screen, and clear() sends a stop, shuts the service
 * down after a short delay and finishes or moves on to EvaluationMode.
 */
package product.com.bt.bt_ceab2;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Random;

public class TrainingMode extends Activity {

	/**
	 * Receives the service's state, name, info and read messages; it is built before setupChat so
	 * it can be passed to the service, and clear's delayed runnable nulls it.
	 */
	private InnerHandler handler = null;
	/**
	 * Stays null until setupChat runs, either in onStart with Bluetooth already on or after the
	 * enable request succeeds; several paths null-check it before use.
	 */
	private BluetoothChatService bluetoothChatService = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private String connectedDeviceName = null;
	private StringBuffer mOutStringBuffer = null;
	
	/**
	 * Taken by position in onCreateOptionsMenu and null until the menu exists; enabled and
	 * disabled as the connection and run state change.
	 */
	private MenuItem menuBluetooth = null;
	private MenuItem menuAlarm = null;
	private MenuItem menuMode = null;
	
	private TextView txtTime = null;
	private Button btnStart = null, btnStop = null, btnResult = null, btnSetting = null;
	private CustomSelectButton selectBtnMode = null;
	private CustomImageSelectButton imgSelectBtnIntensity = null, imgSelectBtnVolume = null, imgSelectBtnScale = null;
	private RelativeLayout relativeMenu = null;
	private PopupWindow popupWindow = null;
	private CustomNumberPicker numberPickerTimeLimit = null, numberPickerPressurized = null;
	
	/**
	 * Cleared on each Start; setTimeLimit is checked on every accepted frame and, when it returns
	 * true, ends the run.
	 */
	private TimeInfo timeInfo = null;
	/**
	 * Holds refData (the settings and case sent to the device, and the values saved in
	 * preferences) and the recorded pressures; the graph, graphXAxis and the result screens read
	 * the same object.
	 */
	private DataSet dataSet = null;
	private HorizontalScrollView horizontalScrollView = null;
	private Graph graph = null;
	private GraphTitle graphTitle = null;
	private GraphXAxis graphXAxis = null;

	/**
	 * Slot order shared by initializeData and onPause: mode, timeLimit, pressurized, systolic,
	 * diastolic, pulse, auscultatoryGap, intensity, volume, stored under keys
	 * CONTENT_TRAINING_DATA plus 1 to 9.
	 */
	private final int[] trainingData = new int[9];
	/**
	 * True only between Start and Stop or a disconnect; MESSAGE_READ frames are applied to dataSet
	 * only while it is set.
	 */
	private boolean startEnable = false;
	/**
	 * Flipped by the alarm menu item and handed to DataSet both at construction and through
	 * setAlarm.
	 */
	private boolean alarmOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			App.hideStatusBar(this.getWindow());
			// Window features must be requested before setContentView adds content, otherwise
			// Android throws, so this order is fixed.
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.setContentView(R.layout.layout_main);
			
			this.handler = new InnerHandler(this);
			
			this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        // If the adapter is null, then Bluetooth is not supported
	        if (this.bluetoothAdapter == null) {
	            // Calling finish() inside onCreate sends the activity straight to onDestroy
	            // without onStart, and the return skips all view wiring.
	            finish();
	            return;
	        }
			
	        ((RelativeLayout)findViewById(R.id.relativeGraph)).setBackgroundResource(R.drawable.training_graph_bg);
	        
			this.txtTime = (TextView)findViewById(R.id.txtTime);

			this.btnStart = (Button)findViewById(R.id.btnStart);
			this.btnStart.setOnClickListener(this.onClickListener);

			this.btnStop = (Button)findViewById(R.id.btnStop);
			this.btnStop.setOnClickListener(this.onClickListener);

			this.btnResult = (Button)findViewById(R.id.btnResult);
			this.btnResult.setOnClickListener(this.onClickListener);
			
			this.btnSetting = (Button)findViewById(R.id.btnSetting);
			this.btnSetting.setOnClickListener(this.onClickListener);
			
			this.selectBtnMode = (CustomSelectButton)this.findViewById(R.id.selectBtnMode);
			this.selectBtnMode.setEnabled(true);
			// A mode pick is applied only while dataSet.pressures is empty; Start is the only path
			// here that calls dataSet.clear, so after a run has recorded samples the picked value
			// is ignored until updateCase reads the selector again.
			this.selectBtnMode.setValueChangedListener(new CustomSelectButton.OnValueChangedListener() {
				@Override
				public void onValueChanged(View v, MotionEvent event, int value) {
					if(TrainingMode.this.dataSet.pressures.size() == 0) {
						TrainingMode.this.dataSet.refData.mode = (byte)value;
						
						// A disabled Start button means a run is active or there is no link; in
						// the no-link case sendMessage returns without writing, so only a running
						// session gets the new mode at once.
						if(!TrainingMode.this.btnStart.isEnabled())
							TrainingMode.this.sendMessage(TrainingMode.this.dataSet.refData.sendData(false, true));
						
						TrainingMode.this.graphTitle.setMode(TrainingMode.this.dataSet.refData.mode);
					}
				}
			});
			
			this.imgSelectBtnIntensity = (CustomImageSelectButton)findViewById(R.id.imgSelectBtnIntensity);
			// Each image selector gets its own set of images from App, one per selectable value.
			this.imgSelectBtnIntensity.setBackgroundResources(App.bgResourcesIntensity);
			this.imgSelectBtnIntensity.setEnabled(true);
			this.imgSelectBtnIntensity.setValueChangedListener(onValueChangedListener);

			this.imgSelectBtnVolume = (CustomImageSelectButton)findViewById(R.id.imgSelectBtnVolume);
			this.imgSelectBtnVolume.setBackgroundResources(App.bgResourcesVolume);
			this.imgSelectBtnVolume.setCenterPoint(App.clickableAreas);
			this.imgSelectBtnVolume.setEnabled(true);
			this.imgSelectBtnVolume.setValueChangedListener(onValueChangedListener);

			this.imgSelectBtnScale = (CustomImageSelectButton)findViewById(R.id.imgSelectBtnScale);
			this.imgSelectBtnScale.setBackgroundResources(App.bgResourcesScale);
			this.imgSelectBtnScale.setEnabled(true);
			this.imgSelectBtnScale.setValueChangedListener(onValueChangedListener);
			
			// TimeInfo must exist before DataSet, whose constructor takes it together with the
			// current alarm flag.
			this.timeInfo = new TimeInfo(this.getApplicationContext());
			this.dataSet = new DataSet(this, this.timeInfo, this.alarmOn);
			
			this.horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
			this.graph = (Graph)findViewById(R.id.graph);
			this.graphTitle = (GraphTitle)findViewById(R.id.graphTitle);
			this.graphXAxis = (GraphXAxis)findViewById(R.id.graphXAxis);

			this.relativeMenu = (RelativeLayout)this.findViewById(R.id.relativeMenu);
	        
	        // Inflated once; the same content view, with its OK and Cancel buttons and both
	        // pickers, is reused every time Setting opens the popup.
	        View contentView = View.inflate(
	        		TrainingMode.this, R.layout.layout_training_setting, null);
	        
			// The final true makes the popup focusable, so it takes input until it is dismissed.
			this.popupWindow = new PopupWindow(contentView, 
					(int)getResources().getDimension(R.dimen.POPUP_WIDTH), (int)getResources().getDimension(R.dimen.POPUP_HEIGHT), true);
			((Button)contentView.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TrainingMode.this.popupWindow != null && TrainingMode.this.popupWindow.isShowing()) {
						// OK copies both picker values into refData; the device receives them with
						// the next sendData, and onPause saves them.
						TrainingMode.this.dataSet.refData.timeLimit = TrainingMode.this.numberPickerTimeLimit.getValue();
						TrainingMode.this.dataSet.refData.pressurized = TrainingMode.this.numberPickerPressurized.getValue();
						
						TrainingMode.this.popupWindow.dismiss();
					}
				}
			});
			
			((Button)contentView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel dismisses without touching refData, so edited picker values are
					// dropped.
					if(TrainingMode.this.popupWindow != null && TrainingMode.this.popupWindow.isShowing())
						TrainingMode.this.popupWindow.dismiss();
				}
			});
			
			this.numberPickerTimeLimit = (CustomNumberPicker)contentView.findViewById(R.id.numberPickerTimeLimit);
			// Time limit is limited to 1 to 60 and pressurized to 10 to 50; the defaults come from
			// DEFAULT_VALUE slots 1 and 2, the same slots initializeData uses for those two
			// fields.
			this.numberPickerTimeLimit.setMin(1);
			this.numberPickerTimeLimit.setMax(60);
			this.numberPickerTimeLimit.setValue(App.DEFAULT_VALUE[1]);
			
			this.numberPickerPressurized = (CustomNumberPicker)contentView.findViewById(R.id.numberPickerPressurized);
			this.numberPickerPressurized.setMin(10);
			this.numberPickerPressurized.setMax(50);
			this.numberPickerPressurized.setValue(App.DEFAULT_VALUE[2]);
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Shared step for Start (true) and Stop (false). Start resets the timer, data and graph and
	 * picks a new case; Stop keeps the recorded data so Result can use it. Both end by sending
	 * sendData(true, enable), which gives the device the new run state.
	 */
	private void initialize(boolean enable) {
		this.startEnable = enable;
		this.graph.scrollable = enable;
		
		if(enable) {
			this.timeInfo.clear();
			this.dataSet.clear();
			this.graph.clear();
			
			// The case must be written into refData before the sendData below, so the device
			// receives the new values.
			updateCase();
		}
		
		this.sendMessage(this.dataSet.refData.sendData(true, enable));
	}
	
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			
			switch(v.getId()) {
			case R.id.btnStart:
				// After Start only Stop is enabled, so settings, results and mode switching are
				// locked for the rest of the run.
				TrainingMode.this.initialize(true);

				TrainingMode.this.btnStart.setEnabled(false);
				TrainingMode.this.btnStop.setEnabled(true);
				TrainingMode.this.btnResult.setEnabled(false);
				TrainingMode.this.btnSetting.setEnabled(false);
				TrainingMode.this.menuMode.setEnabled(false);
				
				TrainingMode.this.selectBtnMode.setEnabled(false);
				
				break;
				
			case R.id.btnStop:
				// Stop re-enables Result because dataSet still holds the finished run.
				TrainingMode.this.initialize(false);
				
				TrainingMode.this.btnStart.setEnabled(true);
				TrainingMode.this.btnStop.setEnabled(false);
				TrainingMode.this.btnResult.setEnabled(true);
				TrainingMode.this.btnSetting.setEnabled(true);
				TrainingMode.this.menuMode.setEnabled(true);
				
				TrainingMode.this.selectBtnMode.setEnabled(true);
				
				break;
				
			case R.id.btnResult:
				// The live DataSet object is handed over through a static field instead of the
				// intent, so the next screen works on this run's data.
				App.dataSet = TrainingMode.this.dataSet;
				
				// Mode 1 is palpation, otherwise auscultation
				if(TrainingMode.this.dataSet.refData.mode == 1)
					intent = new Intent(TrainingMode.this, InputBoxPalpation.class);
				else
					intent = new Intent(TrainingMode.this, InputBoxAuscultation.class);

				// The chosen input screen receives App.TRAINING_MODE under App.ACTIVATION_MODE.
				intent.putExtra(App.ACTIVATION_MODE, App.TRAINING_MODE);
				TrainingMode.this.startActivity(intent);
				TrainingMode.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				
				break;
				
			case R.id.btnSetting:				
				// The pickers are reset from refData on each opening, so values left by a
				// cancelled edit are not shown again.
				TrainingMode.this.numberPickerTimeLimit.setValue(TrainingMode.this.dataSet.refData.timeLimit);
				TrainingMode.this.numberPickerPressurized.setValue(TrainingMode.this.dataSet.refData.pressurized);

		        // PopupWindow animationStyle
				TrainingMode.this.popupWindow.setAnimationStyle(-1);
				// showAsDropDown
				TrainingMode.this.popupWindow.showAsDropDown(TrainingMode.this.relativeMenu,
						0, (int)(App.DENSITY * -193));
				
				break;
			}
		}
	};
	
	private final CaseData caseData = new CaseData();
	/**
	 * Picks one of three tables (High, Normal, Low) with equal chance, takes the row given by
	 * caseData.getSeed(), and copies its four columns into refData as systolic, diastolic, pulse
	 * and auscultatory gap.
	 */
	private void updateCase() {
		try {
			int seed = this.caseData.getSeed();
			// The empty array is replaced in every branch, because nextInt(3) returns only 0, 1 or
			// 2; for example a 1 selects Normal[seed].
			int[] caseArray = new int[4];
			
			switch(new Random(System.currentTimeMillis()).nextInt(3)) {
			case 0:
				caseArray = this.caseData.High[seed];
				break;
				
			case 1:
				caseArray = this.caseData.Normal[seed];
				break;
				
			case 2:
				caseArray = this.caseData.Low[seed];
				break;
			}

			this.dataSet.refData.systolic = caseArray[0];
			this.dataSet.refData.diastolic = caseArray[1];
			this.dataSet.refData.pulse = caseArray[2];
			this.dataSet.refData.auscultatoryGap = caseArray[3];
			// Mode is read again from the selector here, after dataSet was cleared, so each run
			// starts with the mode the selector shows.
			this.dataSet.refData.mode = this.selectBtnMode.getValue();
			this.graphTitle.setMode(this.dataSet.refData.mode);
		}
		catch(Exception e) {
			
		}
	}
	
	/**
	 * One listener serves all three image selectors and tells them apart by view id.
	 */
	private final CustomImageSelectButton.OnValueChangedListener onValueChangedListener = 
			new CustomImageSelectButton.OnValueChangedListener() {
		@Override
		public void onValueChanged(View v, MotionEvent event, int value) {
			switch(v.getId()) {
			case R.id.imgSelectBtnIntensity:
				// Intensity and volume changes go to the device at once while a run is active, the
				// same way mode changes do.
				TrainingMode.this.dataSet.refData.intensity = (byte)value;
				
				if(!TrainingMode.this.btnStart.isEnabled())
					TrainingMode.this.sendMessage(TrainingMode.this.dataSet.refData.sendData(false, true));
				
				break;
				
			case R.id.imgSelectBtnVolume:
				TrainingMode.this.dataSet.refData.volume = (byte)value;
				
				if(!TrainingMode.this.btnStart.isEnabled())
					TrainingMode.this.sendMessage(TrainingMode.this.dataSet.refData.sendData(false, true));
				
				break;
				
			case R.id.imgSelectBtnScale:
				// Scale only changes refData; it is not sent to the device and is not one of the
				// nine saved values.
				TrainingMode.this.dataSet.refData.scale = value;
				
				break;
			}
		}
	};
	
	/**
	 * Reads the nine stored ints, falling back to DEFAULT_VALUE[i] for any key not yet saved; for
	 * example slot 0 uses the key CONTENT_TRAINING_DATA followed by "1".
	 */
	private void initializeData() {
		SharedPreferences trainingData = TrainingMode.this.getSharedPreferences(App.FILE_TRAINING_DATA, Context.MODE_PRIVATE);
        
        for(int i = 0;i < this.trainingData.length;i++)
            this.trainingData[i] = trainingData.getInt(String.format("%s%d", App.CONTENT_TRAINING_DATA, i + 1), App.DEFAULT_VALUE[i]);
        
        // The argument order follows the trainingData slot order that onPause writes.
        this.dataSet.refData.initialize(this.trainingData[0], this.trainingData[1], this.trainingData[2], 
        		this.trainingData[3], this.trainingData[4], this.trainingData[5], 
        		this.trainingData[6], this.trainingData[7], this.trainingData[8]);
        
        // Only mode, intensity and volume are pushed back to the selectors; scale keeps its own
        // state.
        this.selectBtnMode.setValue(this.dataSet.refData.mode);
        this.imgSelectBtnIntensity.setValue(this.dataSet.refData.intensity);
        this.imgSelectBtnVolume.setValue(this.dataSet.refData.volume);
        
        if(this.graph != null && this.graphTitle != null && this.graphXAxis != null) {
			// The graph and x-axis are bound to the same dataSet, so later updates and
			// invalidate() calls show the new data.
			this.graph.setData(this.dataSet, this.horizontalScrollView, App.INVISIBLE);
			this.graphTitle.setMode(this.dataSet.refData.mode);
			this.graphXAxis.setData(this.dataSet);
        }
	}
	
    @Override
    public void onStart() {
        // Runs on every return to the screen; the settings reload at the end runs whether or not
        // Bluetooth is on.
        super.onStart();
        
        try {
	        // If Bluetooth is not on, request that it be enabled.
	        // setupChat() will then be called during onActivityResult
	        if(!this.bluetoothAdapter.isEnabled()) {
	            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableIntent, App.REQUEST_ENABLE_BT);
	            // Otherwise, setup the chat session
	        } else {
	            // The null check limits setup, reconnection and the zero-value load to once per
	            // activity instance rather than once per onStart.
	            if(this.bluetoothChatService == null) {
	            	setupChat();
	            	
	            	// The address saved by connectDevice is used when present; otherwise the fixed
	            	// fallback address is used.
	            	String deviceId = TrainingMode.this.getSharedPreferences(App.FILE_BLUETOOTH_ID, Context.MODE_PRIVATE)
	            			.getString(App.CONTENT_BLUETOOTH_ID, "00:00:00:00:00:00");
	    			
	    			BluetoothDevice device = TrainingMode.this.bluetoothAdapter.getRemoteDevice(deviceId);
	    			this.bluetoothChatService.connect(device, true);
	    			
	    			SharedPreferences zero = TrainingMode.this.getSharedPreferences(App.FILE_ZERO_VALUE, Context.MODE_PRIVATE);
	    			// The default is used when no zero value has been saved.
	    			this.dataSet.refData.zero = zero.getInt(App.CONTENT_ZERO_VALUE, App.DEFAULT_ZERO);
	            }
	        }
	        
	        this.initializeData();
        }
        catch(Exception e) {
        }
    }
    
	@Override
	public synchronized void onResume() {
	    super.onResume();
	    
	    try {
		    // Performing this check in onResume() covers the case in which BT was
		    // not enabled during onStart(), so we were paused to enable it...
		    if(this.bluetoothChatService != null) {
		        // Only in STATE_NONE is the service not started yet
		        if(this.bluetoothChatService.getState() == BluetoothChatService.STATE_NONE) {
		          // Start the Bluetooth chat services
		          this.bluetoothChatService.start();
		        }
		    }
	    }
	    catch(Exception e) {
	    }
	}
	
    @Override
    public synchronized void onPause() {
        super.onPause();
        
        try {
	        // Saves refData in the same slot order that initializeData reads, each time the screen
	        // leaves the foreground, so settings and the last case survive a restart.
	        SharedPreferences.Editor trainingDataEditor = TrainingMode.this.getSharedPreferences(App.FILE_TRAINING_DATA, Context.MODE_PRIVATE).edit();
	        
	        this.trainingData[0] = this.dataSet.refData.mode;
	        this.trainingData[1] = this.dataSet.refData.timeLimit;
	        this.trainingData[2] = this.dataSet.refData.pressurized;
	        this.trainingData[3] = this.dataSet.refData.systolic;
	        this.trainingData[4] = this.dataSet.refData.diastolic;
	        this.trainingData[5] = this.dataSet.refData.pulse;
	        this.trainingData[6] = this.dataSet.refData.auscultatoryGap;
	        this.trainingData[7] = this.dataSet.refData.intensity;
	        this.trainingData[8] = this.dataSet.refData.volume;
	        
	        for(int i = 0;i < this.trainingData.length;i++)
	        	trainingDataEditor.putInt(String.format("%s%d", App.CONTENT_TRAINING_DATA, i + 1), this.trainingData[i]);
	        
	        // apply() updates the in-memory preferences at once and writes them to disk in the
	        // background.
	        trainingDataEditor.apply();
        }
        catch(Exception e) {
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();

    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	try {
	    	// clear(true) sends a stop, shuts the service down 100 ms later and finishes without
	    	// opening EvaluationMode.
	    	this.clear(true);
    	}
    	catch(Exception e) {
    	}
    }
   
    /**
     * The service gets the activity and handler, so every later connection and read event comes
     * back through InnerHandler.
     */
    private void setupChat() {
    	try {
	        // Initialize the BluetoothChatService to perform bluetooth connections
	    	this.bluetoothChatService = new BluetoothChatService(this, this.handler);
	    	
	        // Initialize the buffer for outgoing messages
	        this.mOutStringBuffer = new StringBuffer("");
    	}
    	catch(Exception e) {
    	}
    }
    
    /**
     * Writes only while connected and only non-empty arrays; values changed while there is no link
     * reach the device with the next sendData sent while connected.
     */
    private void sendMessage(byte[] message) {
    	try {
	        // Check that we're actually connected before trying anything
	        if(this.bluetoothChatService.getState() != BluetoothChatService.STATE_CONNECTED)
	            return;
	
	        // Check that there's actually something to send
	        if(message.length > 0) {
	            // Tell the BluetoothChatService to write

	            this.bluetoothChatService.write(message);

	            // Reset out string buffer to zero
	            this.mOutStringBuffer.setLength(0);

	        }    	
    	}
    	catch(Exception e) {
    	}
    }
    
    /**
     * Puts a resource string in the action bar subtitle; it does nothing when the window has no
     * action bar.
     */
    private void setStatus(int resId) {
        final ActionBar actionBar = getActionBar();
        
        if(actionBar == null)
            return;

        actionBar.setSubtitle(resId);
    }

    /**
     * Same as above but takes ready text, used when the device name is appended.
     */
    private void setStatus(CharSequence subTitle) {
        final ActionBar actionBar = getActionBar();
        
        if(actionBar == null)
            return;

        actionBar.setSubtitle(subTitle);
    }
    
	/**
	 * Reads the address that DeviceList returned, connects to it, and saves it so the next onStart
	 * reconnects to the same device.
	 */
	private void connectDevice(Intent data, boolean secure) {
		try {
			// Get the device MAC address
		    String address = data.getExtras().getString("DEVICE_ADDRESS");
		    // Get the BluetoothDevice object
		    BluetoothDevice device = TrainingMode.this.bluetoothAdapter.getRemoteDevice(address);
		    
		    // Attempt to connect to the device
		    if(TrainingMode.this.bluetoothChatService != null) {
		    	TrainingMode.this.bluetoothChatService.connect(device, secure);
		    	
		    	SharedPreferences.Editor bluetoothIdEditor = TrainingMode.this.getSharedPreferences(App.FILE_BLUETOOTH_ID, Context.MODE_PRIVATE).edit();
		        // The address is saved as soon as the connect is requested, before the outcome is
		        // known.
		        bluetoothIdEditor.putString(App.CONTENT_BLUETOOTH_ID, address);
	        	bluetoothIdEditor.apply();
		    }
		}
		catch(Exception e) {
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// The Bluetooth menu asks for a secure connect and onStart for enabling Bluetooth.
		case App.REQUEST_CONNECT_DEVICE_SECURE:
		    // When DeviceListActivity returns with a device to connect
		    if(resultCode == Activity.RESULT_OK) {
		        connectDevice(data, true);
		    }
		    else {
		    	// A cancelled or failed device pick hides the spinner and re-enables the Bluetooth
		    	// menu item that onOptionsItemSelected disabled.
		    	setProgressBarIndeterminateVisibility(false);
		    	this.menuBluetooth.setEnabled(true);
		    }
		    
		    break;
		    
		case App.REQUEST_CONNECT_DEVICE_INSECURE:
		    // When DeviceListActivity returns with a device to connect
		    if(resultCode == Activity.RESULT_OK) {
		        connectDevice(data, false);
		    }
		    else {
		    	setProgressBarIndeterminateVisibility(false);
		    	this.menuBluetooth.setEnabled(true);
		    }
		    
		    break;
		    
		case App.REQUEST_ENABLE_BT:
		    // When the request to enable Bluetooth returns
		    if(resultCode == Activity.RESULT_OK) {
		        // Bluetooth is now enabled, so set up a chat session and, as onStart does, reconnect
		        // to the last device and load the saved zero value
		        setupChat();
		        String deviceId = getSharedPreferences(App.FILE_BLUETOOTH_ID, Context.MODE_PRIVATE).getString(App.CONTENT_BLUETOOTH_ID, "00:00:00:00:00:00");
		        this.bluetoothChatService.connect(this.bluetoothAdapter.getRemoteDevice(deviceId), true);
		        this.dataSet.refData.zero = getSharedPreferences(App.FILE_ZERO_VALUE, Context.MODE_PRIVATE).getInt(App.CONTENT_ZERO_VALUE, App.DEFAULT_ZERO);
		    } else {
		        // User did not enable Bluetooth or an error occurred
		    	new CustomToast(this).show( 
		    			this.getResources().getText(R.string.bluetooth_msg_1).toString(), 22.0f, 
		    			new int[] { 0, 0 }, Toast.LENGTH_SHORT );

		    	// The screen closes when Bluetooth stays off, after the toast is shown.
		    	finish();
		    }
		    
		    break;

		}
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a destroyed
	 * activity alive; a cleared reference makes theMain null, and the resulting exception is
	 * caught below.
	 */
	private static class InnerHandler extends Handler {
		final WeakReference<TrainingMode> mMainAct;
		
		InnerHandler(TrainingMode mainAct) {
			mMainAct = new WeakReference<TrainingMode>(mainAct);
		}
		
        @Override
        public void handleMessage(Message msg) {
        	try {
        		TrainingMode theMain = mMainAct.get();
        		
	            switch(msg.what) {
	            // Connection state changed
	            case App.MESSAGE_STATE_CHANGE:
	                // arg1 carries the service's new state.
	                switch(msg.arg1) {
	                // Connected
	                case BluetoothChatService.STATE_CONNECTED:
	                    theMain.setStatus(theMain.getString(R.string.bluetooth_state_2) + " " + theMain.connectedDeviceName);
	                    theMain.menuBluetooth.setEnabled(false);
	                    // Connecting enables Start and Setting at once, while the mode menu waits
	                    // for changeModeDelay.
	                    theMain.changeModeDelay();
	                    theMain.btnStart.setEnabled(true);
	                    theMain.btnSetting.setEnabled(true);
	                    theMain.imgSelectBtnScale.setEnabled(true);
	                	theMain.setProgressBarIndeterminateVisibility(false);
	                	
	                    break;
	                    
	                // Connecting
	                case BluetoothChatService.STATE_CONNECTING:
	                    theMain.setStatus(R.string.bluetooth_state_1);
	                    theMain.setProgressBarIndeterminateVisibility(true);

	                    break;
	                    
	                // Not connected
	                case BluetoothChatService.STATE_NONE:
	                // LISTEN and NONE both count as a lost link: any run is stopped by clearing
	                // startEnable, the controls are disabled, and the adapter is power-cycled.
	                case BluetoothChatService.STATE_LISTEN:
	                    theMain.startEnable = false;
	                    theMain.setStatus(R.string.bluetooth_state_3);
	                    theMain.btnStart.setEnabled(false);
	                    theMain.btnStop.setEnabled(false);
	                    theMain.btnResult.setEnabled(false);
	                    theMain.btnSetting.setEnabled(false);
	                    theMain.imgSelectBtnScale.setEnabled(false);
	                	theMain.setProgressBarIndeterminateVisibility(false);
	                    this.restoreBluetooth(theMain);
	                    
	                    break;
	                }
	                
	                break;
	                
	            // Device name received
	            case App.MESSAGE_DEVICE_NAME:
	                // save the connected device's name

	                theMain.connectedDeviceName = msg.getData().getString(App.KEY_DEVICE_NAME);
	                new CustomToast(theMain.getApplicationContext()).show(
	                		String.format("%s %s", theMain.getString(R.string.bluetooth_state_2), theMain.connectedDeviceName), 
	                		16.0f, 
	                		new int[] { 0, 0 }, 
	                		Toast.LENGTH_SHORT);

	                break;
	                
	            // Toast request
	            case App.MESSAGE_CONNECTION_INFO:
	            	// The message carries a string resource id under KEY_CONNECTION_INFO, which is
	            	// resolved to text for the toast.
	            	new CustomToast(theMain.getApplicationContext()).show(
	            			theMain.getResources().getText(msg.getData().getInt(App.KEY_CONNECTION_INFO)).toString(), 
	            			16.0f, 
	            			new int[] { 0, 0 }, 
	            			Toast.LENGTH_SHORT);
	            	
	            	break;
	                
	            // Data read
	            case App.MESSAGE_READ:
	            	// Frames outside a run are not recorded, but the graph is still redrawn below.
	            	if(theMain.startEnable) {
		                byte[] data = (byte[])msg.obj;
		                
		                if(msg.arg1 == App.DATA_LENGTH) {
		                	// Only 5-byte frames whose fifth byte is STOP_BIT are used. The first four
		                	// bytes go to dataSet.update; frames of any other length or marker are
		                	// dropped.
		                	if(data[4] == App.STOP_BIT) {
		                		// When the limit is reached, performClick runs the same path as a
		                		// user pressing Stop, then the information dialog opens; the frame
		                		// that reached the limit is still recorded below.
		                		if(theMain.timeInfo.setTimeLimit(theMain.dataSet.refData.timeLimit)) {
		                			theMain.btnStop.performClick();
		                			theMain.startActivity(new Intent(theMain, DialogInformation.class));
				    			    theMain.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		                		}

		                		theMain.txtTime.setText(theMain.timeInfo.getTime());
		                		// Bytes 0 to 3 are passed to dataSet.update as four separate
		                		// values.
		                		theMain.dataSet.update(data[0], data[1], data[2], data[3]);
			                }
	                	}
	                	
	            	}

	            	// Runs on every read message, keeping the x-axis in line with the scroll
	            	// view's current position.
	            	theMain.graph.invalidate();
	                theMain.graphXAxis.setScroll(theMain.horizontalScrollView.getScrollX());
	                
	                break;
	            }
        	}
        	catch(Exception e) {
        	}
        }
        
        /**
         * Turns the adapter off, then 3000 ms later turns it on again, re-enables the Bluetooth
         * menu item and keeps the mode menu item disabled.
         */
        private void restoreBluetooth(final TrainingMode theMain) {
        	try {
        		if(theMain.bluetoothAdapter != null) {
        			// Kept here, as leaving the screen clears the field before the adapter is back on.
        			final BluetoothAdapter bluetoothAdapter = theMain.bluetoothAdapter;
        			bluetoothAdapter.disable();
        			
		        	new Handler().postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                	bluetoothAdapter.enable();
		                	
		                	if(theMain.menuBluetooth != null)
		                		theMain.menuBluetooth.setEnabled(true);
		                	
		                	if(theMain.menuMode != null)
			        			theMain.menuMode.setEnabled(false);
		                }
		            }, 3000);
        		}
        	}
        	catch(Exception e) {
        		// The exception message is shown as a toast.
        		Toast.makeText(theMain, e.getMessage(), Toast.LENGTH_SHORT).show();
        	}	
        }
	}
	
    /**
     * Enables the mode menu 3000 ms after a connection, but only if Start is still enabled, so a
     * run started in the meantime keeps mode switching locked.
     */
    private void changeModeDelay() {
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(TrainingMode.this.btnStart.isEnabled())
            		TrainingMode.this.menuMode.setEnabled(true);
            }
        }, 3000);
    }
    
    /**
     * Disables both menu items, sends sendData(true, false) if the service exists, and 100 ms
     * later stops the service, drops the references and finishes.
     */
    private void clear(final boolean isExit) {
    	this.menuBluetooth.setEnabled(false);
    	this.menuMode.setEnabled(false);
	    	
	    if(TrainingMode.this.bluetoothChatService != null)
	    	sendMessage(TrainingMode.this.dataSet.refData.sendData(true, false));
        
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(TrainingMode.this.bluetoothChatService != null) {
                    TrainingMode.this.bluetoothChatService.stop();
                    TrainingMode.this.bluetoothChatService = null;
                	TrainingMode.this.bluetoothAdapter = null;
            	}
            	
            	if(TrainingMode.this.handler != null)
            		TrainingMode.this.handler = null;

            	// false (from the Mode menu item) opens EvaluationMode before finishing; true
            	// (from Exit or onDestroy) just finishes.
            	if(!isExit) {
            		Intent intent = new Intent(TrainingMode.this, EvaluationMode.class);
            		TrainingMode.this.startActivity(intent);
            		TrainingMode.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            	}
            	
        		finish();
            }
        }, 100);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_training, menu);
		
        // Items are taken by position, so the order in menu_training has to match these four
        // fields.
        this.menuBluetooth = menu.getItem(0);
        this.menuBluetooth.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        this.menuAlarm = menu.getItem(1);
        this.menuAlarm.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        this.menuMode = menu.getItem(2);
        this.menuMode.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        menu.getItem(3).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        return true;
    }
	
    // 옵션 메뉴의 항목이 선택되면 호출된다.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Ids not handled below leave this false, so the selection is reported as unhandled.
    	boolean result = false;
    	
        switch(item.getItemId()) {
        case R.id.menuBluetooth:
        	try {
	        	// The item stays disabled and the spinner stays on until a connect result or
	        	// cancel arrives in onActivityResult or the handler.
	        	this.menuBluetooth.setEnabled(false);
	            setProgressBarIndeterminateVisibility(true);
	
	            // Launch the DeviceListActivity to see devices and do scan
	            Intent serverIntent = new Intent(this, DeviceList.class);
	            startActivityForResult(serverIntent, App.REQUEST_CONNECT_DEVICE_SECURE);
        	}
        	catch(Exception e) {
        		
        	}
        	
        	result = true;
            break;
            
        case R.id.menuAlarm:
        	// Turning the alarm off also calls pauseAlarm before setAlarm(false); turning it on
        	// only calls setAlarm(true).
        	if(this.alarmOn) {
        		this.menuAlarm.setIcon(R.drawable.ic_alarm_off);
        		this.menuAlarm.setTitle(getResources().getString(R.string.action_bar_title_3));
        		this.alarmOn = false;
        		
        		if(this.dataSet != null)
        			this.dataSet.pauseAlarm();
        	}
        	else {
        		this.menuAlarm.setIcon(R.drawable.ic_alarm_on);
        		this.menuAlarm.setTitle(getResources().getString(R.string.action_bar_title_4));
        		this.alarmOn = true;
        	}
        	
        	if(this.dataSet != null)
        		this.dataSet.setAlarm(this.alarmOn);
        	
        	result = true;
        	break;
        	
        case R.id.menuMode:
        	// Mode switching goes through clear(false), which ends on EvaluationMode.
        	this.clear(false);

        	result = true;
        	break;
        	
        case R.id.menuExit:
        	this.clear(true);

        	result = true;
        	break;
        }
        
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        switch(keyCode) {
        // onKeyDown receives down events, so Back is always consumed here and never closes the
        // screen; leaving goes through the Mode or Exit menu items.
        case KeyEvent.KEYCODE_BACK:
        	if(event.getAction() == KeyEvent.ACTION_DOWN)
        		return true;
        	        	
            break;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
