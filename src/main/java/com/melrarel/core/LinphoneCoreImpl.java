/*
 * Java face of a native core: nativePtr holds the native handle, most calls forward it to native
 * methods, and destroy frees it and sets it to 0. The full constructor also loads the native
 * intercom library and initializes it against the new handle. setContext supplies the Android
 * context and audio manager that speaker routing needs. A separate group of intercom methods
 * drives audio, video, snapshots and decoding through natives that take no handle, and
 * setDisplayData writes an NV21 frame out as a JPEG file.
 */
package com.melrarel.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LinphoneCoreImpl implements LinphoneCore {
	/**
	 * Zero means not created or already destroyed; isValid throws on it, guarding the methods that
	 * call isValid.
	 */
	public long nativePtr = 0;
	public Context mContext = null;
	public AudioManager mAudioManager = null;
	public final LinphoneCoreListener mListener;
	
	public static final String TAG = "LinphoneCoreImpl";

	public LinphoneCoreImpl(LinphoneCoreListener listener) {

		this.mListener = listener;
		// Unlike the constructor below, this one neither loads the native library nor runs
		// leelenInit.
		this.nativePtr = newLinphoneCore(listener, null,  null, null);
	}

	public LinphoneCoreImpl(LinphoneCoreListener listener,
							   File userConfig, File factoryConfig, Object userdata) throws IOException  {

		this.mListener = listener;
		// Missing config files are passed as null; given files are resolved to canonical paths,
		// which can throw the declared IOException before any native core is created.
		this.nativePtr = newLinphoneCore(listener,
				(null == userConfig) ? null :userConfig.getCanonicalPath(),
				(null == factoryConfig) ? null : factoryConfig.getCanonicalPath(),
				userdata);

		// native inits
		try {
			Log.w(TAG, "loadLibrary leelen");
			// The catch takes Throwable, so it also catches UnsatisfiedLinkError; a missing
			// library is only logged and the core is still returned with its handle set.
			System.loadLibrary("leelen");
			leelenInit(this.nativePtr);
		} catch (Throwable e) {
			Log.w(TAG, "Unable to load library lib leelen");
		}
	}

	@Override
	public void finalize() {
	}

	@Override
	public synchronized void acceptCall(LinphoneCall call) {
		isValid();
	}

	private native void acceptCall(long nativeLcPtr, long nativeCallPtr);

	@Override
	public synchronized void destroy() {
		// isValid makes a second destroy throw a RuntimeException; the handle is zeroed only after
		// the native exit and delete calls, so later isValid checks fail fast.
		isValid();
		leelenExit();
		delete(nativePtr);
		nativePtr = 0;
	}

	private native void delete(long at);

	@Override
	public void enableSpeaker(boolean enabled) {
		// The result is unused; the call throws through isValid once the core is destroyed, before
		// any audio routing happens.
		getCurrentCall();
		routeAudioToSpeakerHelper(enabled);
	}

	private boolean contextInitialized() {
		if (mContext == null) {
			Log.e(TAG, "Context of LinphoneCore has not been initialized, call setContext() after creating LinphoneCore.");
			return false;
		}
		return true;
	}
	public void routeAudioToSpeakerHelper(boolean speakerOn) {
		// Returns without routing, logging an error instead, when setContext was never called.
		if (!contextInitialized()) return;
		mAudioManager.setSpeakerphoneOn(speakerOn);
	}

	@Override
	public synchronized void enableVideo(boolean enabled, boolean interval) {
		enableVideo(nativePtr, enabled, interval);

	}


	private long getCallPtr(LinphoneCall aCall) {
		return ((LinphoneCallImpl) aCall).nativePtr;
	}

	private native long newLinphoneCore(LinphoneCoreListener listener,String userConfig, String factoryConfig, Object userData);

	private native void enableVideo(long nativePtr, boolean vcap_enabled,boolean display_enabled);

	private native int getCallsNb(long at);


	@Override
	public synchronized LinphoneCall[] getCalls() {

		// The array length comes from the native count, and each slot is filled by index 0 to
		// nb-1; with no calls this returns an empty array.
		int nb = getCallsNb(nativePtr);
		LinphoneCall[] resArray = new LinphoneCall[nb];
		for (int i = 0; i < nb; i++)
			resArray[i] = (LinphoneCall) getCall(nativePtr, i);
		return resArray;
	}

	@Override
	public synchronized int getCallsNb() {
		return getCallsNb(nativePtr);
	}

	private native Object getCall(long at, int index);


	@Override
	public synchronized LinphoneCall getCurrentCall() {
		isValid(); 
		return (LinphoneCall)getCurrentCall(nativePtr);
	}

	private native Object getCurrentCall(long nativePtr);	

	@Override
	public void setContext(Object context) {
		// The cast throws ClassCastException for anything that isn't an Android Context, and the
		// audio manager is fetched right away.
		mContext = (Context)context;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public synchronized boolean isIncall() {
		isValid();
		return isInCall(nativePtr);
	}

	private native boolean isInCall(long nativeLcPtr);




	@Override
	public synchronized void muteMic(boolean enabled) {
		muteMic(nativePtr,enabled);

	}

	private native void muteMic(long nativePtr,boolean enabled);


	private native void leelenInit(long nativePtr);
	private native void leelenExit();


	@Override
	public void intercomSetAudioData(byte[] data) {
		leelenIntercomSetAudioData(nativePtr, data);
	}

	@Override
	public int intercomGetAudioData(byte[] data) {
		return leelenIntercomGetAudioData(nativePtr, data);
	}

	private native void leelenIntercomSetAudioData(long nativePtr, byte[] data);
	private native int leelenIntercomGetAudioData(long nativePtr, byte[] data);


	@Override
	public boolean intercomAudioStart(String device) {
		return leelenIntercomAudioStart(device);
	}

	@Override
	public boolean intercomAudioStart(String device, int ringData, int ringDataLen) {
		return leelenIntercomAudioStart1(device, ringData, ringDataLen);
	}

	@Override
	public void intercomAudioStop() {
		leelenIntercomAudioStop();
	}

	private native boolean leelenIntercomAudioStart1(String device, int ringData, int ringDataLen);
	private native boolean leelenIntercomAudioStart(String device);

	private native void leelenIntercomAudioStop();

	@Override
	public void intercomSnapShot(String fileName) {
		leelenIntercomSnapShot(fileName);
	}
	@Override
	public boolean intercomVideoStart(String local, String remote) {
		return leelenIntercomVideoStart(local, remote);
	}
	private native void leelenIntercomSnapShot(String fileName);
	private native boolean leelenIntercomVideoStart(String local, String remote);

	@Override
	public void intercomVideoStop( ) {
		leelenIntercomVideoStop();
	}
	private native void leelenIntercomVideoStop();

	@Override
	public void intercomVideoDecode(byte[] data)
	{
		leelenIntercomVideoDecode(data);
	}
	private native void leelenIntercomVideoDecode(byte[] data);

	public void setDisplayData(byte[] data,int nWidth,int nHeight,String fileName){
		Log.i(TAG, "setDisplayData "+data.length+" w="+nWidth+" h="+nHeight+	" file="+fileName);
		// The rectangle covers the full frame, so the whole image is encoded at JPEG quality 85;
		// for example 640 by 480 gives Rect(0, 0, 640, 480), and an NV21 frame of that size holds
		// 640*480*3/2 = 460800 bytes.
		Rect rect = new Rect(0, 0, nWidth, nHeight);

		//data为NV21格式(420P) width 为视频分辨率水平方向大小 Height 为视频分辨率竖直方向大小。
		YuvImage img = new YuvImage(data, ImageFormat.NV21, nWidth, nHeight, null);
		File file=new File(fileName);
		// try-with-resources closes the stream even when compression fails; any exception,
		// including a file that can't be opened, is printed and the method returns normally.
		try (FileOutputStream out = new FileOutputStream(file)) {
			img.compressToJpeg(rect, 85, out);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private native void setPreviewWindowId(long nativeLcPtr, Object id);
	@Override
	public synchronized void setPreviewWindow(Object id){
		setPreviewWindowId(nativePtr, id);
	}

	private native void setVideoWindowId(long nativeLcPtr, Object id);
	@Override
	public synchronized void setVideoWindow(Object id){
		setVideoWindowId(nativePtr, id);
	}

	@Override
	public synchronized void terminateAllCalls(){
		terminateAllCalls(nativePtr);
	}
	private native void terminateAllCalls(long nativePtr);



	private native void terminateCall(long nativePtr, long nativeCallPtr);

	/**
	 * Throws when nativePtr is 0, so use after destroy fails as a RuntimeException before any
	 * native call is made with that handle.
	 */
	private void isValid() {
		if (nativePtr == 0)
			throw new RuntimeException("object already destroyed");
	}

	private native void  iterate(long nativeLcPtr);

	private native String  getVersion(long nativeLcPtr);

	private native void setPreferredVideoSize(long nativeLcPtr, int width, int height);

	@Override
	public synchronized void terminateCall(LinphoneCall call) {
		isValid();
	}
}
