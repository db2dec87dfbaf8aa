/*
 * Java-side record of one core call. It holds the core, the native handle and the last known
 * state, and keeps the camera and recording switches as plain flags; only takeSnapshot reaches the
 * core.
 */
package com.melrarel.core;

/**
 * A call of the core, referenced by nativePtr.
 */
public class LinphoneCallImpl implements LinphoneCall {
	public final long nativePtr;
	public final LinphoneCore mCore;
	public State mState;
	/**
	 * The camera starts enabled, and enableCamera changes only this flag.
	 */
	public boolean mCameraEnabled = true;
	public boolean mRecording;

	public LinphoneCallImpl(LinphoneCore core, long nativePtr, State state) {
		mCore = core;
		this.nativePtr = nativePtr;
		mState = state;
	}

	@Override
	public State getState() {
		return mState;
	}

	/**
	 * The call's video is the core's, so the snapshot is the core's.
	 */
	@Override
	public void takeSnapshot(String filePath) {
		mCore.intercomSnapShot(filePath);
	}

	@Override
	public void enableCamera(boolean enable) {
		mCameraEnabled = enable;
	}

	@Override
	public boolean cameraEnabled() {
		return mCameraEnabled;
	}

	/**
	 * Calls of this core are intercom calls, not SIP calls.
	 */
	@Override
	public boolean isSipCall() {
		return false;
	}

	@Override
	public void startRecording() {
		// Recording only sets the flag; nothing here starts or stops anything in the core.
		mRecording = true;
	}

	@Override
	public void stopRecording() {
		mRecording = false;
	}
}
