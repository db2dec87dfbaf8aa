/* Stand-in for the media core's native library (the native methods of LinphoneCoreImpl), as a
 * Robolectric shadow: a renderer with no call of its own. It hands out a live handle, starts and stops
 * audio and video, counts the video frames given to decode, has no captured audio, keeps the window
 * objects, answers "no call" to call queries, and takes a snapshot as a plain grey 640x480 NV21 frame
 * that LinphoneCoreImpl.setDisplayData writes as the JPEG. */
package com.melrarel.core;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = LinphoneCoreImpl.class, isInAndroidSdk = false)
public class ShadowLinphoneCoreImpl {

  private static final int SNAPSHOT_WIDTH = 640;
  private static final int SNAPSHOT_HEIGHT = 480;
  private static final byte GREY = (byte) 0x80;
  private static final AtomicLong nextHandle = new AtomicLong(1);

  @RealObject private LinphoneCoreImpl realCore;

  private volatile long handle;
  private volatile boolean videoCaptureEnabled;
  private volatile boolean videoDisplayEnabled;
  private volatile boolean micMuted;
  private volatile boolean audioStarted;
  private volatile boolean videoStarted;
  private final AtomicInteger decodedFrames = new AtomicInteger();
  private final AtomicLong playedAudioBytes = new AtomicLong();
  private volatile Object videoWindow;
  private volatile Object previewWindow;

  @Implementation
  protected long newLinphoneCore(
      LinphoneCoreListener listener, String userConfig, String factoryConfig, Object userData) {
    handle = nextHandle.getAndIncrement();
    return handle;
  }

  @Implementation
  protected void leelenInit(long nativePtr) {}

  @Implementation
  protected void leelenExit() {
    audioStarted = false;
    videoStarted = false;
  }

  @Implementation
  protected void delete(long at) {
    handle = 0;
    videoWindow = null;
    previewWindow = null;
  }

  @Implementation
  protected void enableVideo(long nativePtr, boolean vcapEnabled, boolean displayEnabled) {
    videoCaptureEnabled = vcapEnabled;
    videoDisplayEnabled = displayEnabled;
  }

  @Implementation
  protected void muteMic(long nativePtr, boolean enabled) {
    micMuted = enabled;
  }

  // Call queries: this core has no call of its own.

  @Implementation
  protected int getCallsNb(long at) {
    return 0;
  }

  @Implementation
  protected Object getCall(long at, int index) {
    return null;
  }

  @Implementation
  protected Object getCurrentCall(long nativePtr) {
    return null;
  }

  @Implementation
  protected boolean isInCall(long nativeLcPtr) {
    return false;
  }

  @Implementation
  protected void terminateAllCalls(long nativePtr) {}

  // Audio.

  @Implementation
  protected boolean leelenIntercomAudioStart(String device) {
    audioStarted = true;
    return true;
  }

  @Implementation
  protected boolean leelenIntercomAudioStart1(String device, int ringData, int ringDataLen) {
    audioStarted = true;
    return true;
  }

  @Implementation
  protected void leelenIntercomAudioStop() {
    audioStarted = false;
  }

  @Implementation
  protected void leelenIntercomSetAudioData(long nativePtr, byte[] data) {
    playedAudioBytes.addAndGet(data.length);
  }

  /** No microphone: no captured audio. */
  @Implementation
  protected int leelenIntercomGetAudioData(long nativePtr, byte[] data) {
    return 0;
  }

  // Video.

  @Implementation
  protected boolean leelenIntercomVideoStart(String local, String remote) {
    videoStarted = true;
    return true;
  }

  @Implementation
  protected void leelenIntercomVideoStop() {
    videoStarted = false;
  }

  @Implementation
  protected void leelenIntercomVideoDecode(byte[] data) {
    decodedFrames.incrementAndGet();
  }

  @Implementation
  protected void leelenIntercomSnapShot(String fileName) {
    byte[] frame = new byte[SNAPSHOT_WIDTH * SNAPSHOT_HEIGHT * 3 / 2];
    Arrays.fill(frame, GREY);
    realCore.setDisplayData(frame, SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT, fileName);
  }

  @Implementation
  protected void setVideoWindowId(long nativeLcPtr, Object id) {
    videoWindow = id;
  }

  @Implementation
  protected void setPreviewWindowId(long nativeLcPtr, Object id) {
    previewWindow = id;
  }

  public long getHandle() {
    return handle;
  }

  public boolean isAudioStarted() {
    return audioStarted;
  }

  public boolean isVideoStarted() {
    return videoStarted;
  }

  public int getDecodedFrameCount() {
    return decodedFrames.get();
  }

  public Object getVideoWindow() {
    return videoWindow;
  }
}
