/*
 * Keeps one TCP socket to a server, logs on over it, keeps it alive with heartbeats and passes
 * received bytes to subclasses through onReceive. connect() runs connectTask on a new thread, and
 * its result reaches the main-looper handler as message 0. The handler then logs on, tries again,
 * or calls onConnected once maxConnectRetry attempts have failed. A successful connect starts
 * receiveTask, which reads until the stream ends and calls reset() on a read error of the current
 * socket. sendData writes on a fresh thread per call, and heartbeatTask drives reconnects and
 * logons from connectState, logonState and waitingAnswer, while reset() clears both states, the
 * retry count and the socket.
 */
package app.net.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.executor.TaskExecutor;
import app.net.protocol.ByteUtils;
import app.protocol.AppLogonProtocol;
import app.protocol.HeartbeatProtocol;
import app.wan.WanConnection;
import vendor.sdk.client.intercom.data.UserModel;
import vendor.sdk.client.intercom.log.Logger;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 处理Socket连接的基类
 */
public abstract class BaseConnection {

	/**
	 * Created in the constructor; once a second it resends and then empties pendingData.
	 */
	public Timer timer;

	/**
	 * Static, so every connection shares one host and the last constructed one sets it;
	 * connectTask will not open a socket while it is empty.
	 */
	public static String serverHost;
	public int serverPort = 0;// 服务器端口

	/** 总共要重连多少次。 */
	public int maxConnectRetry = 3;
	/**
	 * Counts connect attempts that had to open a socket; only reset() sets it back to 0, so a
	 * successful connect leaves it as it is.
	 */
	public int connectRetryCount = 0;

	// 心跳周期 (单位： 秒)
	public int heartbeatInterval = 30;
	/**
	 * Time of the last heartbeat send in milliseconds; starting at -1 lets the first half-interval
	 * check in heartbeatTask pass.
	 */
	public long lastSendTime = -1;
	/**
	 * Set true by setLogonState(LoggedOn) and cleared when a heartbeat is sent; if it is still
	 * false when the next heartbeat is due, heartbeatTask resets and reconnects.
	 */
	public boolean waitingAnswer = false;

	/** 连接状态: 无连接 正在连接 已经连接 */
	public enum ConnectState {
		None, Connecting, Connected
	}

	public ConnectState connectState = ConnectState.None;
	
	public String tag = "BaseConnect";
	
	/**
	 * 连接服务器
	 */
	public final void connect() {
		Logger.debug(tag, "connect");
		// Only one connect runs at a time; a call made while connectTask is running is dropped,
		// not queued.
		if (connectTask.isRunning()) {
			Logger.error(tag, "rConnect is running, ignore.");
			return;
		}

		new Thread(connectTask).start();
	}

	/** 连接线程 */
	interface ConnectTask extends Runnable {
		void stop();

		boolean isRunning();
	}

