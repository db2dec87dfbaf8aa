package com.aldaza.intercom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldaza.MainApplication;
import com.aldaza.activity.IntercomCallActivity;
import vendor.sdk.client.intercom.event.EventInfo;

public class IntercomListener implements vendor.sdk.client.intercom.listener.IntercomListener {
    private final String tag = IntercomListener.class.getSimpleName();

    @Override
    public void onHouseChangeAck(byte[] data) {
        Log.i(tag, "houseChangeAck" + data.length);
    }

    /**
     * Handlers with an empty body deliberately ignore their events.
     */
    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    @Deprecated
    public void onStatus(int status) {
    }

    @Override
    public void onOptionsChanged(int option, boolean first, boolean second) {
    }

    @Override
    public void onNotice() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDeviceCallSuccess(EventInfo eventInfo) {
        Log.i(tag, "deviceCallSuccess");
        // This relies on MainApplication.onCreate having already set the instance. The application
        // context is used because no activity is available here.
        Context context = MainApplication.getInstance();

        Intent intent = new Intent(context, IntercomCallActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an IntercomCallActivity already on top gets this intent
        // through onNewIntent instead of a second copy being created. NEW_TASK is required to
        // start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        // The event is passed as a Serializable under the key "eventInfo". EventInfo must
        // therefore be serializable, and the receiver must read it back by that same key.
        bundle.putSerializable("eventInfo", eventInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onVideoOpen(int code) {
        Log.i(tag, "videoOpen=" + code);
    }

    @Override
    public void onText(String text) {
    }

    @Override
    public void onSync() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onReconnectAck(int code) {
        Log.i(tag, "reconnectAck=" + code);
    }

    @Override
    public void onFirstVideoReceived() {
        Log.i(tag, "rcvFirstVideo");
    }

    @Override
    public void onData(String data) {
    }

    @Override
    public void onHangUpReceived(int code) {
        Log.i(tag, "rcvHangUp=" + code);
    }

    @Override
    public void onHookNotifyReceived(String notify) {
        Log.i(tag, "rcvHookNotify=" + notify);
    }

    @Override
    public void onWanLoginoutAck() {
        Log.i(tag, "wanLoginoutAck");
    }

    @Override
    public void onAnswerReceived(int code) {
        Log.i(tag, "rcvAnswer=" + code);
    }

    @Override
    public void onNetworkError(int code) {
        Log.i(tag, "networkErr=" + code);
    }

    @Override
    public void onVideoClose(int code) {
        Log.i(tag, "videoClose=" + code);
    }

    @Override
    public void onOpenNotify(int code) {
        Log.i(tag, "openNotify=" + code);
    }

    @Override
    public void onResult(int result) {
    }
}
