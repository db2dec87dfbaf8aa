/*
 * Receives callbacks from the vendor intercom SDK after MainApplication registers it. Most
 * callbacks are empty or only log a fixed label, sometimes with their argument. onEvent alone does
 * more than log: it starts IntercomCallActivity from the application context and passes the event
 * along in the intent.
 */
package com.aldaza.intercom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldaza.MainApplication;
import com.aldaza.activity.IntercomCallActivity;
import vendor.sdk.client.intercom.event.EventInfo;

public class IntercomListener implements vendor.sdk.client.intercom.listener.IntercomListener {
    /**
     * Log tag taken from the simple class name, here "IntercomListener".
     */
    private final String tag = IntercomListener.class.getSimpleName();

    @Override
    public void onBytes(byte[] data) {
        // Logs only the array length; a null array would throw NullPointerException here.
        Log.i(tag, "houseChangeAck" + data.length);
    }

    @Override
    public void onState(int state) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    @Deprecated
    public void onLegacyCode(int status) {
    }

    @Override
    public void onStatus(int option, boolean first, boolean second) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        Log.i(tag, "deviceCallSuccess");
        // The Application serves as the Context because MainApplication sets its instance before
        // registering this listener.
        Context context = MainApplication.getInstance();

        Intent intent = new Intent(context, IntercomCallActivity.class);
        // setFlags replaces any existing flags, and the two addFlags calls then add to them. With
        // CLEAR_TOP and SINGLE_TOP, a running IntercomCallActivity has the activities above it
        // cleared and receives this intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Required here because startActivity is called from an Application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        // putSerializable accepts EventInfo only because it is Serializable, and a reader must use
        // the same "eventInfo" key to get it back.
        bundle.putSerializable("eventInfo", eventInfo);
        intent.putExtras(bundle);
        // Runs on whatever thread the SDK delivers onEvent on.
        context.startActivity(intent);
    }

    @Override
    public void onType(int code) {
        Log.i(tag, "videoOpen=" + code);
    }

    @Override
    public void onText(String text) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onProgress(int code) {
        Log.i(tag, "reconnectAck=" + code);
    }

    @Override
    public void onReady() {
        Log.i(tag, "rcvFirstVideo");
    }

    @Override
    public void onName(String data) {
    }

    @Override
    public void onHangup(int code) {
        Log.i(tag, "rcvHangUp=" + code);
    }

    @Override
    public void onAddress(String notify) {
        Log.i(tag, "rcvHookNotify=" + notify);
    }

    @Override
    public void onTimeout() {
        Log.i(tag, "wanLoginoutAck");
    }

    @Override
    public void onVolume(int code) {
        Log.i(tag, "rcvAnswer=" + code);
    }

    @Override
    public void onRing(int code) {
        Log.i(tag, "networkErr=" + code);
    }

    @Override
    public void onAnswer2(int code) {
        Log.i(tag, "videoClose=" + code);
    }

    @Override
    public void onReject(int code) {
        Log.i(tag, "openNotify=" + code);
    }

    @Override
    public void onCode(int result) {
    }
}
