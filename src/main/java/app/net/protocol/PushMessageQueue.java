/*
 * Process-wide queue of received push status messages, created lazily by the nested holder class.
 * enqueue drops null entries and entries whose message is null or empty, and the public
 * messageQueue field is the only way to read them.
 */
package app.net.protocol;

import android.text.TextUtils;

import app.packet.StatusInfo;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 接收到的Push消息队列
 */
public class PushMessageQueue {
    public LinkedBlockingQueue<StatusInfo> messageQueue = new LinkedBlockingQueue<StatusInfo>();

    private PushMessageQueue() {

    }

    public synchronized static PushMessageQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Push消息添加到接收消息队列
     */
    public void enqueue(StatusInfo statusInfo) {
        if (statusInfo == null || TextUtils.isEmpty(statusInfo.message)) {
            return;
        }
        messageQueue.offer(statusInfo);
    }

    private static class InstanceHolder {
        public final static PushMessageQueue instance = new PushMessageQueue();
    }

}
