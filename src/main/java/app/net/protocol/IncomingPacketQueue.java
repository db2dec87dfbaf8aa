/*
 * Process-wide queue of received raw packets waiting to be parsed, created lazily by the nested
 * holder class. enqueue skips packets with no payload, and pollPacket takes the oldest one, or
 * null when the queue is empty.
 */
package app.net.protocol;

import app.packet.RawPacket;

import java.util.concurrent.LinkedBlockingQueue;

public class IncomingPacketQueue {
    public LinkedBlockingQueue<RawPacket> packetQueue = new LinkedBlockingQueue<RawPacket>();

    private IncomingPacketQueue() {

    }

    public synchronized static IncomingPacketQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 将待解析数据包添加到待解析队列（接收到的数据包添加到待接收数据包队列）中
     */
    public void enqueue(RawPacket packet) {
        byte[] bytes = packet.payload;
        // A null packet throws NullPointerException on the payload read.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        packetQueue.offer(packet);

    }

    /**
     * 读取待解析队列（接收队列）
     */
    public RawPacket pollPacket() {
        return packetQueue.poll();
    }

    private static class InstanceHolder {
        public final static IncomingPacketQueue instance = new IncomingPacketQueue();
    }
}
