/*
 * Drives EvaluationMode under Robolectric against a TrainingArm peer whose address is saved as the
 * last device, so the screen connects to it on its own. Tests push pressure frames with arm.send
 * and, after arm.receive, read what the screen wrote through arm.started, arm.settings and
 * arm.received. They cover starting a session with the saved case, zero calibration and its
 * limits, the settings round trip, reconnecting after Bluetooth is turned on at the screen's
 * request, and exiting after a lost link.
 */
package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EvaluationModeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TrainingArm arm;
    private ActivityController<EvaluationMode> controller;
    private EvaluationMode activity;

    @Before
    public void setUp() throws Exception {
        arm = new TrainingArm("Training arm", "00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The saved address is the arm's, which is what makes the screen reconnect to it;
        // EVALUATION_DATA4 and EVALUATION_DATA5 hold the case of 130 over 85 that the first test
        // expects to be sent.
        context.getSharedPreferences("CEAB2_BLUETOOTH_ID", Context.MODE_PRIVATE).edit()
                .putString("BLUETOOTH_ID", arm.device.getAddress()).commit();
        context.getSharedPreferences("CEAB2_EVALUATION_DATA", Context.MODE_PRIVATE).edit()
                .putInt("EVALUATION_DATA4", 130).putInt("EVALUATION_DATA5", 85).commit();
    }

    /** Starts the screen, which reconnects to the last device, the arm. */
    private void startConnected() throws Exception {
        BluetoothSocket socket = arm.device.createRfcommSocketToServiceRecord(BluetoothChatService.SPP_UUID);
        // The connect is held until setup() has returned, so the link completes only once the
        // screen exists; btnStart becoming enabled then serves as the sign of connection.
        shadowOf(socket).blockConnect();
        controller = Robolectric.buildActivity(EvaluationMode.class).setup();
        activity = controller.get();
        shadowOf(socket).unblockConnect();
        waitFor("connection", () -> activity.findViewById(R.id.btnStart).isEnabled());
    }

    /**
     * Every frame carries the same pressure in its third sample; the wait ends when txtTime
     * changes, showing the screen has handled the new frames.
     */
    private void sendAndWait(int pressure, int frames) throws Exception {
        String before = ((TextView) activity.findViewById(R.id.txtTime)).getText().toString();
        int[][] samples = new int[frames][];
        for (int i = 0; i < frames; i++)
            samples[i] = new int[] {0, 0, pressure};
        arm.send(samples);
        waitFor("samples", () -> !((TextView) activity.findViewById(R.id.txtTime)).getText().toString().equals(before));
    }

    private PopupWindow zeroPopup() {
        shadowOf(activity).clickMenuItem(R.id.menuZero);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void startSendsTheSavedEvaluationCase() throws Exception {
        startConnected();
        activity.findViewById(R.id.btnStart).performClick();
        arm.receive();
        assertTrue(arm.started);
        // The masks are needed because the settings are signed bytes: 130 stored in a byte reads
        // back as -126 without & 0xff.
        assertEquals(130, arm.settings[2] & 0xff);
        assertEquals(85, arm.settings[3] & 0xff);
        // 12 is the zero sent when nothing has been calibrated; Reset later returns to it.
        assertEquals(12, arm.settings[8]);
    }

    @Test
    public void zeroCalibrationShiftsTheZeroSoTheLastReadingIs100() throws Exception {
        startConnected();
        // With no reading yet there is nothing to shift.
        PopupWindow first = zeroPopup();
        // With no reading, OK leaves the popup open and sends nothing; Cancel then closes it.
        first.getContentView().findViewById(R.id.btnOk).performClick();
        assertTrue(first.isShowing());
        first.getContentView().findViewById(R.id.btnCancel).performClick();

        activity.findViewById(R.id.btnStart).performClick();
        sendAndWait(95, 10);

        zeroPopup().getContentView().findViewById(R.id.btnOk).performClick();
        arm.receive();
        // A last reading of 95 needs a shift of 100 − 95 = 5, so the zero moves from 12 to 17.
        assertEquals(20, arm.settings[0]);
        assertEquals(17, arm.settings[8]);

        // From a zero of 17, a reading of 80 would need a shift of 20: too large.
        sendAndWait(80, 10);
        PopupWindow popup = zeroPopup();
        // The frame count is taken before OK so the refused shift can be shown to write nothing to
        // the arm.
        int frames = arm.received.size();
        popup.getContentView().findViewById(R.id.btnOk).performClick();
        assertEquals("The zero shift is too large.", latestToast());
        assertTrue(popup.isShowing());
        arm.receive();
        assertEquals(frames, arm.received.size());

        popup.getContentView().findViewById(R.id.btnReset).performClick();
        arm.receive();
        assertEquals(12, arm.settings[8]);

        zeroPopup().getContentView().findViewById(R.id.btnCancel).performClick();
        // Pausing stores the current zero under CEAB2_ZERO, here the 12 restored by Reset.
        controller.pause();
        assertEquals(12, context.getSharedPreferences("CEAB2_ZERO", Context.MODE_PRIVATE).getInt("ZERO", -1));
    }

    @Test
    public void savedSettingsStartTheSessionByThemselves() throws Exception {
        startConnected();
        activity.findViewById(R.id.btnSetting).performClick();
        // The settings button stays disabled while EvaluationSetting is open; a RESULT_OK from it
        // starts the session without a Start press.
        assertFalse(activity.findViewById(R.id.btnSetting).isEnabled());
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationSetting.class.getName(), setting.getComponent().getClassName());

        shadowOf(activity).receiveResult(setting, Activity.RESULT_OK, new Intent());
        assertFalse(activity.findViewById(R.id.btnStart).isEnabled());
        assertTrue(activity.findViewById(R.id.btnStop).isEnabled());
        arm.receive();
        assertTrue(arm.started);
    }

    @Test
    public void bluetoothTurnedOnAtTheRequestReconnectsWithTheSavedZero() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off at launch the screen asks for ACTION_REQUEST_ENABLE; once that is
        // answered with RESULT_OK it connects and sends the saved zero of 15, which pausing keeps
        // unchanged.
        shadowOf(adapter).setEnabled(false);
        context.getSharedPreferences("CEAB2_ZERO", Context.MODE_PRIVATE).edit().putInt("ZERO", 15).commit();
        controller = Robolectric.buildActivity(EvaluationMode.class).setup();
        activity = controller.get();
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);

        waitFor("connection", () -> activity.findViewById(R.id.btnStart).isEnabled());
        activity.findViewById(R.id.btnStart).performClick();
        arm.receive();
        assertEquals(15, arm.settings[8]);
        controller.pause();
        assertEquals(15, context.getSharedPreferences("CEAB2_ZERO", Context.MODE_PRIVATE).getInt("ZERO", -1));
    }

    @Test
    public void exitSoonAfterALostConnectionStillTurnsBluetoothBackOn() throws Exception {
        startConnected();
        // Turning the arm off leaves the adapter disabled; after Exit and 3000 ms of idling, the
        // screen must be finishing with Bluetooth enabled again.
        arm.turnOff();
        waitFor("the loss", () -> !BluetoothAdapter.getDefaultAdapter().isEnabled());
        shadowOf(activity).clickMenuItem(R.id.menuExit);
        idleFor(3000);
        assertTrue(activity.isFinishing());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