	public ConnectTask connectTask = new ConnectTask() {

		private boolean running = false;

		@Override
		public boolean isRunning() {
			Logger.debug(tag, "rConnect isRunning = " + running);
			return running;
		}

		@Override
		public void run() {
			Logger.debug(tag, "rConnect run start.");
			if (running) {
				Logger.error(tag, "rConnect is running, ignore.");
				return;
			}
			running = true;
			// 检查当前是否有连接, 如果有, 不执行连接.
			boolean isAvailable = false;
			// Probing with one urgent byte tells a live socket from a dead one; on success the
			// retry count is left alone and no message is posted, so no logon starts from this
			// path.
			if (mSocket != null && mSocket.isConnected()) {
				try {
					mSocket.sendUrgentData(0xFF);
					isAvailable = true;
				} catch (Exception e) {
					Logger.warn(tag, "mSocket.sendUrgentData exception");
					e.printStackTrace();
				}
			}
			Logger.info(tag, "isAvailable = " + isAvailable);
			if (isAvailable) {
				Logger.info(tag, "already connected.");
				connectState = ConnectState.Connected;
			} else {
				Logger.debug(tag, "****** connect ****** start.");
				connectState = ConnectState.Connecting;
				// Counted before the host check, so an attempt with an empty host also uses up a
				// retry.
				connectRetryCount++;
				Logger.info(tag, "connect retry count "
						+ connectRetryCount);
				// 检查服务器IP
				if (TextUtils.isEmpty(BaseConnection.serverHost)) {
					Logger.warn(tag, "server host is empty, can't conenct.");
					// Message 1 only logs, so no retry follows from an empty host.
					handler.sendEmptyMessage(1);
				} else {
					// Connect to server
					try {
						// Closes a failed or previous socket before it is replaced.
						stop();
						mSocket = new Socket();
						mSocket.setKeepAlive(true);
						Logger.info(tag, "serverHost "
								+ serverHost + ", serverPort " + serverPort);
						// Waits at most 5000 ms; a failure is logged and leaves an unconnected
						// socket, which the isConnected check below turns into state None.
						mSocket.connect(new InetSocketAddress(serverHost,
								serverPort), 5000);
						Logger.verbose(tag, "remote addr "
								+ mSocket.getInetAddress() + " port "
								+ mSocket.getPort() + ", local port "
								+ mSocket.getLocalPort());
					} catch (Exception e) {
						Logger.warn(tag, "socket connect exception:"
								+ e.getMessage());
						e.printStackTrace();
					}

					if (mSocket != null && mSocket.isConnected()) {
						Logger.info(tag, "socket connect succeeded.");
						connectState = ConnectState.Connected;
						// start dealWith task
						synchronized (BaseConnection.this) {
							if (!receiving) {
								TaskExecutor.getInstance().execute(receiveTask);
							}
						}
						try {
							// sendData writes to this stream; if it cannot be obtained, the first
							// send finds it null and resets the connection.
							mOutputStream = mSocket.getOutputStream();
						} catch (Exception e) {
							Logger.warn(tag, "mSocket.getOutputStream() exception");
							e.printStackTrace();
						}
					} else {
						Logger.error(tag, "socket connect failed.");
						connectState = ConnectState.None;
					}
					// Posted for success and failure alike; the handler chooses between logon,
					// retry and onConnected.
					handler.sendEmptyMessage(0);
				}

				Logger.debug(tag, "****** connect ****** end.");
			}
			running = false;
			Logger.debug(tag, "rConnect run end.");
		}

		@Override
		public void stop() {
			Logger.debug(tag, "rConnect stop");
			if (mSocket != null && !mSocket.isClosed()) {
				try {
					mSocket.close();
				} catch (Exception e) {
					Logger.warn(tag, "mSocket.close() exception");
					e.printStackTrace();
				}
				mSocket = null;
			}
			synchronized (BaseConnection.this) {
				// The closed socket's reader ends; the next connect starts one for the new socket.
				receiving = false;
			}
		}
	};

	/**
	 * 登录状态: 无登录/ 已登录 正在登录
	 */
	public enum LogonState {
		None, LoggingOn, LoggedOn
	}

	public LogonState logonState = LogonState.None;

