package product.com.bt.bt_ceab2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM link to the training arm. It listens, connects and reads on its own threads and reports
 * to the handler with App's MESSAGE_* codes; each MESSAGE_READ carries one whole frame of
 * App.DATA_LENGTH bytes ending in App.STOP_BIT.
 */
class BluetoothChatService {
	/** The serial port profile, which the arm offers. */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// States as the handlers read them in arg1.
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private int state = STATE_NONE;

	private AcceptThread acceptThread = null;
	private ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;

	public BluetoothChatService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	public synchronized int getState() {
		return this.state;
	}

	private synchronized void setState(int state) {
		this.state = state;
		this.handler.obtainMessage(App.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Drops any connection and waits for the arm to connect in.
	 */
	public synchronized void start() {
		cancelThreads();

		if(this.acceptThread == null) {
			this.acceptThread = new AcceptThread();
			this.acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelThreads();

		this.connectThread = new ConnectThread(device, secure);
		this.connectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelThreads();
		stopListening();

		this.connectedThread = new ConnectedThread(socket);
		this.connectedThread.start();

		Message msg = this.handler.obtainMessage(App.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(App.KEY_DEVICE_NAME, device.getName());
		msg.setData(bundle);
		this.handler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		stopListening();
		setState(STATE_NONE);
	}

	/**
	 * Writes only while connected; other states drop the bytes.
	 */
	public void write(byte[] out) {
		ConnectedThread thread;
		synchronized(this) {
			if(this.state != STATE_CONNECTED)
				return;
			thread = this.connectedThread;
		}
		thread.write(out);
	}

	private void cancelThreads() {
		if(this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if(this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
	}

	private void stopListening() {
		if(this.acceptThread != null) {
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
	}

	private void connectionInfo(int resId) {
		Message msg = this.handler.obtainMessage(App.MESSAGE_CONNECTION_INFO);
		Bundle bundle = new Bundle();
		bundle.putInt(App.KEY_CONNECTION_INFO, resId);
		msg.setData(bundle);
		this.handler.sendMessage(msg);

		// Back to listening, which the handlers treat as not connected.
		start();
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket serverSocket = null;

		AcceptThread() {
			try {
				this.serverSocket = adapter.listenUsingRfcommWithServiceRecord("BluetoothChatService", SPP_UUID);
			}
			catch(IOException e) {
			}
		}

		@Override
		public void run() {
			while(this.serverSocket != null) {
				BluetoothSocket socket;
				try {
					socket = this.serverSocket.accept();
				}
				catch(IOException e) {
					break;
				}

				synchronized(BluetoothChatService.this) {
					if(state == STATE_LISTEN || state == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
					}
					else {
						close(socket);
					}
				}
			}
		}

		void cancel() {
			try {
				if(this.serverSocket != null)
					this.serverSocket.close();
			}
			catch(IOException e) {
			}
			this.serverSocket = null;
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket = null;

		ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			try {
				this.socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			}
			catch(IOException e) {
			}
		}

		@Override
		public void run() {
			adapter.cancelDiscovery();
			try {
				this.socket.connect();
			}
			catch(Exception e) {
				close(this.socket);
				// A cancelled attempt stays silent.
				synchronized(BluetoothChatService.this) {
					if(connectThread != this)
						return;
				}
				connectionInfo(R.string.bluetooth_msg_2);
				return;
			}

			synchronized(BluetoothChatService.this) {
				connectThread = null;
			}
			connected(this.socket, this.device);
		}

		void cancel() {
			close(this.socket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream in = null;
		private OutputStream out = null;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				this.in = socket.getInputStream();
				this.out = socket.getOutputStream();
			}
			catch(IOException e) {
			}
		}

		/**
		 * Gathers the stream into frames: a full window whose last byte is STOP_BIT is handed on,
		 * any other full window drops its first byte so the next frame lines up again.
		 */
		@Override
		public void run() {
			byte[] buffer = new byte[256];
			byte[] frame = new byte[App.DATA_LENGTH];
			int length = 0;

			while(true) {
				int count;
				try {
					count = this.in.read(buffer);
				}
				catch(IOException e) {
					count = -1;
				}

				// A read error or the end of the stream: the link is lost, unless it was closed here.
				if(count < 0) {
					synchronized(BluetoothChatService.this) {
						if(connectedThread != this)
							break;
					}
					connectionInfo(R.string.bluetooth_msg_3);
					break;
				}

				for(int i = 0; i < count; i++) {
					frame[length++] = buffer[i];
					if(length < App.DATA_LENGTH)
						continue;

					if(frame[App.DATA_LENGTH - 1] == App.STOP_BIT) {
						handler.obtainMessage(App.MESSAGE_READ, App.DATA_LENGTH, -1, frame.clone()).sendToTarget();
						length = 0;
					}
					else {
						System.arraycopy(frame, 1, frame, 0, App.DATA_LENGTH - 1);
						length--;
					}
				}
			}
		}

		void write(byte[] data) {
			try {
				this.out.write(data);
				this.out.flush();
				handler.obtainMessage(App.MESSAGE_WRITE, -1, -1, data.clone()).sendToTarget();
			}
			catch(IOException e) {
			}
		}

		void cancel() {
			close(this.socket);
		}
	}

	private static void close(BluetoothSocket socket) {
		try {
			if(socket != null)
				socket.close();
		}
		catch(IOException e) {
		}
	}
}
