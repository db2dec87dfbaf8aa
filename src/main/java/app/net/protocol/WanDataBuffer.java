/*
 * Reassembles protocol packets from a byte stream that arrives in chunks. pushData appends each
 * chunk to the static 2000-byte buffer and advances usedLength. pullProtocols repeatedly finds
 * Protocol.MAGIC_HEADER, shifts it to index 0, reads the packet length, hands complete packets to
 * Protocol.parse and moves the leftover bytes to the front. Incomplete data stays in the buffer
 * for the next push.
 */
package app.net.protocol;

import app.net.connect.Protocol;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WanDataBuffer {
    /**
     * pushData drops any single chunk larger than this.
     */
    private static final int BYTEBUFFER_SIZE = 2000;
    public static int usedLength;
    public static byte[] buffer;
    static {
        buffer = new byte[BYTEBUFFER_SIZE];
    }

    /**
     * 从wan缓冲区拉取完整的包，包括可能的粘包,是每次都处理缓冲区中的所有包
     */
    public static final List<Protocol> pullProtocols() {
        final String TAG = "DataPkgUtils";
        Logger.debug(TAG, "");

        List<Protocol> protocols = new ArrayList<Protocol>();

        Protocol protocol;
        boolean consumed; // 本次切除了数据时，继续处理后面的包
        // Each pass handles one packet. The loop repeats only when a pass sets consumed, so a pass
        // that waits for data, finds no header or throws ends the pull.
        do {
            protocol = null;
            consumed = false;
            Logger.debug(TAG, "pullSingleWan" );
            Logger.debug(TAG, "used " + usedLength);

            try {
                // 这一次，要拉取的包长度总共为remained
                int remained = usedLength;
                if (remained <= 0) {
                    Logger.error(TAG, "usedWan <=0 return pull.");
                    usedLength = 0;
                    // In a do-while, continue jumps to the while (consumed) test. Since consumed
                    // is still false, this ends the loop just as break would.
                    continue;
                }

                byte[] usedData = new byte[remained]; // 已接收的数据
                System.arraycopy(buffer, 0, usedData, 0, remained);
                ByteLogger.logBytes(TAG, "usedData", usedData);

                // 36 bytes is the least this code will try to parse, and it is also how much a
                // failed parse discards.
                if (usedLength < 36) {
                    String msg =
                        "used = " + usedLength + ", < " + 36 + " not enough to pull.";
                    Logger.error(TAG, msg);
                    continue;
                }

                // 寻找头部，防止半包或空白字节导致的头部字节丢失，导致的后续包都无法解析的的情况。
                // 从字节流的开头开始查找头部，一个字节一个字节查找，直到找到头部为止，然后切除这段字节流。
                byte[] magic = new byte[3];
                int startPosition = 0;
                while (!Arrays.equals(Protocol.MAGIC_HEADER, magic) && startPosition <= usedLength - 3) {
                    System.arraycopy(buffer, startPosition, magic, 0, 3);
                    startPosition++;
                }

                if (!Arrays.equals(Protocol.MAGIC_HEADER, magic)) {
                    Logger.error(TAG, "SYNC_HEADER not found");
                    // The search stops at usedLength - 3, so up to two trailing bytes that could
                    // begin a header are discarded with the rest.
                    usedLength = 0; //清空buffer
                    break;
                }

                // 循环结束时startPosition指向头部之后的一个字节，回退一位即为头部的位置
                startPosition--;
                // 从startPosition开始到usedLength为有用数据，startPosition之前的数据都是无用的数据。
                int remainLength = usedLength - startPosition;

                // 切除这段字节流
                byte[] remainDatas = new byte[remainLength];
                System.arraycopy(buffer, startPosition, remainDatas, 0, remainLength);
                if (startPosition > 0) {
                    System.arraycopy(remainDatas, 0, buffer, 0, remainLength);
                    usedLength = remainLength;
                }

                // 拉取出来的所有字节数组长度依然不够，继续接收。
                if (remainLength < 36) {
                    String msg =
                        "remained = " + remainLength + ", < " + 36 + " not enough to pull.";
                    Logger.error(TAG, msg);
                    break;
                }

                byte[] protocolDataLengthByte = new byte[4]; // 长度的字节数组
                // Bytes 13 to 16 of the packet, read little-endian, give its total length
                // including the header.
                System.arraycopy(buffer, 13, protocolDataLengthByte, 0, 4);
                int protocolDataLength = ByteUtils.bytesToInt(protocolDataLengthByte); // 整个包的长度
                Logger.info(TAG, "protocolDataLength " + protocolDataLength);
                int totalLength = Math.max(protocolDataLength, 0); // 计算出这个包的长度，负数按0处理，解析失败

                // A length beyond the buffered data means the packet is still arriving. The
                // shifted data is kept for the next pull.
                if (totalLength > usedLength) {
                    String msg =
                        "protocol.length " + totalLength + ", remained " + usedLength + ", not enough.";
                    Logger.error(TAG, msg);
                    break;
                }

                // 整个包的数据，从头部开始
                byte[] protocolData = new byte[totalLength];
                Logger.info(TAG, "protocol.length " + totalLength);
                System.arraycopy(buffer, 0, protocolData, 0, totalLength);

                Protocol parsed = Protocol.parse(protocolData);
                // 解析失败时只丢弃一个头部长度的数据
                int consumedLength = 36;
                if (parsed == null) {
                    Logger.error(TAG, "BaseProtocol.parse get null");
                } else {
                    consumedLength = totalLength;
                }
                remained = usedLength - consumedLength; // 当剩余长度大于0时，则继续判断是否有下一个包

                Logger.info(TAG, "remainedLength " + remained);
                // Example: 100 bytes holding a 60-byte packet leave 40, which are copied to the
                // front. usedLength becomes 40, and the next pass tries them.
                if (remained > 0) {
                    byte[] bytes = new byte[remained];
                    System.arraycopy(buffer, consumedLength, bytes, 0, remained);
                    System.arraycopy(bytes, 0, buffer, 0, remained);
                    usedLength = remained;
                } else {
                    usedLength = 0;
                }
                consumed = true;
                protocol = parsed;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != protocol) {
                protocols.add(protocol);
            }
        }
        while (consumed);

        Logger.info(TAG, TextBuilders.startBuilder("pull get protocol list size = ").append(protocols.size()).toString());
        return protocols;
    }

    /**
     * 接收数据并保存到wan缓冲区
     * <ul>
     * <li>wan缓冲区的作用，当接收的数据很大，多次才能接收完毕时，
     * <li>当以前接收的数据，仍然保存在wan缓冲区中。
     */
    public static final void pushData(byte[] data) {
        final String TAG = "DataPkgUtils";
        Logger.debug(TAG, "");

        if (data == null) {
            Logger.error(TAG, "no data to push.");
            return;
        }

        ByteLogger.logBytes(TAG, "pushData", data);

        if (data.length > BYTEBUFFER_SIZE) {
            Logger.debug(TAG, "data.length > BYTEBUFFER_SIZE");
            return;
        }

        // 如果wan缓冲区的剩余空间不能容下数据，就把以前的数据抛弃。
        if (data.length > (BYTEBUFFER_SIZE - usedLength)) {
            Logger.debug(TAG, "data.length > BYTEBUFFER_SIZE - usedWan");
            usedLength = 0;
        }

        System.arraycopy(data, 0, buffer, usedLength, data.length);
        Logger.debug(TAG, "usedWan before " + usedLength);
        usedLength += data.length;
        Logger.debug(TAG, TextBuilders.startBuilder("usedWan after ").append(usedLength).toString());
    }
}
