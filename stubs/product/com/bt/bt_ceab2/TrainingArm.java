package product.com.bt.bt_ceab2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the training arm, a Bluetooth device that is not rebuilt here. Inside the
 * Robolectric host it is a device with a name and an address that can be paired or found by a
 * scan, and it takes the app's RFCOMM connection at its address (HostBluetoothDevice) through
 * Robolectric's shadow socket. It reads the app's 10-byte frames (header 10 starts, or stops when
 * it carries pulse 0; header 20 changes settings; last byte 33) and keeps the last one; while
 * started it sends one 5-byte frame [cuff, switch, pressure / 100, pressure % 100, App.STOP_BIT]
 * for each sample it is handed, and nothing else. Turned off, a connect to it fails.
 */
public class TrainingArm {
    public final BluetoothDevice device;
    /** Every frame the app sent, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** The last frame the app sent: its settings. */
    public byte[] settings = null;
    public boolean started = false;
    /** Writes each frame in two parts, the second once the app has read the first. */
    public boolean splitFrames = false;

    private BluetoothSocket socket;

    public TrainingArm(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        turnOn();
    }

    /** Ready for a new connection, on a new socket that the host hands out at this address alone. */
    public void turnOn() {
        socket = Shadow.newInstanceOf(BluetoothSocket.class);
        HostBluetoothDevice.attach(device.getAddress(), socket);
    }

    /** A connect now fails, and an open connection ends. */
    public void turnOff() throws IOException {
        shadowOf(socket).setConnectException(new IOException("the training arm is off"));
        socket.close();
        shadowOf(socket).getInputStreamFeeder().close();
    }

    public void pair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** Answers a scan, as Android reports a found device. */
    public void advertise(Context context) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Reads what the app has written so far. */
    public void receive() throws IOException {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        while (in.available() >= 10) {
            byte[] frame = new byte[10];
            for (int n = 0; n < 10; )
                n += in.read(frame, n, 10 - n);
            if (frame[9] != 33)
                continue;
            received.add(frame);
            settings = frame;
            if (frame[0] == 10)
                started = frame[4] != 0;
        }
    }

    /** Sends one frame for each sample {cuff, switch, pressure} while started. */
    public void send(int[]... samples) throws IOException {
        receive();
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        for (int[] sample : samples) {
            if (!started)
                return;
            byte[] frame = {(byte) sample[0], (byte) sample[1], (byte) (sample[2] / 100), (byte) (sample[2] % 100), App.STOP_BIT};
            int first = splitFrames ? 2 : frame.length;
            out.write(frame, 0, first);
            out.flush();
            for (long end = System.currentTimeMillis() + 2000; splitFrames && socket.getInputStream().available() > 0
                    && System.currentTimeMillis() < end; )
                Thread.yield();
            out.write(frame, first, frame.length - first);
            out.flush();
        }
    }

}
