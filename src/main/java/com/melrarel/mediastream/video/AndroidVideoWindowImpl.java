/*
 * Bridges a SurfaceView's surface lifecycle to a VideoWindowListener. init registers a
 * SurfaceHolder callback that reports the surface ready on each size change and destroyed on
 * teardown. release unregisters that callback and clears the listener. The notifications and
 * release lock the same instance, so a listener cleared by release gets no later call.
 */
package com.melrarel.mediastream.video;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video window handed to the core: wraps the SurfaceView the video is rendered into and
 * reports when its surface becomes ready or is destroyed.
 */
public class AndroidVideoWindowImpl {
	public static final String TAG = "AndroidVideoWindowImpl";

	public SurfaceView mVideoRenderingView;
	public VideoWindowListener mListener;
	public SurfaceHolder.Callback mSurfaceCallback;

	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);
		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	public AndroidVideoWindowImpl(SurfaceView renderingSurface) {
		mVideoRenderingView = renderingSurface;
	}

	public void setListener(VideoWindowListener l) {
		mListener = l;
	}

	/**
	 * Follows the surface's lifecycle: ready once it has a size, destroyed when it goes away. A
	 * GLSurfaceView gets a renderer that clears the frame.
	 */
	public void init() {
		mSurfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i(TAG, "Video display surface created");
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.i(TAG, "Video display surface is being changed " + width + "x" + height);
				// surfaceChanged fires on every format or size change, so the listener can hear
				// "ready" more than once for one surface.
				synchronized (AndroidVideoWindowImpl.this) {
					if (mListener != null) {
						mListener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, mVideoRenderingView);
					}
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i(TAG, "Video display surface destroyed");
				synchronized (AndroidVideoWindowImpl.this) {
					if (mListener != null) {
						mListener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
					}
				}
			}
		};
		// Nothing is reported before init has added this callback.
		mVideoRenderingView.getHolder().addCallback(mSurfaceCallback);

		// A GLSurfaceView needs a renderer before it draws, so it gets the plain Renderer below.
		if (mVideoRenderingView instanceof GLSurfaceView) {
			((GLSurfaceView) mVideoRenderingView).setRenderer(new Renderer());
		}
	}

	/**
	 * Stops following the surface and drops the listener.
	 */
	public void release() {
		// Leaves the holder alone when init has not run or release has already run.
		if (mSurfaceCallback != null) {
			mVideoRenderingView.getHolder().removeCallback(mSurfaceCallback);
			mSurfaceCallback = null;
		}
		synchronized (this) {
			mListener = null;
		}
	}

	/**
	 * Plain renderer: keeps the viewport at the surface's size and clears each frame to black.
	 */
	static class Renderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Opaque black, which every glClear in onDrawFrame uses.
			gl.glClearColor(0f, 0f, 0f, 1f);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
	}
}
