// Stand-in for the SIP user agent org.sytsip.sytsua.sytsua (a JNI wrapper, outside SDK, not shipped
// here). A device without a network: it keeps the receive level, init/account/call/hangup/DTMF
// state and the callback; farEnd lets a test or a try play the other side of the call.
package org.sytsip.sytsua;

public class sytsua {
	public static final int STATE_RINGING = 1, STATE_CONFIRMED = 2, STATE_DISCONNECTED = 3;

	public interface Callback {
		void onCallState(int state, int status);
	}

	private static int rxLevel = 1;
	private static boolean inited;
	private static String account;
	private static String server;
	private static String callNumber;
	private static volatile Callback callback;

	/** transport 1 tcp, 0 udp; 0 ok, -1 bad arguments. A new init drops the account and any call. */
	public static synchronized int sytUaInit(int transport, int port) {
		if ((transport != 0 && transport != 1) || port < 0 || port > 65535) {
			return -1;
		}
		inited = true;
		account = null;
		server = null;
		callNumber = null;
		return 0;
	}

	/** 0 registered, -1 not inited, -2 no user or server. */
	public static synchronized int sytUaAddAccount(String user, String pwd, String server, String realm, int port, int expire) {
		if (!inited) {
			return -1;
		}
		if (user == null || user.isEmpty() || server == null || server.isEmpty()) {
			return -2;
		}
		account = user;
		sytsua.server = server + ":" + port;
		return 0;
	}

	/** 0 placed, 100 not inited or not registered, 1 no number, 2 a call is already up. */
	public static synchronized int sytUaMakeCall(String number) {
		if (!inited || account == null) {
			return 100;
		}
		if (number == null || number.isEmpty()) {
			return 1;
		}
		if (callNumber != null) {
			return 2;
		}
		callNumber = number;
		return 0;
	}

	/** Ends the call, if any; like the native agent, it reports the end (200) later from its own thread. 0 always. */
	public static synchronized int sytUaHangup() {
		if (callNumber != null) {
			callNumber = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Callback cb = callback;
					if (cb != null) {
						cb.onCallState(STATE_DISCONNECTED, 200);
					}
				}
			}).start();
		}
		return 0;
	}

	/** Sends the digit n times on the call (nobody listens here): 0, or -1 with no call up. */
	public static synchronized int sytUaSendDtmf(char digit, int n) {
		return callNumber == null ? -1 : 0;
	}

	public static synchronized int sytUaSetRx(int level) {
		rxLevel = level;
		return 0;
	}

	public static synchronized int sytUaGetRxLevel() {
		return rxLevel;
	}

	public static void sytUaSetCallback(Callback cb) {
		callback = cb;
	}

	/** Test/try hook: the far end rings, answers or ends the call (with a SIP status); only while a call is up. */
	public static void farEnd(int state, int status) {
		synchronized (sytsua.class) {
			if (callNumber == null) {
				return;
			}
			if (state == STATE_DISCONNECTED) {
				callNumber = null;
			}
		}
		Callback cb = callback;
		if (cb != null) {
			cb.onCallState(state, status);
		}
	}

	/** The number of the call that is up, or null. */
	public static synchronized String getCallNumber() {
		return callNumber;
	}

	/** "user@server:port" once an account is registered, else null. */
	public static synchronized String getRegistration() {
		return account == null ? null : account + "@" + server;
	}
}
