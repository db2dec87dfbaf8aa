/*
 * Process-wide factory for the core. instance() lazily builds one shared factory, and setDebugMode
 * only records and logs its flags. createLinphoneCore turns the config paths into Files and builds
 * a LinphoneCoreImpl, wrapping any IOException in a LinphoneCoreException.
 */
package com.melrarel.core;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Singleton that creates the core.
 */
public class LinphoneCoreFactory {
	public static final String TAG = "LinphoneCoreFactory";

	private static LinphoneCoreFactory theLinphoneCoreFactory;

	public boolean mDebugEnabled;
	public String mDebugTag;

	/**
	 * Synchronized on the class, so concurrent first calls still share one instance.
	 */
	public static final synchronized LinphoneCoreFactory instance() {
		if (theLinphoneCoreFactory == null) {
			theLinphoneCoreFactory = new LinphoneCoreFactory();
		}
		return theLinphoneCoreFactory;
	}

	public void setDebugMode(boolean enable, String tag) {
		mDebugEnabled = enable;
		mDebugTag = tag;
		Log.i(TAG, "setDebugMode " + enable + " tag=" + tag);
	}

	/**
	 * Creates a core that reads the given config files (either may be null) and carries userdata.
	 * The context is set on the core by the caller, with setContext.
	 */
	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig,
			String factoryConfig, Object userdata, Object context) throws LinphoneCoreException {
		try {
			return new LinphoneCoreImpl(listener,
					(userConfig == null) ? null : new File(userConfig),
					(factoryConfig == null) ? null : new File(factoryConfig),
					userdata);
		} catch (IOException e) {
			// The IOException is kept as the cause.
			throw new LinphoneCoreException("Cannot create LinphoneCore", e);
		}
	}
}
