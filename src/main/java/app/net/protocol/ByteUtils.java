/*
 * Converts between byte arrays and hex text or little-endian integers for the protocol code. The
 * integer helpers share the byteOrder constant, so intToBytes, longToBytes, buildDeviceHeader and
 * bytesToInt all put the least significant byte first.
 */
package app.net.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    /**
     * Little-endian: intToBytes(1) gives 01 00 00 00, and bytesToInt reads those four bytes back
     * as 1.
     */
    public static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    /**
     * 逐字节格式化字节数组并拼接成字符串
     */
    public static String formatBytes(byte[] data) {
        StringBuffer result = new StringBuffer();
        for (byte b : data) {
            // %02X pads to two uppercase digits, and a negative byte prints as its unsigned value,
            // so (byte) -1 gives FF and 10 gives 0A.
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    /**
     * 逐字节格式化字节数组，每个字节后加上分隔符
     */
    public static String formatBytesWithSeparator(byte[] data, char separator) {
        StringBuffer result = new StringBuffer();
        for (byte b : data) {
            result.append(String.format("%02X", b));
            result.append(separator);
        }
        return result.toString();
    }

    /**
     * 字节数组转十六进制字符串，每字节两位
     */
    public static String toHexString(byte[] data) {
        StringBuffer result = new StringBuffer();
        for (byte b : data) {
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    /**
     * 字节数组转十六进制字符串，每个字节后加上分隔符
     */
    public static String toHexStringWithSeparator(byte[] data, char separator) {
        StringBuffer result = new StringBuffer();
        for (byte b : data) {
            result.append(String.format("%02X", b));
            // The separator also follows the last byte, so {0x0A, 0xFF} with ' ' gives "0A FF "
            // with a trailing space. An empty array gives an empty string.
            result.append(separator);
        }
        return result.toString();
    }

    public static byte[] intToBytes(int src) {
        return intToBytesInOrder(src, byteOrder);
    }

    /**
     * int 到 byte[]，按指定的字节序
     *
     * @param i 需要转换为byte数组的整行值。
     * @param byteOrder 字节序
     * @return byte数组
     */
    public static byte[] intToBytesInOrder(int i, ByteOrder byteOrder) {
        // Four bytes hold exactly one int, so the returned backing array is the whole encoding in
        // the requested order.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);

        buffer.putInt(i);
        return buffer.array();
    }

    public static byte[] longToBytes(long i) {
        ByteOrder byteOrder = ByteUtils.byteOrder;

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(byteOrder);

        buffer.putLong(i);
        return buffer.array();
    }

    public static byte[] buildDeviceHeader(String deviceType, long mac) {
        ByteOrder byteOrder = ByteUtils.byteOrder;
        // deviceType must be four hex digits that parse as a signed short, so values above 7FFF
        // make Short.parseShort throw NumberFormatException.
        if (deviceType == null || deviceType.length() != 4) {
            throw new IllegalArgumentException("parameter 'deviceType' invalid.");
        }
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(byteOrder);
        buffer.putLong(mac);
        // The long fills all eight bytes little-endian. Moving to position 6 overwrites the two
        // most significant mac bytes with the device type, so "0102" ends the header with 02 01.
        buffer.position(6);
        short value = Short.parseShort(deviceType, 16);
        buffer.putShort(value);
        buffer.flip();
        return buffer.array();
    }

    /**
     * byte 到 int
     *
     * @param bytes 字节数组
     * @return 一个整形值
     */
    public static int bytesToInt(byte[] bytes) {
        ByteOrder byteOrder = ByteUtils.byteOrder;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(byteOrder);

        // Reads the first four bytes little-endian. Extra bytes are ignored, and fewer than four
        // throw BufferUnderflowException.
        return buffer.getInt();
    }
}
