/*
 * Declares what the rest of the app may ask of the media core. LinphoneCoreFactory builds the
 * implementation, and LinphoneCoreListener receives its callbacks. Audio is pushed with
 * intercomSetAudioData and pulled with intercomGetAudioData, and video frames are pushed with
 * intercomVideoDecode. GlobalState is a value class whose only predefined instance is GlobalOn.
 */
package com.melrarel.core;

/**
 * The media core: calls, speaker and microphone, video windows, and the intercom audio and video
 * streams. LinphoneCoreImpl implements it over the native core.
 */
public interface LinphoneCore {

	/**
	 * Enum-like class for the core's global state, as LinphoneCall.State does for call states.
	 */
	class GlobalState {
		public static final GlobalState GlobalOn = new GlobalState(2, "GlobalOn");

		public final int mValue;
		public final String mStringValue;

		public GlobalState(int value, String stringValue) {
			mValue = value;
			mStringValue = stringValue;
		}

		/**
		 * Returns the label given to the constructor, not the number.
		 */
		public String toString() {
			return mStringValue;
		}
	}

	public void acceptCall(LinphoneCall call);

	public void destroy();

	public void enableSpeaker(boolean enabled);

	public void enableVideo(boolean enabled, boolean interval);

	public LinphoneCall[] getCalls();

	public int getCallsNb();

	public LinphoneCall getCurrentCall();

	public void setContext(Object context);

	public boolean isIncall();

	public void muteMic(boolean enabled);

	public void intercomSetAudioData(byte[] data);

	/**
	 * @return the number of captured audio bytes written into data
	 */
	public int intercomGetAudioData(byte[] data);

	public boolean intercomAudioStart(String device);

	public boolean intercomAudioStart(String device, int ringData, int ringDataLen);

	public void intercomAudioStop();

	/**
	 * Writes the current video frame as a JPEG to fileName.
	 */
	public void intercomSnapShot(String fileName);

	public boolean intercomVideoStart(String local, String remote);

	public void intercomVideoStop();

	public void intercomVideoDecode(byte[] data);

	public void setPreviewWindow(Object id);

	public void setVideoWindow(Object id);

	public void terminateAllCalls();

	public void terminateCall(LinphoneCall call);
}