	/**
	 * 请求登录
	 */
	public final void logon() {
		Logger.debug(tag, "logon");
		// 尚未连接服务器..
		if (connectState != ConnectState.Connected) {
			Logger.warn(tag, "socket not connected yet.");
			connect();
			return;
		}
		// 登录状态为 未登录..
		if (LogonState.None == logonState) {
			// logon assumes the concrete class is WanConnection; for any other subclass the cast
			// throws ClassCastException.
			WanConnection wan = (WanConnection) this;
			Logger.debug(tag, "sendLogonData");
			// 登录名: 20 字节, 逆序写入, 前面补 0xFF
			AppLogonProtocol nameProtocol = AppLogonProtocol.getInstance();
			ByteBuffer nameBuffer = ByteBuffer.allocate(20);
			try {
				String logonName = UserModel.loadUser().getLogonName();
				if (!TextUtils.isEmpty(logonName)) {
					// ISO-8859-1 gives one byte per character; characters outside it become '?'.
					byte[] nameBytes = logonName.getBytes("ISO-8859-1");
					// Worked example: "abc" gives padding 17, so bytes 0 to 16 are 0xFF and i =
					// 17, 18, 19 take nameBytes[2], [1], [0], ending in "cba". A name longer than
					// 20 bytes makes padding negative, so only its first 20 bytes are written,
					// reversed.
					int padding = 20 - nameBytes.length;
					for (int i = 0; i < 20; i++) {
						nameBuffer.put(i < padding ? (byte) -1
								: nameBytes[nameBytes.length - 1 + padding - i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			nameProtocol.appUser = nameBuffer.array();
			// 登录密钥: 32 字节, 逆序写入; a shorter key is preceded by zero bytes, as the name is by 0xFF.
			AppLogonProtocol keyProtocol = AppLogonProtocol.getInstance();
			ByteBuffer keyBuffer = ByteBuffer.allocate(32);
			try {
				String logonKey = UserModel.loadUser().getLogonKey();
				if (!TextUtils.isEmpty(logonKey)) {
					byte[] keyBytes = logonKey.getBytes("ISO-8859-1");
					int padding = 32 - keyBytes.length;
					for (int i = 0; i < 32; i++) {
						if (i >= padding) {
							// The absolute put leaves indexes below padding at zero; "k1" gives
							// padding 30, so index 30 holds '1' and index 31 holds 'k'.
							keyBuffer.put(i, keyBytes[keyBytes.length - 1 + padding - i]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			keyProtocol.appPassword = keyBuffer.array();
			byte[] userIdBytes = ByteUtils.buildDeviceHeader("0001",
					UserModel.loadUser().getUserId());
			byte[] sessionId = ByteUtils.buildDeviceHeader("0000", 0L);
			byte[] logonData = AppLogonProtocol.getInstance().buildRequest(userIdBytes, sessionId);
			// The state moves to LoggingOn before the send, so heartbeats skip this connection
			// until the state changes; message 3 reaches the WanConnection's connectHandler 3000
			// ms later.
			wan.setLogonState(LogonState.LoggingOn);
			wan.connectHandler.sendEmptyMessageDelayed(3, 3000L);
			wan.sendData(logonData);
		} else {
			Logger.error(tag, "logon state is " + logonState
					+ ", ignore.");
		}
	}
	
	
	public void setLogonState(LogonState lState) {
		logonState = lState;
		// Entering LoggedOn sets waitingAnswer so the next due heartbeat is sent; any other state
		// clears it.
		waitingAnswer = (logonState == LogonState.LoggedOn);
		if (waitingAnswer) {
			System.currentTimeMillis();
		}
	}

	/**
	 * 未连接且重连次数已用完时回调.
	 */
	public abstract void onConnected();
	
	
	// 待重发的数据
	public Set<byte[]> pendingData = new HashSet<byte[]>();

	public BaseConnection(String host, int port, String bucket,
			String key) {
		// Overwrites the static host for every instance.
		serverHost = host;
		serverPort = port;
		
		byte[] userIdBytes = ByteUtils.buildDeviceHeader("0001",
				UserModel.loadUser().getUserId());
		byte[] sessionId = ByteUtils.buildDeviceHeader("0000",
				0L);
		// Built once from the user id loaded at construction; heartbeatTask sends this same array
		// every time.
		heartBeatData = HeartbeatProtocol.getInstance().buildRequest(userIdBytes, sessionId);
		
		timer = new Timer();
		Logger.info(tag, "timer start");
		// Runs on the Timer's own thread, first after 1000 ms and then every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Arrays hash by identity, so the set drops only the same array added twice, not
				// equal contents. Sending goes through sendData, so in state None (which also
				// starts a connect) or Connecting the data is dropped, not queued again.
				for (byte[] hexBytes : pendingData) {
					Logger.info(tag, "resend data:" + new String(hexBytes));
					sendData(hexBytes);
				}
				pendingData.clear();
			}
		}, 1000, 1000);
		
	}
	
	public abstract void onReceive(byte[] s);

	public byte heartBeatData[];

	/**
	 * 发送心跳
	 */
	public Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {
			Logger.debug(tag, "runHeartbeat");
			byte[] data = heartBeatData;
			Logger.debug(tag, "sendHeartbeat");
			ConnectState state = connectState;
			if (state != ConnectState.None) {
				if (state == ConnectState.Connecting) {
					Logger.info(tag, "socket is connecting..., ignore.");
					return;
				}
				LogonState lState = logonState;
				// Connected but not logged on: logon() is started and nothing is sent on this run.
				if (lState == LogonState.None) {
					Logger.error(tag, "not logged on yet.");
					logon();
					return;
				}
				if (lState == LogonState.LoggingOn) {
					Logger.info(tag, "socket is logging on..., ignore.");
					return;
				}
				// Integer division: the default 30 s interval gives a minimum gap of 30 / 2 * 1000
				// = 15000 ms, and 31 also gives 15000.
				if (System.currentTimeMillis() - lastSendTime < heartbeatInterval / 2 * 1000) {
					Logger.info(tag, "time from pre send to now = "
							+ (System.currentTimeMillis() - lastSendTime)
							+ ", less than half heartbeatInterval("
							+ heartbeatInterval / 2 + " * 1000), ignore.");
					return;
				}
				// A heartbeat goes out only if waitingAnswer was set again since the last one;
				// sending clears it.
				if (waitingAnswer) {
					waitingAnswer = false;
					sendData(data);
					lastSendTime = System.currentTimeMillis();
					return;
				}
				Logger.error(tag, "last heartbeat doesn't receive answer, re-connect.");
				// reset() drops the socket, and the connect() below then starts afresh with the
				// retry count at 0.
				reset();
			} else {
				Logger.error(tag, "socket not connected yet.");
			}
			// Reached after reset() or when the state is None; the early returns above skip it.
			connect();
		}
	};

	public ScheduledThreadPoolExecutor heartbeatExecutor;

	// ----------------------------------------------------------------
	// 网络回调事件
	// ----------------------------------------------------------------
	public final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Logger.debug(tag, "handleMessage");
			switch (msg.what) {
			case 0:// 连接服务器回调
				Logger.debug(tag, "msg.what = msgtype_connect_result");
				// Worked example with maxConnectRetry 3: failures at counts 1 and 2 connect again,
				// and the failure at count 3 calls onConnected. A connected result clears the read
				// timeout and logs on.
				if (connectState != ConnectState.Connected
						&& connectRetryCount >= maxConnectRetry) {
					onConnected();
				} else {
					boolean connected = (connectState == ConnectState.Connected);
					if (connected && mSocket != null) {
						try {
							// 0 means no read timeout, so receiveTask blocks until data arrives or
							// the socket closes.
							mSocket.setSoTimeout(0);
						} catch (SocketException e) {
							e.printStackTrace();
						}
						logon();
						return;
					}
					// Also reached when the state is Connected but mSocket has been set to null.
					connect();
				}
				break;
			case 1:// 服务器地址为空
				Logger.debug(tag, "msg.what = msgtype_serverhost_empty");
				Logger.debug(tag, "onServerHostEmpty");
				break;

			}
		}
	};

	/**
	 * 获取网络数据
	 */
	public Runnable receiveTask = new Runnable() {
		@Override
		public void run() {
			// The socket this reader serves; once reset() or a connect has replaced it, this reader
			// leaves the link and the flag to the new socket and its reader.
			Socket socket = mSocket;
			synchronized (BaseConnection.this) {
				if (receiving) {
					// ignore
					return;
				} else {
					receiving = true;
				}
			}
			Logger.debug(tag, "-- rcvData start --");

			try {
				if (socket != null && !socket.isClosed()) {
					BufferedInputStream input = new BufferedInputStream(
							socket.getInputStream());
					// One read returns at most 1000 bytes and TCP can split or join frames, so
					// onReceive may get part of a frame or several frames at once.
					byte[] bTemp = new byte[1000];
					int byteRead = 0;
					while (true) {
						// Checked only between reads; a blocked read ends when stop() or reset()
						// closes the socket.
						if (!receiving) {
							break;
						}
						// -1 means the peer closed the stream; the loop ends without calling
						// reset(), so connectState is left unchanged.
						if ((byteRead = input.read(bTemp, 0, bTemp.length)) == -1) {
							break;
						}
						// Copied into an exact-size array so onReceive never sees bTemp being
						// overwritten by the next read.
						byte b[] = new byte[byteRead];
						System.arraycopy(bTemp, 0, b, 0, byteRead);

						if (byteRead > 0) {
							onReceive(b);
						}
					}
				}
			} catch (Exception e) {
				Logger.warn(tag, "rcvData exception:"
						+ e.getMessage());
				e.printStackTrace();
				// A read error drops the whole connection, unless it is already replaced; the next
				// heartbeat or send starts a new connect.
				if (socket == mSocket) {
					reset();
				}
			}
			synchronized (BaseConnection.this) {
				// Only the reader of the current socket clears the flag, so a reader whose socket
				// was replaced cannot clear the new reader's flag.
				if (socket == mSocket) {
					receiving = false;
				}
			}
			Logger.debug(tag, "-- rcvData stop --");
		}
	};

	/**
	 * True while a receiveTask loop owns the current socket; every write to it happens under the
	 * BaseConnection lock.
	 */
	public Boolean receiving = false;

	/**
	 * Replaced by connectTask and set to null by stop() and reset(); receiveTask compares it with
	 * its own copy to tell whether its socket is still current.
	 */
	public Socket mSocket = null;

	/**
	 * 用于发送数据
	 */
	public OutputStream mOutputStream = null;

	public final void sendData(final byte[] data) {
		Logger.debug(tag, "sendData");
		// 要发送的数据为空的情况...
		if (data == null) {
			Logger.warn(tag, "sendData = null");
			return;
		}
		// 没有连接服务器的情况...
		if (connectState == ConnectState.None) {
			Logger.error(tag, "socket not connected yet.");
			connect();
			return;
		}
		// 正在连接服务器的情况...
		if (connectState == ConnectState.Connecting) {
			Logger.error(tag, "socket is connecting..., ignore.");
			return;
		}
		// 发送数据
		if (mOutputStream != null) {
			// Each send runs on its own thread, so callers on the main looper, such as the
			// handler's logon, do no network I/O themselves.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mOutputStream.write(data);
						mOutputStream.flush();
						Logger.info(tag, "outputStream.flush");
					} catch (Exception e) {
						Logger.warn(tag, "mOutputStream.write exception");
						e.printStackTrace();
						// A failed write drops the whole connection; the next heartbeat or send
						// reconnects.
						reset();
					}
				}
			}).start();
		} else {
			Logger.error(tag, "mOutputStream == null, reset.");
			reset();
		}
	}

	public void reset() {
		Logger.debug(tag, "reset");
		connectState = ConnectState.None;
		// Goes through setLogonState so waitingAnswer is cleared as well.
		setLogonState(LogonState.None);

		// Zeroing the count gives the next connect the full maxConnectRetry attempts.
		connectRetryCount = 0;
		// stop() closes and nulls the socket and clears receiving; the output stream is closed
		// separately below.
		connectTask.stop();
		synchronized (this) {
			receiving = false;
		}
		try {
			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}

			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
			Logger.warn(tag, "mSocket.close() exception");
			e.printStackTrace();
		}
	}
}
