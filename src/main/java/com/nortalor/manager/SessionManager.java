package com.nortalor.manager;

import android.util.Log;

import org.apache.mina.core.session.IoSession;

/**
 * Holds the MINA session to the print server. Text written while no session is connected is
 * logged and dropped.
 */
public class SessionManager {

	private static final String TAG = "SessionManager";

	private static final SessionManager INSTANCE = new SessionManager();

	private volatile IoSession session;

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	public void writeToServer(String text) {
		IoSession current = session;
		if (current != null && current.isConnected()) {
			current.write(text);
		} else {
			Log.e(TAG, "no connected session, dropped: " + text);
		}
	}
}
