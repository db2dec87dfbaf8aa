/*
 * Defines the media core's call-state callbacks as two sub-interfaces that declare the same
 * onCallStateChanged(call, state, message) method. Both extend the empty CallCallbacks, so one
 * collection can hold either kind and tell them apart by type.
 */
package app.call;

import com.melrarel.core.LinphoneCall;

/**
 * Callbacks of the media core's calls. LinphoneManager keeps registered CallCallbacks and
 * notifies those that are StateListeners of each call state change.
 */
public interface CallCallbacks {

	/**
	 * The listener given to LinphoneManager.createAndStart; told of every call state change first.
	 */
	interface Listener extends CallCallbacks {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}

	/**
	 * A registered listener (LinphoneManager.addListener) told of every call state change.
	 */
	interface StateListener extends CallCallbacks {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}
}
