package product.com.bt.bt_ceab2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the Bluetooth devices around the host, a Robolectric shadow of BluetoothDevice
 * registered for every run in robolectric.properties. Robolectric alone hands every device one
 * shared socket, so a connect to any address succeeds. Here an RFCOMM connection reaches a
 * TrainingArm only at its own address; at an address with no arm the socket is closed and its
 * connect fails, as where no device answers. A TrainingArm that is off closes its own socket.
 */
@Implements(BluetoothDevice.class)
public class HostBluetoothDevice extends ShadowBluetoothDevice {
    private static final Map<String, BluetoothSocket> arms = new HashMap<>();
    /** The application of the run the arms belong to: a new run starts with none. */
    private static Application run;

    @RealObject
    private BluetoothDevice device;

    /** From now on a connect to this address reaches the arm's socket. */
    static synchronized void attach(String address, BluetoothSocket socket) {
        arms().put(address, socket);
    }

    private static Map<String, BluetoothSocket> arms() {
        if (run != RuntimeEnvironment.getApplication()) {
            run = RuntimeEnvironment.getApplication();
            arms.clear();
        }
        return arms;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        synchronized (HostBluetoothDevice.class) {
            BluetoothSocket socket = arms().get(device.getAddress());
            if (socket != null)
                return socket;
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        shadowOf(socket).setConnectException(new IOException("no device answers at " + device.getAddress()));
        socket.close();
        return socket;
    }
}
