/*
 * Callback interface the core calls for every call state change and every global state change.
 */
package com.melrarel.core;

/**
 * Receives the core's notifications.
 */
public interface LinphoneCoreListener {

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message);

	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);
}
