/*
 * Drives the training screen over a simulated Bluetooth link. A TrainingArm object takes the
 * device's part: it reads the frames the screen writes into its settings bytes, and it feeds rows
 * of cuff, switch and pressure samples back. Every test starts with the adapter on and the arm's
 * address saved as the last device, so the screen reconnects to the arm on start. startConnected
 * holds that connect until the activity is built. Assertions cover the frames the arm receives,
 * which controls are enabled, the action-bar status, toasts, started activities and the DataSet
 * found in App.dataSet after Result.
 */
package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.com.bt.bt_ceab2.TestSupport.idleFor;
import static product.com.bt.bt_ceab2.TestSupport.latestToast;
import static product.com.bt.bt_ceab2.TestSupport.waitFor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TrainingModeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private TrainingArm arm;
    private TrainingMode activity;

    @Before
    public void setUp() throws Exception {
        arm = new TrainingArm("Training arm", "00:11:22:33:44:55");
        shadowOf(adapter).setEnabled(true);
        // commit is synchronous, so the saved address is in place before any activity is built,
        // and each start reconnects to the arm.
        context.getSharedPreferences("CEAB2_BLUETOOTH_ID", Context.MODE_PRIVATE).edit()
                .putString("BLUETOOTH_ID", arm.device.getAddress()).commit();
    }

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    /**
     * Starts the screen, which reconnects to the last device, the arm. The connect is held until
     * the screen shows, as a real link takes a moment.
     */
    private void startConnected() throws Exception {
        // This returns the same socket the screen will get for the arm's address, so blocking it
        // here holds the screen's own connect.
        BluetoothSocket socket = arm.device.createRfcommSocketToServiceRecord(BluetoothChatService.SPP_UUID);
        shadowOf(socket).blockConnect();
        activity = Robolectric.buildActivity(TrainingMode.class).setup().get();
        // The connect is released only after setup returns, so the connection completes once the
        // screen is showing.
        shadowOf(socket).unblockConnect();
        // Start becoming enabled is the sign that the connection has come up.
        waitFor("connection", () -> button(R.id.btnStart).isEnabled());
    }

    private String time() {
        return ((TextView) activity.findViewById(R.id.txtTime)).getText().toString();
    }

    @Test
    public void connectingEnablesTheSessionControls() throws Exception {
        startConnected();

        assertEquals("Connected to Training arm", activity.getActionBar().getSubtitle().toString());
        // Settings and scale become usable on connect, but Stop stays off until a session starts.
        assertTrue(button(R.id.btnSetting).isEnabled());
        assertTrue(activity.findViewById(R.id.imgSelectBtnScale).isEnabled());
        assertFalse(button(R.id.btnStop).isEnabled());
    }

    @Test
    public void sessionTurnsTheArmsSamplesIntoPeaksRatesAndEventTimes() throws Exception {
        startConnected();
        button(R.id.btnStart).performClick();

        // receive reads the next frame the screen wrote, which here should be the start frame.
        arm.receive();
        assertTrue(arm.started);
        byte[] start = arm.settings;
        assertEquals(10, start[0]);
        assertEquals(2, start[1]);
        // Java bytes are signed, so & 0xff reads values above 127 as 128 to 255.
        int systolic = start[2] & 0xff, diastolic = start[3] & 0xff;
        // Byte 4 is nonzero in the start frame and 0 in the stop frame, which is how the two
        // frames are told apart below.
        assertTrue(start[4] != 0);

        // Cuff on from the first sample, up in steps of 10 to systolic + 20, the switch pressed at
        // the peak, then down by 1 a sample (a rate of 2) to 0.
        int peak = systolic + 20;
        List<int[]> samples = new ArrayList<>();
        // The rising samples stop below the peak. With a systolic of 120 they run from 10 to 130,
        // 13 samples, so peakIndex is 13.
        for (int p = 10; p < peak; p += 10)
            samples.add(new int[] {1, 0, p});
        int peakIndex = samples.size();
        // The peak sample and every later sample have the switch pressed. For a peak of 140 this
        // adds 141 samples.
        for (int p = peak; p >= 0; p--)
            samples.add(new int[] {1, 1, p});
        // Zero samples pad the list to a multiple of ten so the clock, at ten samples a second,
        // lands on a whole second. For example, 154 samples become 160, shown as 00:00:16.
        while (samples.size() % 10 != 0)
            samples.add(new int[] {1, 1, 0});
        arm.send(samples.toArray(new int[0][]));
        String end = String.format("00:00:%02d", samples.size() / 10);
        waitFor("all samples", () -> time().equals(end));

        button(R.id.btnStop).performClick();
        arm.receive();
        assertFalse(arm.started);
        assertEquals(10, arm.settings[0]);
        // A second frame with byte 0 at 10 and byte 4 at 0 is the stop frame.
        assertEquals(0, arm.settings[4]);

        button(R.id.btnResult).performClick();
        Intent input = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputBoxAuscultation.class.getName(), input.getComponent().getClassName());
        assertEquals("TRAINING_MODE", input.getStringExtra("ACTIVATION_MODE"));

        DataSet data = App.dataSet;
        assertEquals(samples.size(), data.pressures.size());
        assertEquals(1, data.maxPressure.size());
        // The one peak holds the highest pressure and sits at the first switched sample,
        // peakIndex.
        assertEquals(peak, data.maxPressure.get(0).value);
        assertEquals(peakIndex, data.maxPressure.get(0).x);
        assertEquals(1, data.pressurizedState);
        assertEquals(1, data.maxVelocity.size());
        // Pressure falls 1 per sample, which the data records as a top rate of 2. The y of that
        // point equals the diastolic value sent in the start frame.
        assertEquals(2, data.maxVelocity.get(0).value);
        assertEquals(diastolic, data.maxVelocity.get(0).y);
        assertEquals(1, data.decompressionState);
        assertEquals(0, data.checkListTime[0]);
        // Check times count whole seconds of ten samples: with peakIndex 13, (13 + 1) / 10 = 1.
        assertEquals((peakIndex + 1) / 10, data.checkListTime[1]);
    }

    @Test
    public void theTimeLimitStopsTheSessionAndSaysSo() throws Exception {
        // The saved training values come back on start: mode 1 and a 1-minute limit.
        context.getSharedPreferences("CEAB2_TRAINING_DATA", Context.MODE_PRIVATE).edit()
                .putInt("TRAINING_DATA1", 1).putInt("TRAINING_DATA2", 1).commit();
        startConnected();
        button(R.id.btnStart).performClick();
        arm.receive();
        // Byte 1 of the start frame carries the saved mode: 1 here, against 2 with nothing saved.
        assertEquals(1, arm.settings[1]);

        // 600 samples at ten a second fill exactly the one-minute limit, with cuff and switch off
        // throughout.
        int[][] samples = new int[600][];
        for (int i = 0; i < samples.length; i++)
            samples[i] = new int[] {0, 0, 40};
        arm.send(samples);
        // Reaching the limit opens an information dialog, so a started activity is the signal to
        // stop waiting.
        waitFor("the time limit", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DialogInformation.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("00:01:00", time());
        assertTrue(button(R.id.btnStart).isEnabled());
        // When the limit ends the session, a stop frame also reaches the arm.
        arm.receive();
        assertFalse(arm.started);
    }

    @Test
    public void aFrameSplitAcrossTwoWritesArrivesWhole() throws Exception {
        startConnected();
        button(R.id.btnStart).performClick();
        // From here on the arm writes each frame in two pieces, so the screen has to join them
        // before it reads a sample.
        arm.splitFrames = true;
        int[][] samples = new int[10][];
        for (int i = 0; i < samples.length; i++)
            samples[i] = new int[] {0, 0, 123};
        arm.send(samples);
        waitFor("ten samples", () -> time().equals("00:00:01"));

        button(R.id.btnStop).performClick();
        button(R.id.btnResult).performClick();
        // Ten intact readings of 123 show that no frame was lost or misread at the split.
        assertEquals(10, App.dataSet.pressures.size());
        for (int pressure : App.dataSet.pressures)
            assertEquals(123, pressure);
    }

    @Test
    public void aLostConnectionTurnsTheControlsOff() throws Exception {
        startConnected();
        // The arm closes its socket while the link is up.
        arm.turnOff();
        waitFor("the loss", () -> "Device connection was lost".equals(latestToast()));
        waitFor("the status", () -> "Not connected".equals(activity.getActionBar().getSubtitle().toString()));
        assertFalse(button(R.id.btnStart).isEnabled());
        assertFalse(activity.findViewById(R.id.imgSelectBtnScale).isEnabled());

        // Exit before the adapter comes back on; it still does.
        shadowOf(activity).clickMenuItem(R.id.menuExit);
        idleFor(3000);
        assertTrue(activity.isFinishing());
        assertTrue(adapter.isEnabled());
    }

    private void tap(int id, float x, float y) {
        TestSupport.tap(activity.findViewById(id), x, y);
    }

    @Test
    public void intensityAndVolumeGoToTheArmWhileRunningAndScaleStaysLocal() throws Exception {
        startConnected();
        button(R.id.btnStart).performClick();
        arm.receive();
        // The frames are counted after the start frame, so the check below can show that a scale
        // change sends nothing.
        int frames = arm.received.size();

        tap(R.id.imgSelectBtnIntensity, 10, 30);
        arm.receive();
        // A change during a session sends a new settings frame: byte 0 becomes 20, and byte 6
        // holds the intensity, 1 for this tap at x 10.
        assertEquals(20, arm.settings[0]);
        assertEquals(1, arm.settings[6]);

        // The volume's five spots lie on an arc (App.clickableAreas); the last is at (160, 60).
        tap(R.id.imgSelectBtnVolume, 160, 60);
        arm.receive();
        // Byte 7 carries the volume, 5 for the last spot on the arc.
        assertEquals(5, arm.settings[7]);

        tap(R.id.imgSelectBtnScale, 190, 30);
        arm.receive();
        // Only the intensity and volume frames were added. The scale tap at x 190 changed the
        // local value to 5 without writing to the arm.
        assertEquals(frames + 2, arm.received.size());
        assertEquals(5, ((CustomImageSelectButton) activity.findViewById(R.id.imgSelectBtnScale)).getValue());
    }

    @Test
    public void aFailedConnectSaysSoAndLeavesTheControlsOff() throws Exception {
        // The arm is turned off before the screen starts, so the reconnect to the saved address
        // fails.
        arm.turnOff();
        activity = Robolectric.buildActivity(TrainingMode.class).setup().get();
        waitFor("the failure", () -> "Unable to connect to the device".equals(latestToast()));
        waitFor("the status", () -> "Not connected".equals(activity.getActionBar().getSubtitle().toString()));

        assertFalse(button(R.id.btnStart).isEnabled());
        assertFalse(button(R.id.btnSetting).isEnabled());
        // The adapter is cycled: off now, on again 3 s later.
        assertFalse(adapter.isEnabled());
        idleFor(3000);
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void onAFirstLaunchBluetoothIsAskedForThenTheChosenDeviceConnects() throws Exception {
        // No arm saved yet.
        context.getSharedPreferences("CEAB2_BLUETOOTH_ID", Context.MODE_PRIVATE).edit().clear().commit();
        // With Bluetooth off, the screen asks for it before it tries to connect.
        shadowOf(adapter).setEnabled(false);
        // This saved ZERO value should come back in byte 8 of the start frame at the end.
        context.getSharedPreferences("CEAB2_ZERO", Context.MODE_PRIVATE).edit().putInt("ZERO", 15).commit();
        // Once paired, the arm is the first entry the device list shows before any scan.
        arm.pair();
        activity = Robolectric.buildActivity(TrainingMode.class).setup().get();
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        // Returning RESULT_OK with the adapter now on lets the screen go on to connect.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        // The default address is tried first; no device answers there, and the adapter is cycled.
        waitFor("the failure", () -> "Unable to connect to the device".equals(latestToast()));
        assertEquals("Not connected", activity.getActionBar().getSubtitle().toString());
        idleFor(3000);
        // After the 3 s adapter cycle, the Bluetooth menu item is enabled. The field is private,
        // so it is read by reflection.
        assertTrue(ReflectionHelpers.<MenuItem>getField(activity, "menuBluetooth").isEnabled());

        shadowOf(activity).clickMenuItem(R.id.menuBluetooth);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        DeviceList deviceList = Robolectric.buildActivity(DeviceList.class, pick).setup().get();
        ListView list = (ListView) deviceList.findViewById(R.id.listDevices);
        assertEquals("Training arm\n00:11:22:33:44:55", list.getAdapter().getItem(0));

        TrainingArm other = new TrainingArm("Training arm 2", "00:11:22:33:44:66");
        deviceList.findViewById(R.id.btnScan).performClick();
        assertTrue(adapter.isDiscovering());
        // The second arm is announced to the list while discovery runs, and 10 ms of looper time
        // delivers it.
        other.advertise(deviceList);
        idleFor(10);
        assertEquals(2, list.getAdapter().getCount());
        // Choosing the new arm finishes the list with its address in DEVICE_ADDRESS.
        shadowOf(list).performItemClick(1);

        assertTrue(deviceList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deviceList).getResultCode());
        Intent chosen = shadowOf(deviceList).getResultIntent();
        assertEquals("00:11:22:33:44:66", chosen.getStringExtra("DEVICE_ADDRESS"));

        // Once fed back, the chosen address is connected and then saved as the last device.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, chosen);
        waitFor("connection", () -> button(R.id.btnStart).isEnabled());
        assertEquals("Connected to Training arm 2", activity.getActionBar().getSubtitle().toString());
        assertEquals("00:11:22:33:44:66", context.getSharedPreferences("CEAB2_BLUETOOTH_ID", Context.MODE_PRIVATE)
                .getString("BLUETOOTH_ID", null));
        button(R.id.btnStart).performClick();
        other.receive();
        // The start frame to the new arm carries the saved ZERO value in byte 8.
        assertEquals(15, other.settings[8]);
    }

    @Test
    public void leavingTheDeviceListCancels() {
        DeviceList deviceList = Robolectric.buildActivity(DeviceList.class).setup().get();
        // Back without a choice sets RESULT_CANCELED.
        deviceList.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(deviceList).getResultCode());
    }

    @Test
    public void theAlarmSoundsOnOverPressureOnlyWhileOn() throws Exception {
        startConnected();
        // The first click on the alarm item turns the alarm on.
        shadowOf(activity).clickMenuItem(R.id.menuAlarm);
        button(R.id.btnStart).performClick();
        arm.receive();
        // The test pressure is 31 above the systolic byte of the start frame, so a systolic of 120
        // gives 151.
        int over = (arm.settings[2] & 0xff) + 31;

        // One high sample and one zero sample are sent, and the high one should play the alarm
        // sound.
        arm.send(new int[] {0, 0, over}, new int[] {0, 0, 0});
        waitFor("the alarm", () -> shadowOf(soundPool()).wasResourcePlayed(R.raw.alarm_pressurized));

        shadowOf(activity).clickMenuItem(R.id.menuAlarm);
        // Earlier plays are cleared, so only plays after the alarm is switched off count.
        shadowOf(soundPool()).clearPlayed();
        // Eight more high samples bring the session to ten, so the clock reaching 00:00:01 proves
        // they were all handled while the alarm was off.
        int[][] more = new int[8][];
        for (int i = 0; i < more.length; i++)
            more[i] = new int[] {0, 0, over};
        arm.send(more);
        waitFor("ten samples", () -> time().equals("00:00:01"));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.alarm_pressurized));
    }

    private android.media.SoundPool soundPool() {
        try {
            // The sound pool lives in the activity's private DataSet, so both private fields are
            // read by reflection to reach its shadow.
            java.lang.reflect.Field dataSet = TrainingMode.class.getDeclaredField("dataSet");
            dataSet.setAccessible(true);
            java.lang.reflect.Field pool = DataSet.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            return (android.media.SoundPool) pool.get(dataSet.get(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSettingPopupChangesTheTimeLimitWhichIsSavedOnPause() throws Exception {
        startConnected();
        button(R.id.btnSetting).performClick();
        // The settings popup is not among the activity's views, so it is found as the
        // application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        LinearLayout timeLimit = (LinearLayout) popup.getContentView().findViewById(R.id.numberPickerTimeLimit);
        // The third child of the time-limit picker is clicked, which brings the limit to the 6
        // checked below.
        timeLimit.getChildAt(2).performClick();
        popup.getContentView().findViewById(R.id.btnOk).performClick();
        assertFalse(popup.isShowing());

        // The limit is written on pause, under TRAINING_DATA2.
        activity.onPause();
        assertEquals(6, context.getSharedPreferences("CEAB2_TRAINING_DATA", Context.MODE_PRIVATE).getInt("TRAINING_DATA2", 0));
    }

    @Test
    public void theModeMenuSendsTheStopFrameThenOpensEvaluation() throws Exception {
        startConnected();
        // Back is consumed: onKeyDown returns true and the screen stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        idleFor(3000);
        shadowOf(activity).clickMenuItem(R.id.menuMode);
        arm.receive();
        // The mode switch first sends the stop frame to the arm.
        assertEquals(10, arm.settings[0]);
        assertEquals(0, arm.settings[4]);

        // Within 100 ms of looper time, the evaluation screen starts and this screen finishes.
        idleFor(100);
        assertEquals(EvaluationMode.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
