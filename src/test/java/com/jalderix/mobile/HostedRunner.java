/*
 * Before Robolectric sets up the application, starts the backend once per JVM on a free port and
 * publishes its address and two generated keys as system properties. The password key handed to
 * the server is the same one published as yx.pwd_key.
 */
package com.jalderix.mobile;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import server.BackendServer;

/**
 * Does the host's part before Robolectric creates the Application: starts the backend replacement on
 * 127.0.0.1 with a free port and sets the three yx.* settings, with keys made for this run.
 */
public class HostedRunner extends RobolectricTestRunner {

	private static BackendServer server;

	public HostedRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		host();
	}

	/**
	 * Synchronized with a null check, so that all runner instances share one server.
	 */
	static synchronized void host() {
		if (server != null)
			return;
		String pwdKey = UUID.randomUUID().toString();
		try {
			// Port 0 lets the system pick a free port.
			server = BackendServer.start(0, pwdKey);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("yx.http_url", server.getUrl());
		System.setProperty("yx.sign_key", UUID.randomUUID().toString());
		System.setProperty("yx.pwd_key", pwdKey);
	}
}
