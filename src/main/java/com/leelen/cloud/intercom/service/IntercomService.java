/*
 * Runs the intercom client as a foreground service. onCreate must show its notification first,
 * then starts LinphoneManager with this service as its call listener, starts the CallManager tick,
 * and connects the WAN link with its heartbeat. onDestroy stops both schedulers and destroys
 * LinphoneManager. Events arrive as Intents carrying an EventInfo. onStartCommand dispatches each
 * one to the EventTable row that matches both CallManager's current call state and the event's
 * command.
 */
package com.leelen.cloud.intercom.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.call.CallCallbacks;
import app.call.event.EventTable;
import app.intercom.call.CallManager;
import app.packet.EventPacket;
import app.wan.WanConnection;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.log.Logger;

import com.melrarel.LinphoneManager;
import com.melrarel.core.LinphoneCall;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's hub: a foreground service that owns the media core, ticks CallManager's timers every
 * 20 ms, keeps the WAN link up and runs the EventTable handler of each event CallManager sends it.
 */
public class IntercomService extends Service implements CallCallbacks.Listener {
    private static final String TAG = "IntercomService";

    /**
     * Created in onCreate; onDestroy calls shutdownNow on it without a null check, so it relies on
     * onCreate having run.
     */
    public ScheduledThreadPoolExecutor tickExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate()");
        // Started with startForegroundService, so startForeground has to follow at once.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android O on. The channel id and name are both TAG,
            // and low importance keeps the notification silent.
            NotificationChannel channel = new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, TAG);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.sym_call_incoming).setContentTitle(TAG);
        // Notification id 1; startForeground needs a non-zero id.
        startForeground(1, builder.build());

        // If the service is created again while LinphoneManager is still alive, the existing
        // manager is kept, so this instance does not become its listener.
        if (!LinphoneManager.isInstanciated()) {
            LinphoneManager.createAndStart(getApplicationContext(), this);
        }

        // The call timers count in 20 ms steps.
        tickExecutor = new ScheduledThreadPoolExecutor(1);
        tickExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // A ScheduledThreadPoolExecutor task that throws is never run again, so each tick
                // catches and prints its exception to keep the timer alive.
                try {
                    CallManager.getInstance().onTimerTick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 20, 20, TimeUnit.MILLISECONDS);

        WanConnection wan = WanConnection.getInstance();
        wan.connect();
        // A new heartbeat scheduler is made on every onCreate and stored on the shared
        // WanConnection, where onDestroy finds it; the interval is in seconds.
        wan.heartbeatExecutor = new ScheduledThreadPoolExecutor(1);
        wan.heartbeatExecutor.scheduleAtFixedRate(wan.heartbeatTask, wan.heartbeatInterval, wan.heartbeatInterval, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A recreated sticky service gets a null intent, and an intent without the extra is
        // ignored.
        EventInfo eventInfo = intent == null ? null : (EventInfo) intent.getSerializableExtra("eventInfo");
        if (eventInfo != null) {
            int callState = CallManager.getInstance().callState;
            EventPacket row = null;
            // The first matching row wins, and a row matches only when both its call state and its
            // command type agree; the order of EventTable.handlers settles duplicates.
            for (EventPacket packet : EventTable.handlers) {
                if (packet.stateType == callState && packet.cmdType == eventInfo.cmdType) {
                    row = packet;
                    break;
                }
            }
            if (row == null) {
                Logger.warn(TAG, "onStartCommand(): no handler for state " + callState + ", cmd " + eventInfo.cmdType);
            } else {
                // The handler runs on the main thread, inside onStartCommand.
                row.listener.handleEvent(eventInfo);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the intent above can be null.
        return START_STICKY;
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        // Only logs the message.
        Logger.info(TAG, "onCallStateChanged(): " + message);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        // shutdownNow stops future ticks without waiting for a tick that is already running.
        tickExecutor.shutdownNow();
        WanConnection wan = WanConnection.getInstance();
        if (wan.heartbeatExecutor != null) {
            wan.heartbeatExecutor.shutdownNow();
        }
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
