/*
 * Shows call video in a SurfaceView and keeps the process-wide core's video window attached only
 * while the view can render. onCreateView wraps the surface in an AndroidVideoWindowImpl whose
 * callbacks attach or detach it as the rendering surface comes and goes. onPause detaches it
 * before pausing GL rendering, and onResume resumes rendering before attaching it again. A
 * touch-down on the surface is reported to the optional click listener, and onDestroy drops the
 * touch listener and releases the window.
 */
package com.melrarel;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melrarel.core.LinphoneCore;
import com.melrarel.mediastream.video.AndroidVideoWindowImpl;

import vendor.sdk.client.intercom.DimenRes;
import vendor.sdk.client.intercom.LayoutRes;

/**
 * Fragment for displaying video call.
 */
public class VideoCallFragment extends Fragment {

    public static final String TAG = "VideoCallFragment";
    public SurfaceView mVideoView;
    public AndroidVideoWindowImpl androidVideoWindowImpl;
    public OnSurfaceViewClickListener mOnSurfaceViewClickListener;

    /**
     * Keeps the video surface beneath the window and puts the preview surface on top as a media
     * overlay, so the preview draws over the video.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DimenRes.dimenId, container, false);
        // The found view must be a GLSurfaceView, since onPause and onResume cast it to one.
        mVideoView = (SurfaceView) view.findViewById(LayoutRes.layoutId);

        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView);
        androidVideoWindowImpl.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {
                // getLc returns null when no manager exists or it was destroyed, and then
                // detaching is skipped.
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }

            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surface) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(androidVideoWindow);
                }
                // Later pause and resume calls act on the surface handed in here rather than the
                // one found in the layout.
                mVideoView = surface;
            }
        });
        androidVideoWindowImpl.init();

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mOnSurfaceViewClickListener != null) {
                        mOnSurfaceViewClickListener.onSurfaceViewClick();
                    }
                }
                // Returning true consumes every event, including moves and ups, so only
                // ACTION_DOWN triggers the click and no other handler sees these touches.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
            mVideoView = null;
        }

        if (androidVideoWindowImpl != null) {
            androidVideoWindowImpl.release();
            androidVideoWindowImpl = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {

        if (androidVideoWindowImpl != null) {
            // Detaching from the core happens before GL rendering pauses; the lock on the window
            // object serializes this with onResume and any other code that locks the same object.
            synchronized (androidVideoWindowImpl) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }
        }

        if (mVideoView != null) {
            ((GLSurfaceView) mVideoView).onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order is the reverse of onPause: rendering resumes first, then the window is handed back
        // to the core.
        if (mVideoView != null) {
            ((GLSurfaceView) mVideoView).onResume();
        }

        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.setVideoWindow(androidVideoWindowImpl);
                }
            }
        }
    }

    public void setOnSurfaceViewClickListener(OnSurfaceViewClickListener onSurfaceViewClickListener) {
        this.mOnSurfaceViewClickListener = onSurfaceViewClickListener;
    }

    public interface OnSurfaceViewClickListener {
        void onSurfaceViewClick();
    }

}
