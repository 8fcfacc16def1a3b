/*
 * Runs an evaluation session against a Bluetooth pressure device: it reconnects to the last saved
 * device, lets the user start and stop a session, and feeds incoming five-byte samples into a
 * DataSet that the graph views draw. Setting changes and start and stop requests go out as frames
 * built by dataSet.refData.sendData through sendMessage, which sends only while connected.
 * BluetoothChatService reports state changes, reads and device names to InnerHandler, which
 * updates buttons and menus and records samples only while startEnable is true. The order is
 * onCreate (views, dataSet), then onStart (service, saved zero, initializeData), then Start and
 * Stop through initialize. Leaving goes through clear, which sends a stop frame, shuts the service
 * down 100 ms later and finishes, optionally opening TrainingMode.
 */
package product.com.bt.bt_ceab2;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class EvaluationMode extends Activity
{
	/**
	 * Given to BluetoothChatService in setupChat as the target for its messages; clear sets it to
	 * null when the screen closes.
	 */
	private InnerHandler handler = null;

	private BluetoothChatService bluetoothChatService = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private String connectedDeviceName = null;
	/**
	 * Only ever reset to length zero after a write; nothing in this class appends to it.
	 */
	private StringBuffer mOutStringBuffer = null;

	private MenuItem menuBluetooth = null;
	private MenuItem menuZero = null;
	private MenuItem menuMode = null;

	private TextView txtTime = null;
	private Button btnStart = null;
	private Button btnStop = null;
	private Button btnResult = null;
	private Button btnSetting = null;
	private CustomSelectButton selectBtnMode = null;
	private CustomImageSelectButton imgSelectBtnIntensity = null;
	private CustomImageSelectButton imgSelectBtnVolume = null;
	private CustomImageSelectButton imgSelectBtnScale = null;
	private RelativeLayout relativeMenu = null;
	private PopupWindow popupWindow = null;

	private TimeInfo timeInfo = null;
	private DataSet dataSet = null;

	private HorizontalScrollView horizontalScrollView = null;
	private Graph graph = null;
	private GraphTitle graphTitle = null;
	private GraphYAxisRight graphYAxisRight = null;
	private GraphYAxisLeft graphYAxisLeft = null;
	private GraphXAxis graphXAxis = null;

	/**
	 * Nine saved evaluation settings, reloaded by initializeData on every onStart and every Start
	 * press, then passed in order to refData.initialize.
	 */
	private final int[] evaluationData = new int[9];
	/**
	 * True only between Start and Stop; MESSAGE_READ ignores samples while it is false, and a lost
	 * connection resets it.
	 */
	private boolean startEnable = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			App.hideStatusBar(getWindow());

			// Must come before setContentView, as the platform requires, and enables the title
			// spinner that setProgressBarIndeterminateVisibility toggles throughout.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.layout_main);

			// Created before setupChat runs in onStart, because the service is built with this
			// handler.
			handler = new InnerHandler(this);

			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null)
			{
				// Without an adapter the activity closes before any view or listener is wired, so
				// later methods never see those fields.
				finish();
				return;
			}

			((RelativeLayout) findViewById(R.id.relativeGraph)).setBackgroundResource(R.drawable.evaluation_graph_bg);

			txtTime = (TextView) findViewById(R.id.txtTime);
			btnStart = (Button) findViewById(R.id.btnStart);
			btnStart.setOnClickListener(onClickListener);
			btnStop = (Button) findViewById(R.id.btnStop);
			btnStop.setOnClickListener(onClickListener);
			btnResult = (Button) findViewById(R.id.btnResult);
			btnResult.setOnClickListener(onClickListener);
			btnSetting = (Button) findViewById(R.id.btnSetting);
			btnSetting.setOnClickListener(onClickListener);

			selectBtnMode = (CustomSelectButton)findViewById(R.id.selectBtnMode);
			// The mode, intensity and volume selectors start disabled; the connection handler
			// below enables only the scale selector.
			selectBtnMode.setEnabled(false);
			selectBtnMode.setValueChangedListener(new CustomSelectButton.OnValueChangedListener()
			{
				@Override
				public void onValueChanged(View view, MotionEvent event, int value)
				{
					// A new mode is taken only before the first sample of a session, so data
					// already recorded keeps the mode it was recorded under.
					if (dataSet.pressures.size() == 0)
					{
						dataSet.refData.mode = (byte) value;
						// Start is disabled while a session runs, so the new value is sent live
						// only then. While disconnected, Start is also disabled, but sendMessage
						// drops the frame because the state is not STATE_CONNECTED.
						if (!btnStart.isEnabled())
						{
							sendMessage(dataSet.refData.sendData(false, true));
						}
						graphTitle.setMode(dataSet.refData.mode);
					}
				}
			});

			imgSelectBtnIntensity = (CustomImageSelectButton) findViewById(R.id.imgSelectBtnIntensity);
			imgSelectBtnIntensity.setBackgroundResources(App.bgResourcesIntensity);
			imgSelectBtnIntensity.setEnabled(false);
			imgSelectBtnIntensity.setValueChangedListener(onValueChangedListener);
			imgSelectBtnVolume = (CustomImageSelectButton)findViewById(R.id.imgSelectBtnVolume);
			imgSelectBtnVolume.setBackgroundResources(App.bgResourcesVolume);
			imgSelectBtnVolume.setCenterPoint(App.clickableAreas);
			imgSelectBtnVolume.setEnabled(false);
			imgSelectBtnVolume.setValueChangedListener(onValueChangedListener);

			imgSelectBtnScale = (CustomImageSelectButton) findViewById(R.id.imgSelectBtnScale);
			imgSelectBtnScale.setBackgroundResources(App.bgResourcesScale);
			imgSelectBtnScale.setEnabled(false);
			imgSelectBtnScale.setValueChangedListener(onValueChangedListener);

			timeInfo = new TimeInfo(getApplicationContext());
			// Shares timeInfo with the activity, and initialize clears both together when a
			// session starts.
			dataSet = new DataSet(this, timeInfo, false);
			horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
			graph = (Graph)findViewById(R.id.graph);
			graphTitle = (GraphTitle) findViewById(R.id.graphTitle);
			graphYAxisRight = (GraphYAxisRight) findViewById(R.id.graphYAxisRight);
			graphYAxisLeft = (GraphYAxisLeft) findViewById(R.id.graphYAxisLeft);
			graphXAxis = (GraphXAxis) findViewById(R.id.graphXAxis);

			relativeMenu = (RelativeLayout) findViewById(R.id.relativeMenu);

			View contentView = View.inflate(this, R.layout.layout_zero_setting, null);
			// The final true makes the popup focusable; its three buttons are wired below and all
			// act only while it is showing.
			popupWindow = new PopupWindow(contentView, (int) getResources().getDimension(R.dimen.POPUP_WIDTH), (int) getResources().getDimension(R.dimen.POPUP_HEIGHT), true);
			Button btnReset = (Button) contentView.findViewById(R.id.btnReset);
			btnReset.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (popupWindow != null && popupWindow.isShowing() && dataSet != null)
					{
						// Resetting writes the same default that onStart uses when no zero has
						// been saved.
						dataSet.refData.zero = App.DEFAULT_ZERO;
						sendMessage(dataSet.refData.sendData(false, true));
						popupWindow.dismiss();
					}
				}
			});
			Button btnOk = (Button) contentView.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (popupWindow != null && popupWindow.isShowing())
					{
						// The zero offset is shifted so the latest pressure reads as 100. For
						// example, with a last sample of 95 and zero of 12, value is 5 and the new
						// zero is 17. The shift is refused when its size exceeds the current zero:
						// with zero 12 and a sample of 80, value is 20 and the alarm toast shows.
						// Before the first sample has arrived there is nothing to shift.
						if (dataSet.pressures.isEmpty()) return;
						int value = 100 - dataSet.pressures.get(dataSet.pressures.size() - 1);
						if (dataSet.refData.zero < Math.abs(value))
						{
							CustomToast customToast = new CustomToast(EvaluationMode.this);
							customToast.show(getResources().getText(R.string.alarm_msg14).toString(), 22.0f, new int[2], Toast.LENGTH_SHORT);
						}
						else
						{
							dataSet.refData.zero += value;
							sendMessage(dataSet.refData.sendData(false, true));
							popupWindow.dismiss();
						}
					}
				}
			});
			Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}
				}
			});
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * With enable true it starts a session: it clears time, samples and graph, reloads the saved
	 * settings and sends the start frame. With false it only stops sample intake and sends the
	 * stop frame, keeping the recorded data for the Result screen.
	 */
	private void initialize(boolean enable)
	{
		startEnable = enable;
		// The graph can be scrolled only while a session is running.
		graph.scrollable = enable;
		if (enable)
		{
			timeInfo.clear();
			dataSet.clear();
			graph.clear();

			initializeData();
		}

		// The first argument is true here and in clear, and false for the live setting updates
		// sent during a session.
		sendMessage(dataSet.refData.sendData(true, enable));
	}

	/**
	 * Reads keys made of CONTENT_EVALUATION_DATA plus 1 to 9, so index 0 reads the key ending in
	 * "1"; a missing key falls back to App.DEFAULT_VALUE at the same index. It then syncs the
	 * selectors and binds the graph views to dataSet.
	 */
	private void initializeData()
	{
		SharedPreferences settings = getSharedPreferences(App.FILE_EVALUATION_DATA, MODE_PRIVATE);

		for (int i=0; i<evaluationData.length; i++)
		{
			evaluationData[i] = settings.getInt(String.format("%s%d", App.CONTENT_EVALUATION_DATA, i + 1), App.DEFAULT_VALUE[i]);
		}

		dataSet.refData.initialize(evaluationData[0], evaluationData[1], evaluationData[2],
			evaluationData[3], evaluationData[4], evaluationData[5],
			evaluationData[6], evaluationData[7], evaluationData[8]);

		selectBtnMode.setValue(dataSet.refData.mode);
		imgSelectBtnIntensity.setValue(dataSet.refData.intensity);
		imgSelectBtnVolume.setValue(dataSet.refData.volume);

		// Binding is skipped if any graph view is missing from the layout.
		if (graph != null && graphTitle != null && graphYAxisRight != null && graphYAxisLeft != null && graphXAxis != null)
		{
			graph.setData(dataSet, horizontalScrollView, App.VISIBLE);
			graphTitle.setMode(dataSet.refData.mode);
			graphYAxisRight.setData(dataSet, App.EVALUATION_MODE);
			graphYAxisLeft.setData(dataSet);
			graphXAxis.setData(dataSet);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			if (!bluetoothAdapter.isEnabled())
			{
				// Bluetooth가 OFF상태이면 Bluetooth 활성화를 요청한다.
				Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The rest of setup for this path happens in onActivityResult under
				// REQUEST_ENABLE_BT.
				startActivityForResult(requestIntent, App.REQUEST_ENABLE_BT);
			}
			else
			{
				// Bluetooth가 ON 상태이면 BluetoothChatService 객체를 생성한다.
				if (bluetoothChatService == null)
				{
					// 마지막으로 접속된 Bluetooth 장치에 접속을 시도한다.
					setupChat();
					SharedPreferences settings = getSharedPreferences(App.FILE_BLUETOOTH_ID, MODE_PRIVATE);
					String deviceId = settings.getString(App.CONTENT_BLUETOOTH_ID, "00:00:00:00:00:00");
					BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceId);
					// The stored address is tried as a secure connection right away; results
					// arrive later as MESSAGE_STATE_CHANGE in InnerHandler.
					bluetoothChatService.connect(device, true);

					// 압력값 영점 보정 값을 읽어온다.
					SharedPreferences settingsZero = getSharedPreferences(App.FILE_ZERO_VALUE, MODE_PRIVATE);
					dataSet.refData.zero = settingsZero.getInt(App.CONTENT_ZERO_VALUE, App.DEFAULT_ZERO);
				}
			}

			// Runs on every onStart, whichever branch ran, so values changed on the settings
			// screen show up when the user returns.
			initializeData();
		}
		catch (Exception ex)
		{

		}
	}

	private void setupChat()
	{
		// The service posts the state, read, device-name and connection-info messages that
		// InnerHandler decodes.
		bluetoothChatService = new BluetoothChatService(this, handler);			// 전송할 데이터를 저장할 문자열 버퍼를 초기화 한다.
		mOutStringBuffer = new StringBuffer("");
	}

	@Override
	public synchronized void onResume()
	{
		try
		{
			super.onResume();
			// Only a service in STATE_NONE is started; in any other state it is left as it is.
			if (bluetoothChatService != null)
			{
				// Chat Service를 시작한다.
				if (bluetoothChatService.getState() == BluetoothChatService.STATE_NONE)
				{
					// Chat Service가 시작되지 않았으면 수신대기 상태로 시작한다.
					bluetoothChatService.start();
				}
			}
		}
		catch (Exception ex)
		{

		}
	}

	@Override
	public synchronized void onPause()
	{
		super.onPause();
		try
		{
			// Saves the zero offset, which the Reset and Ok buttons may have changed, so the next
			// onStart or REQUEST_ENABLE_BT result reads it back; apply writes in the background.
			SharedPreferences settings = getSharedPreferences(App.FILE_ZERO_VALUE, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(App.CONTENT_ZERO_VALUE, dataSet.refData.zero);
			editor.apply();
		}
		catch (Exception ex)
		{

		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Exits without opening TrainingMode: clear(true) sends the stop frame and shuts the
			// service down.
			clear(true);
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Frames are dropped silently unless the service reports STATE_CONNECTED, and an empty array
	 * is never written.
	 */
	private void sendMessage(byte[] send)
	{
		try
		{
			// Bluetooth 연결이 되어있는지 확인한다.
			if (bluetoothChatService.getState() != BluetoothChatService.STATE_CONNECTED)
			{
				return;
			}

			// 데이터를 전송한다.
			if (send.length > 0)
			{
				bluetoothChatService.write(send);
				mOutStringBuffer.setLength(0);
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Shows a string resource as the action bar subtitle; does nothing when there is no action
	 * bar.
	 */
	private void setStatus(int resId)
	{
		ActionBar actionBar = getActionBar();
		if (null == actionBar)
		{
			return;
		}
		actionBar.setSubtitle(resId);
	}

	/**
	 * Same as the resource overload but takes ready text, as used for the connected device's name.
	 */
	private void setStatus(CharSequence subTitle)
	{
		ActionBar actionBar = getActionBar();
		if (null == actionBar)
		{
			return;
		}
		actionBar.setSubtitle(subTitle);
	}

	/**
	 * Reads the address that DeviceList returns under DEVICE_ADDRESS, connects, and saves the
	 * address so the next onStart reconnects to the same device. The address is saved only when a
	 * service exists.
	 */
	private void connectDevice(Intent data, boolean secure)
	{
		try
		{
			// Select한 장치의 MAC Address를 획득함.
			String device = data.getExtras().getString("DEVICE_ADDRESS");

			// 장치의 MAC Address로 BluetoothDevice 객체를 가져옴.
			BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(device);

			// 장치에 접속함.
			if (bluetoothChatService != null)
			{
				bluetoothChatService.connect(bluetoothDevice, secure);
				SharedPreferences settings = getSharedPreferences(App.FILE_BLUETOOTH_ID, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(App.CONTENT_BLUETOOTH_ID, device);
				editor.apply();
			}
		}
		catch (Exception ex)
		{

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case App.REQUEST_CONNECT_DEVICE_SECURE:				// Secure 방식의 접속 요청 결과를 받는다.
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						// 장치에 접속함.
						connectDevice(data, true);
					}
					else
					{
						// Undoes what the Bluetooth menu did before opening DeviceList: hides the
						// spinner and makes the menu usable again.
						setProgressBarIndeterminateVisibility(false);
						menuBluetooth.setEnabled(true);
					}
				}
				catch (Exception ex)
				{

				}
				break;

			case App.REQUEST_CONNECT_DEVICE_INSECURE:			// Insecure 방식의 접속 요청 결과를 받는다.
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						// 장치에 접속함.
						connectDevice(data, false);
					}
					else
					{
						setProgressBarIndeterminateVisibility(false);
						menuBluetooth.setEnabled(true);
					}
				}
				catch (Exception ex)
				{

				}
				break;

			case App.REQUEST_ENABLE_BT:							// Bluetooth 활성화 요청 결과를 받는다.
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						// As onStart does with Bluetooth on: reconnect to the last device and load
						// the saved zero.
						setupChat();
						String deviceId = getSharedPreferences(App.FILE_BLUETOOTH_ID, MODE_PRIVATE).getString(App.CONTENT_BLUETOOTH_ID, "00:00:00:00:00:00");
						bluetoothChatService.connect(bluetoothAdapter.getRemoteDevice(deviceId), true);
						dataSet.refData.zero = getSharedPreferences(App.FILE_ZERO_VALUE, MODE_PRIVATE).getInt(App.CONTENT_ZERO_VALUE, App.DEFAULT_ZERO);
					}
					else
					{
						CustomToast customToast = new CustomToast(this);
						customToast.show(getResources().getText(R.string.bluetooth_msg_1).toString(), 22.0f, new int[2], Toast.LENGTH_SHORT);
						// Without Bluetooth the screen cannot work, so refusing the request closes
						// it after the notice.
						finish();
					}
				}
				catch (Exception ex)
				{

				}
				break;

			case App.REQUEST_SETTING:								// 설정 화면으로부터 리턴값을 받음.
				try
				{
					if (resultCode == Activity.RESULT_OK)
					{
						// The connection handler disables menuBluetooth on connect, so accepted
						// settings start a session right away only when a device is connected.
						if (!menuBluetooth.isEnabled())
						{
							btnStart.performClick();
						}
					}
					else
					{
						// btnSetting was disabled when the settings screen opened; a cancelled
						// result turns it back on.
						btnSetting.setEnabled(true);
					}
				}
				catch (Exception ex)
				{

				}
				break;
		}
	}

	/**
	 * Enables the Mode menu 3000 ms after connecting, and only if Start is still enabled, meaning
	 * no session began in the meantime.
	 */
	private void changeModeDelay()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (btnStart.isEnabled())
				{
					menuMode.setEnabled(true);
				}
			}
		}, 3000);
	}

	/**
	 * First disables the Bluetooth and Mode menus and sends the stop frame, then after 100 ms
	 * stops the service, drops the service, adapter and handler references and finishes. With
	 * isExit false it opens TrainingMode first.
	 */
	private void clear(final boolean isExit)
	{
		// Bluetooth 설정 메뉴를 비활성화 시킨다.
		menuBluetooth.setEnabled(false);

		// 모드 메뉴를 비활성화 시킨다.
		menuMode.setEnabled(false);

		if (bluetoothChatService != null)
		{
			// 접속된 Bluetooth 장치에 정지 데이터를 전송한다.
			sendMessage(dataSet.refData.sendData(true, false));
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (bluetoothChatService != null)
				{
					bluetoothChatService.stop();
					bluetoothChatService = null;
					bluetoothAdapter = null;
				}

				if (EvaluationMode.this.handler != null)
				{
					EvaluationMode.this.handler = null;
				}

				// The Mode menu passes false to switch to TrainingMode; Exit and onDestroy pass
				// true.
				if (!isExit)
				{
					Intent intent = new Intent(EvaluationMode.this, TrainingMode.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}

				// onDestroy also calls clear, and by then the activity is already finishing, so
				// finish is skipped.
				if (!isFinishing())
				{
					EvaluationMode.this.finish();
				}
			}
		}, 100);
	}

	/**
	 * Items are fetched by position, so menu_evaluation must list Bluetooth, Zero, Mode and Exit
	 * in that order. The menu fields stay null until this runs, and clear and the click handlers
	 * use them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_evaluation, menu);

		menuBluetooth = menu.getItem(0);
		menuBluetooth.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menuZero = menu.getItem(1);
		menuZero.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menuMode = menu.getItem(2);
		menuMode.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem menuExit = menu.getItem(3);
		menuExit.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menuBluetooth:											// Bluetooth 장치 설정 Activity 시작시킨다.
			{
				menuBluetooth.setEnabled(false);
				setProgressBarIndeterminateVisibility(true);

				Intent serverIntent = new Intent(this, DeviceList.class);
				startActivityForResult(serverIntent, App.REQUEST_CONNECT_DEVICE_SECURE);

				return true;
			}

			case R.id.menuZero:
				// An animation style of -1 selects the platform default animation.
				popupWindow.setAnimationStyle(-1);
				// The vertical offset is -193 scaled by App.DENSITY; for example, a DENSITY of 2.0
				// gives -386.
				popupWindow.showAsDropDown(relativeMenu, 0, (int)(-193 * App.DENSITY));
				return true;

			case R.id.menuMode:
				clear(false);
				return true;

			case R.id.menuExit:
				clear(true);
				return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed, so the screen can be left only through the Mode or Exit menu.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Start and Stop flip the controls between two states: while running, only Stop and the Zero
	 * menu are usable; once stopped, Start, Result, Setting and Mode are usable again.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.btnStart:
					initialize(true);
					btnStart.setEnabled(false);
					btnStop.setEnabled(true);
					btnResult.setEnabled(false);
					btnSetting.setEnabled(false);
					menuMode.setEnabled(false);
					menuZero.setEnabled(true);
					break;

				case R.id.btnStop:
					initialize(false);
					btnStart.setEnabled(true);
					btnStop.setEnabled(false);
					btnResult.setEnabled(true);
					btnSetting.setEnabled(true);
					menuMode.setEnabled(true);
					menuZero.setEnabled(false);
					break;

				case R.id.btnResult:
					// The result screen picks up the recorded session through this static field,
					// not through the intent.
					App.dataSet = dataSet;

					Intent intent;
					// Mode 1 opens the palpation input screen; any other mode opens the
					// auscultation one.
					if (dataSet.refData.mode == 1)
					{
						intent = new Intent(EvaluationMode.this, InputBoxPalpation.class);
					}
					else
					{
						intent = new Intent(EvaluationMode.this, InputBoxAuscultation.class);
					}
					intent.putExtra(App.ACTIVATION_MODE, App.EVALUATION_MODE);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					break;

				case R.id.btnSetting:
					// Stays disabled until onActivityResult receives REQUEST_SETTING.
					btnSetting.setEnabled(false);

					Intent settingIntent = new Intent(EvaluationMode.this, EvaluationSetting.class);
					startActivityForResult(settingIntent, App.REQUEST_SETTING);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					break;
			}
		}
	};

	/**
	 * Intensity and volume changes are sent at once while a session runs; the scale is only stored
	 * in refData and sends no frame.
	 */
	private final CustomImageSelectButton.OnValueChangedListener onValueChangedListener = new CustomImageSelectButton.OnValueChangedListener()
	{
		@Override
		public void onValueChanged(View view, MotionEvent event, int value)
		{
			switch(view.getId())
			{
				case R.id.imgSelectBtnIntensity:
					dataSet.refData.intensity = (byte)value;
					if (!btnStart.isEnabled())
					{
						sendMessage(dataSet.refData.sendData(false, true));
					}
					break;

				case R.id.imgSelectBtnVolume:
					dataSet.refData.volume = (byte)value;
					if (!btnStart.isEnabled())
					{
						sendMessage(dataSet.refData.sendData(false, true));
					}
					break;

				case R.id.imgSelectBtnScale:
					dataSet.refData.scale = value;
					break;
			}
		}
	};

	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a closed screen
	 * in memory. It is created in onCreate with the no-argument constructor, so it handles
	 * messages on the main thread.
	 */
	private static class InnerHandler extends Handler
	{
		final WeakReference<EvaluationMode> mMainAct;

		InnerHandler(EvaluationMode mainAct)
		{
			mMainAct = new WeakReference<EvaluationMode>(mainAct);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				final EvaluationMode theMain = mMainAct.get();
				switch (msg.what)
				{
					case App.MESSAGE_STATE_CHANGE:
						switch (msg.arg1)
						{
							case BluetoothChatService.STATE_CONNECTED:					// 상대 장치에 접속됨.
								// connectedDeviceName is filled by MESSAGE_DEVICE_NAME below.
								theMain.setStatus(theMain.getString(R.string.bluetooth_state_2) + " " + theMain.connectedDeviceName);
								theMain.menuBluetooth.setEnabled(false);
								// The Mode menu is enabled only after the 3000 ms delay, while
								// Start, Setting and Scale become usable at once.
								theMain.changeModeDelay();
								theMain.btnStart.setEnabled(true);
								theMain.btnSetting.setEnabled(true);
								theMain.imgSelectBtnScale.setEnabled(true);
								theMain.setProgressBarIndeterminateVisibility(false);
								break;

							case BluetoothChatService.STATE_CONNECTING:					// 상대 장치와 접속 중임.
								theMain.setStatus(R.string.bluetooth_state_1);
								theMain.setProgressBarIndeterminateVisibility(true);
								break;

							case BluetoothChatService.STATE_LISTEN:
							case BluetoothChatService.STATE_NONE:						// 상대 장치와 접속이 끊어지거나 해제됨.
								// Losing the connection ends any running session and disables
								// every session control, then restoreBluetooth switches the
								// adapter off and on again.
								theMain.startEnable = false;
								theMain.setStatus(R.string.bluetooth_state_3);
								theMain.btnStart.setEnabled(false);
								theMain.btnStop.setEnabled(false);
								theMain.btnResult.setEnabled(false);
								theMain.btnSetting.setEnabled(false);
								theMain.imgSelectBtnScale.setEnabled(false);
								theMain.setProgressBarIndeterminateVisibility(false);
								restoreBluetooth(theMain);
								break;
						}
						break;

					case App.MESSAGE_READ:
						if (theMain.startEnable)
						{
							byte[] readBuffer = (byte[]) msg.obj;

							// Only a five-byte read whose fifth byte is STOP_BIT is treated as a sample.
							// The first four bytes go to dataSet.update. Any other read only
							// refreshes the graph below.
							if (msg.arg1 == App.DATA_LENGTH && readBuffer[4] == App.STOP_BIT)
							{
								// When setTimeLimit(8L) returns true, the session is stopped
								// through the Stop button and an information dialog opens; the
								// sample below is still recorded.
								if (theMain.timeInfo.setTimeLimit(8L))
								{
									theMain.btnStop.performClick();
									theMain.startActivity(new Intent(theMain, DialogInformation.class));
									theMain.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								}

								theMain.txtTime.setText(theMain.timeInfo.getTime());
								theMain.dataSet.update(readBuffer[0], readBuffer[1], readBuffer[2], readBuffer[3]);
								theMain.graphYAxisLeft.invalidate();
							}
						}

						// The graph redraws and the X axis follows the scroll position on every
						// read, including reads outside a session or rejected as samples.
						theMain.graph.invalidate();
						theMain.graphXAxis.setScroll(theMain.horizontalScrollView.getScrollX());								// X축 눈금 선분
						break;

					case App.MESSAGE_DEVICE_NAME:																																	// 접속된 상대 장치의 이름을 받음.
						// Stored for the subtitle that the STATE_CONNECTED case builds.
						theMain.connectedDeviceName = msg.getData().getString(App.KEY_DEVICE_NAME);
						CustomToast customToast = new CustomToast(theMain.getApplicationContext());
						customToast.show(String.format("%s %s", theMain.getString(R.string.bluetooth_state_2), theMain.connectedDeviceName), 16.0f, new int[2], Toast.LENGTH_SHORT);
						break;

					case App.MESSAGE_CONNECTION_INFO:
						// The bundle holds a string resource id, which is resolved to text here
						// before it is shown.
						new CustomToast(theMain.getApplicationContext()).show(theMain.getResources().getText(msg.getData().getInt(App.KEY_CONNECTION_INFO)).toString(), 16.0f, new int[2], Toast.LENGTH_SHORT);
						break;
				}
			}
			catch (Exception ex)
			{

			}
		}

		/**
		 * Switches the adapter off, then 3000 ms later back on, after which it re-enables the
		 * Bluetooth menu and disables the Mode menu. theMain's menu fields are checked for null
		 * before use.
		 */
		private void restoreBluetooth(final EvaluationMode theMain)
		{
			try
			{
				// Bluetooth가 설정된 상태이면 Bluetooth를 ON/OFF 시킨다.
				if (theMain.bluetoothAdapter != null)
				{
					// Kept here, as leaving the screen clears the field before the adapter is back on.
					final BluetoothAdapter bluetoothAdapter = theMain.bluetoothAdapter;
					bluetoothAdapter.disable();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							bluetoothAdapter.enable();
							if (theMain.menuBluetooth != null)
							{
								theMain.menuBluetooth.setEnabled(true);
							}
							if (theMain.menuMode != null)
							{
								theMain.menuMode.setEnabled(false);
							}
						}
					}, 3000);
				}
			}
			catch (Exception ex)
			{
				// A failure to switch the adapter is shown to the user as its exception message.
				Toast.makeText(theMain, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}
}
