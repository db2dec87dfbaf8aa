/*
 * Keeps one process-wide LinphoneCore and fans its call state events out to listeners.
 * createAndStart builds the single instance, creates the core with this manager as its core
 * listener and gives it the service context. getInstance and getLc hand that core out, and destroy
 * tears it down and clears the instance. Core callbacks reach callState, which passes each event
 * to the dispatcher: first the listener given at creation, then every registered StateListener in
 * the static list. That list is static and destroy does not clear it, so registrations outlive a
 * destroy and a later re-create.
 */
package com.melrarel;

import app.call.CallCallbacks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melrarel.core.LinphoneCall;
import com.melrarel.core.LinphoneCore;
import com.melrarel.core.LinphoneCoreException;
import com.melrarel.core.LinphoneCoreFactory;
import com.melrarel.core.LinphoneCoreListener;

import java.util.ArrayList;
import java.util.List;

public class LinphoneManager implements LinphoneCoreListener {
	public static final String TAG = "LinphoneManager";
	/**
	 * Shared by all instances; addListener skips entries already present by equals, and
	 * getSimpleListeners filters it by type at dispatch time.
	 */
	public static List<CallCallbacks> simpleListeners = new ArrayList<CallCallbacks>();

	public static LinphoneManager instance;
	public LinphoneCore mLc;
	/* dispatches call state events to the listener given at creation and to the registered state listeners */
	public LinphoneManager.CallStateDispatcher mListenerDispatcher;
	public Context mServiceContext;
	/**
	 * Set by destroy and reset by the constructor, so getInstance can tell "destroyed" apart from
	 * "never created" while instance is null.
	 */
	public static boolean mExited;

	/* =============================  life cycle manage callbacks =============================  */

	/**
	 * Stores the service context and wraps the given listener in the call state dispatcher.
	 * @param context
	 * @param listener
	 */
	public LinphoneManager(Context context, CallCallbacks.Listener listener) {
		mExited = false;
		mServiceContext = context;
		mListenerDispatcher = new LinphoneManager.CallStateDispatcher(listener);
	}

	private synchronized void initLiblinphone() throws LinphoneCoreException {
		Log.i(TAG, "initLiblinphone" );
	}

	private synchronized void startLibLinphone(Context context) {
		try {
			Log.i("manager", "startLibLinphone" );
			// The core is created with this manager as its listener, so core callbacks land in
			// callState and globalState; if anything here throws, the error is only logged and mLc
			// can stay null, which getLc then returns.
			LinphoneCoreFactory.instance().setDebugMode(false, "IntercomCloudNDK");

			/**
			 * a new core with LinphoneCore
			 */
			mLc = LinphoneCoreFactory.instance().createLinphoneCore(this, null, null, null, context);

			// The service context from the constructor is what the core receives, not the method
			// argument; without this call LinphoneCoreImpl skips speaker routing.
			mLc.setContext(mServiceContext);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e + "Cannot start org.linphone");
		}
	}

	@Override
	@SuppressLint("Wakelock")
	public void callState(LinphoneCore lc, LinphoneCall call,LinphoneCall.State cstate, String message) {
		mListenerDispatcher.onCallStateChanged(call, cstate, message);
	}

	@Override
	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
		Log.i(TAG, " global_new_state [" + state + "]");
		// Only the transition to GlobalOn runs initLiblinphone; a LinphoneCoreException from it is
		// printed and the callback returns normally.
		if (state == LinphoneCore.GlobalState.GlobalOn) {
			try {
				initLiblinphone();
			} catch (LinphoneCoreException e) {
				e.printStackTrace();
			}
		}
	}

	/* =============================  CallCallbacks management interfaces =============================  */

	private class CallStateDispatcher implements CallCallbacks.Listener   {
		public CallCallbacks.Listener delegate;

		public CallStateDispatcher(CallCallbacks.Listener delegate) {
			this.delegate = delegate;
		}

		/**
		 * Forwards the state change to the delegate, then to every registered state listener.
		 * @param call
		 * @param callState
		 * @param message
		 */
		@Override
		public void onCallStateChanged(LinphoneCall call,LinphoneCall.State callState, String message) {
			Log.i(TAG, "Second_onCallStateChanged " + message);
			 // The delegate may be null; when present it always runs before the registered state
			 // listeners.
			 if (delegate != null) {
				 delegate.onCallStateChanged(call, callState, message);
			 }
			for (CallCallbacks.StateListener listener : getSimpleListeners(CallCallbacks.StateListener.class)) {
				listener.onCallStateChanged(call, callState, message);
			}
			
		}

	}

	/**
	 * Returns a fresh list of the static listeners that are instances of clazz, in registration
	 * order; because dispatch loops over this copy, a listener can add or remove itself during a
	 * callback without disturbing the loop.
	 */
	private <T> List<T> getSimpleListeners(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (CallCallbacks cb : simpleListeners) {
			if (clazz.isInstance(cb)) {
				list.add((T)cb);
			}
		}
		return list;
	}

	/* =============================  toolkit of the manager =============================  */

	public static void addListener(CallCallbacks listener) {
		if (!simpleListeners.contains(listener)) {
			simpleListeners.add(listener);
		}
	}

	public static void removeListener(CallCallbacks listener) {
		simpleListeners.remove(listener);
	}

	/**
	 * Throws if an instance already exists, so callers must destroy before creating again; the
	 * instance is assigned before the core starts, so a start failure still leaves an instance
	 * whose mLc is null.
	 */
	public static final synchronized LinphoneManager createAndStart(Context context, CallCallbacks.Listener listener) {
		if (instance != null) {
			throw new RuntimeException("Linphone Manager is already initialized");
		}
		Log.i(TAG, "createAndStart" );
		instance = new LinphoneManager(context, listener);
		instance.startLibLinphone(context);
		return instance;
	}

	public static final synchronized LinphoneManager getInstance() {
		if (instance != null) {
			return instance;
		}

		if (mExited) {
			throw new RuntimeException("Linphone Manager was already destroyed. ");
		}

		throw new RuntimeException("Linphone Manager should be created before accessed");
	}

	public static final boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Swallows the exceptions getInstance throws and returns null instead, so callers such as the
	 * video fragment must null-check the result.
	 */
	public static final synchronized LinphoneCore getLc() {
		try {
			return getInstance().mLc;
		} catch (RuntimeException re) {
		}
		return null;
	}


	/**
	 * Does nothing when no instance exists; otherwise marks the manager as exited before
	 * destroying, so a later getInstance reports it as destroyed.
	 */
	public static synchronized void destroy() {
		if (instance == null) {
			return;
		}
		mExited = true;
		instance.doDestroy();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void doDestroy() {
		try {
			mLc.destroy();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// This finally block clears both references even when the core's destroy throws, so
			// createAndStart can build a new instance afterwards.
			mLc = null;
			instance = null;
		}
	}

}
