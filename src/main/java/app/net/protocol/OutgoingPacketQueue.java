/*
 * Process-wide queue of raw packets waiting to be sent, created lazily by the nested holder class.
 * It has no dequeue method, and its queue field is public.
 */
package app.net.protocol;

import app.packet.RawPacket;

import java.util.concurrent.LinkedBlockingQueue;

public class OutgoingPacketQueue {
    public LinkedBlockingQueue<RawPacket> packetQueue = new LinkedBlockingQueue<RawPacket>();
    private OutgoingPacketQueue() {

    }

    public synchronized static OutgoingPacketQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 将待发送数据包添加到待发送队列中
     */
    public void enqueue(RawPacket packet) {
        byte[] bytes = packet.payload;
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // Created without a capacity, the queue accepts up to Integer.MAX_VALUE packets before
        // offer returns false.
        packetQueue.offer(packet);

    }

    private static class InstanceHolder {
        public final static OutgoingPacketQueue instance = new OutgoingPacketQueue();
    }
}
