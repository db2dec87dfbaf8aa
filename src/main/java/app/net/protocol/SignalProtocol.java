/*
 * Holds the most recent signaling packet and converts SDP bodies to and from their encrypted wire
 * form. pushSignal stores a received packet in receiveBuffer. pullSdpInfo then checks the sync
 * header and flag byte, takes the session id from the packet, decrypts the body with an AES key
 * derived from buildIvBytes and that id, and returns the length-prefixed SDP bytes. encryptBody
 * builds the key the same way from the shared sessionId, so the id read by pullSdpInfo also keys a
 * following encryptBody(…, true). All callers share one instance through getInstance.
 */
package app.net.protocol;

import app.net.connect.Protocol;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.log.Logger;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SignalProtocol {
    // 数据缓存
    public byte[] receiveBuffer;
    // 已接收数据的长度
    public int receivedLength;

    public final static byte[] EMPTY = new byte[] {};

    public byte[] requestHeader = new byte[] { 0x03, 0x00 };
    public byte flags;
    public byte[] encryptedData;
    public byte[] sdpData;
    public byte[] cipherOutput;

    /**
     * 协议的版本号, 占1个字节
     */
    public byte version = 0;
    /**
     * Session ID（从1开始）
     */
    public int sessionId = 1;
    /**
     * 头的长度
     */
    public byte headerSize = 0x11;
    public int bodyLength;
    /**
     * pullSdpInfo requires a packet longer than minPayloadLength + 17, which is at least 19 bytes
     * with the default of 1.
     */
    public int minPayloadLength = 1;
    /**
     * 包总长度（头 + 包体 + 尾）
     */
    public int totalLength;
    /**
     * 保留字段, 占2个字节
     */
    public byte[] reserved = new byte[2];
    public byte[] head;
    public byte[] tail;
    public byte checksum;

    private SignalProtocol() {
        receivedLength = 0;
        receiveBuffer = new byte[2000];
    }

    public synchronized static SignalProtocol getInstance() {
        return InstanceHolder.instance;
    }

    public void pushSignal(byte[] data, int length) {
        if (data == null || length <= 0) {
            Logger.error("SignalProtocol", "pushSignal() -- no data to push.");
            return;
        }
        if (length > 2000) {
            Logger.error("SignalProtocol", "pushSignal() -- data.length > BYTE_BUFFER_SIZE");
            return;
        }

        Logger.info("SignalProtocol", "pushSignal() -- start");

        // 数据大小
        receiveBuffer = new byte[length];
        System.arraycopy(data, 0, receiveBuffer, 0, length);
        // Resetting and then adding leaves receivedLength equal to length. pullSdpInfo treats zero
        // as nothing to parse.
        receivedLength = 0;
        // 数据缓存在指定位置
        receivedLength += length;
        Logger.info("SignalProtocol",
                 TextBuilders.startBuilder("pushSignal() -- end,responseData(")
                     .append(receivedLength)
                     .append(") ")
                     .append(ByteUtils.toHexStringWithSeparator(receiveBuffer, ' '))
                     .toString());
    }

    /**
     * 构造密钥所用的基础数据
     */
    public final byte[] buildIvBytes() {
        // Returns the 16-byte backing array of a fresh buffer. The key derivation in encryptBody
        // and pullSdpInfo reads all sixteen positions.
        ByteBuffer buffer = ByteBuffer.allocate(4 * 4);
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});
        return buffer.array();
    }

    /**
     * 加密包体
     * @param original       包体数据
     * @param waitForNextSdp true：沿用当前SessionID，false：先递增SessionID
     * @return 返回加密后的包体数据
     */
    public byte[] encryptBody(byte[] original, boolean waitForNextSdp)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // With waitForNextSdp false the id advances first, so each new exchange gets a new key.
        // True reuses the current id, which pullSdpInfo may have set from a received packet.
        if (!waitForNextSdp) {
            sessionId = nextSessionId();
        }
        Logger.info("SignalProtocol", TextBuilders.startBuilder("BodyISessionId:").append(sessionId).toString());

        // 构造密钥数据
        byte[] iv = buildIvBytes();
        // The bytes are little-endian, so sessionIdBytes[0] is the lowest byte: id 0x01020304
        // gives 04 03 02 01.
        byte[] sessionIdBytes = ByteUtils.intToBytes(sessionId);

        ByteBuffer buffer = ByteBuffer.allocate(iv.length);
        // The key is four 4-byte groups, each mixed with one id byte: iv[8..11] AND byte 1,
        // iv[0..3] XOR byte 3, iv[12..15] OR byte 0, and iv[4..7] plus byte 2, wrapping within a
        // byte. For id 0x01020304 those id bytes are 03, 01, 04 and 02. pullSdpInfo repeats this
        // exactly, so any change here must be made there too.
        byte[] part1 = new byte[] {
                (byte) (iv[8] & sessionIdBytes[1]),
                (byte) (iv[9] & sessionIdBytes[1]),
                (byte) (iv[10] & sessionIdBytes[1]),
                (byte) (iv[11] & sessionIdBytes[1]), };

        byte[] part2 = new byte[] {
                (byte) (iv[0] ^ sessionIdBytes[3]),
                (byte) (iv[1] ^ sessionIdBytes[3]),
                (byte) (iv[2] ^ sessionIdBytes[3]),
                (byte) (iv[3] ^ sessionIdBytes[3]), };

        byte[] part3 = new byte[] {
                (byte) (iv[12] | sessionIdBytes[0]),
                (byte) (iv[13] | sessionIdBytes[0]),
                (byte) (iv[14] | sessionIdBytes[0]),
                (byte) (iv[15] | sessionIdBytes[0]), };

        byte[] part4 = new byte[] {
                (byte) (iv[4] + sessionIdBytes[2]),
                (byte) (iv[5] + sessionIdBytes[2]),
                (byte) (iv[6] + sessionIdBytes[2]),
                (byte) (iv[7] + sessionIdBytes[2]), };

        buffer.put(part1);
        buffer.put(part2);
        buffer.put(part3);
        buffer.put(part4);

        byte[] ivBytes = buffer.array();
        SecretKeySpec keySpec = new SecretKeySpec(ivBytes, "AES"); //产生密钥

        Logger.info("cipher", keySpec.getAlgorithm() + " format=" + keySpec.getFormat());
        //构造加密或者解密类
        Cipher cipher = Cipher.getInstance("/AES/ECB/PKCS5Padding");
        Logger.info("cipher",
                 cipher.getAlgorithm() +
                         " Provider=" +
                         cipher.getProvider().getName() +
                         " " +
                         cipher.getProvider().getInfo());

        // 初始化加密解密
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // The ciphertext is also kept in cipherOutput. Cipher failures propagate as the declared
        // checked exceptions.
        cipherOutput = cipher.doFinal(original);

        return cipherOutput;
    }

    /**
     * 下一次的SessionID
     */
    public final synchronized int nextSessionId() {
        // Synchronized on the instance. After Integer.MAX_VALUE the increment wraps to
        // Integer.MIN_VALUE.
        return ++sessionId;
    }

    /**
     * 从接收的数据中解析SDP信息
     */
    public byte[] pullSdpInfo() {
        Logger.info("SignalProtocol", "pullSdpInfo()");

        try {
            if (receivedLength <= 0) {
                Logger.error("SignalProtocol", "pullSdpInfo() -- rcvDataLength <=0 return pull.");
                receivedLength = 0;
                return null;
            }

            Logger.info("SignalProtocol",
                     "pullSdpInfo() -- rcv data(" +
                             receiveBuffer.length +
                             ") " +
                             ByteUtils.toHexStringWithSeparator(receiveBuffer, ' '));

            byte[] tmp = new byte[3];

            // 从字节流的开头开始逐字节查找头部。
            int i = 0;
            // Slides a 3-byte window forward from index 0 until it matches. Each copy is followed
            // by i++, and the last window tried starts at receivedLength - 3.
            while (!Arrays.equals(Protocol.MAGIC_HEADER, tmp) && i <= receivedLength - 3) {
                System.arraycopy(receiveBuffer, i, tmp, 0, 3);
                i++;
            }

            // Only the presence of the header is checked. The offsets read below (7, 11, 12 and
            // 17) count from the start of receiveBuffer, not from where the header was found.
            if (!Arrays.equals(Protocol.MAGIC_HEADER, tmp)) {
                Logger.error("SignalProtocol", "pullSdpInfo() -- SYNC_HEADER not found");
                receivedLength = 0;
                return null;
            }

            // 数据长度不够继续接数据
            if (receiveBuffer.length <= minPayloadLength + 17) {
                receivedLength = 0;
                return null;
            }

            byte[] compressBytes = new byte[1];
            System.arraycopy(receiveBuffer, 12, compressBytes, 0, 1);
            // Byte 12 in hex gives two digits plus the separator, so 0x11 becomes "11 ". The first
            // digit is the high nibble and the second is the low nibble.
            String compressStr = ByteUtils.toHexStringWithSeparator(compressBytes, ' ');
            if (null == compressStr || compressStr.length() < 2) {
                return null;
            }
            String typeStr = compressStr.substring(0, 1);
            String gzipStr = compressStr.substring(1, 2);
            // A high nibble other than 1 returns the packet unchanged, as with 0x21. A high nibble
            // of 1 with a low nibble other than 1, as with 0x10, returns null. Only 0x11 goes on
            // to decryption.
            if (!"1".equals(typeStr)) {
                return receiveBuffer;
            }
            if (!"1".equals(gzipStr)) {
                return null;
            } else {
                byte[] requestBytes = new byte[1];
                System.arraycopy(receiveBuffer, 11, requestBytes, 0, 1);
                Logger.info("SignalProtocol",
                         "request(" +
                                 requestBytes.length +
                                 ") " +
                                 ByteUtils.toHexStringWithSeparator(requestBytes, ' '));

                byte[] sessionIdByte = new byte[4];
                System.arraycopy(receiveBuffer, 7, sessionIdByte, 0, 4);
                Logger.info("SignalProtocol",
                         "sessionIdByte(" +
                                 sessionIdByte.length +
                                 ") " +
                                 ByteUtils.toHexStringWithSeparator(sessionIdByte, ' '));
                // Bytes 7 to 10, read little-endian, replace the shared sessionId. Both the
                // decryption key and any later encryptBody(…, true) then use the sender's id.
                sessionId = ByteUtils.bytesToInt(sessionIdByte);

                Logger.info("SignalProtocol",
                         "sessionIdByte(" +
                                 sessionIdByte.length +
                                 ") " +
                                 ByteUtils.toHexStringWithSeparator(sessionIdByte, ' '));

                // 取包体数据
                int sdpBodyLength = receiveBuffer.length - 17 - 1;
                byte[] sdpBodyByte = new byte[sdpBodyLength];
                System.arraycopy(receiveBuffer, 17, sdpBodyByte, 0, sdpBodyByte.length);

                // 构造密钥数据
                byte[] iv = buildIvBytes();
                byte[] sessionIdBytes = ByteUtils.intToBytes(sessionId);

                ByteBuffer buffer = ByteBuffer.allocate(iv.length);
                byte[] part1 = new byte[] {
                        (byte) (iv[8] & sessionIdBytes[1]),
                        (byte) (iv[9] & sessionIdBytes[1]),
                        (byte) (iv[10] & sessionIdBytes[1]),
                        (byte) (iv[11] & sessionIdBytes[1]), };

                byte[] part2 = new byte[] {
                        (byte) (iv[0] ^ sessionIdBytes[3]),
                        (byte) (iv[1] ^ sessionIdBytes[3]),
                        (byte) (iv[2] ^ sessionIdBytes[3]),
                        (byte) (iv[3] ^ sessionIdBytes[3]), };

                byte[] part3 = new byte[] {
                        (byte) (iv[12] | sessionIdBytes[0]),
                        (byte) (iv[13] | sessionIdBytes[0]),
                        (byte) (iv[14] | sessionIdBytes[0]),
                        (byte) (iv[15] | sessionIdBytes[0]), };

                byte[] part4 = new byte[] {
                        (byte) (iv[4] + sessionIdBytes[2]),
                        (byte) (iv[5] + sessionIdBytes[2]),
                        (byte) (iv[6] + sessionIdBytes[2]),
                        (byte) (iv[7] + sessionIdBytes[2]), };

                buffer.put(part1);
                buffer.put(part2);
                buffer.put(part3);
                buffer.put(part4);

                byte[] ivBytes = buffer.array();
                SecretKeySpec keySpec = new SecretKeySpec(ivBytes, "AES"); //产生密钥

                //构造加密或者解密类
                Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
                // 初始化加密解密
                cipher.init(Cipher.DECRYPT_MODE, keySpec);

                byte[] secureSdpBodyByte = cipher.doFinal(sdpBodyByte);
                Logger.info("SignalProtocol",
                         "sdpBodyByte(" +
                                 secureSdpBodyByte.length +
                                 ") " +
                                 ByteUtils.toHexStringWithSeparator(secureSdpBodyByte, ' '));

                byte[] sdpHeadByte = new byte[4]; // 长度的字节数组
                // A decrypted body shorter than four bytes makes this copy throw, which the catch
                // turns into null.
                System.arraycopy(secureSdpBodyByte, 0, sdpHeadByte, 0, 4);
                Logger.info("SignalProtocol",
                         "" +
                                 sdpHeadByte.length +
                                 ") " +
                                 ByteUtils.toHexStringWithSeparator(sdpHeadByte, ' '));

                int sdpHeadInt = ByteUtils.bytesToInt(sdpHeadByte);

                Logger.info("SignalProtocol", "sdpHeadInt:" + sdpHeadInt);
                // 取包体: 长度含结尾的0（已随填充去掉），须在解密后的包体内
                if (sdpHeadInt < 1 || sdpHeadInt - 1 > secureSdpBodyByte.length - 4) {
                    return null;
                }

                // Example: 20 decrypted bytes with a length of 10 yield 9 bytes from offset 4. A
                // length of 18 would need 17 of the 16 bytes after the prefix, so it was rejected
                // above.
                byte[] sdpByte = new byte[sdpHeadInt - 1];
                System.arraycopy(secureSdpBodyByte, 4, sdpByte, 0, sdpByte.length);

                Logger.info("SignalProtocol",
                         "sdpBodyByte(" +
                                 sdpByte.length +
                                 ") " +
                                 ByteUtils.toHexStringWithSeparator(sdpByte, ' '));
                return sdpByte;
            }
        } catch (Exception e) {
            // Any failure, including a bad key, bad padding or an out-of-range copy, resets
            // receivedLength, so later calls return null until pushSignal runs again. A successful
            // parse leaves the buffer and length untouched, so calling again parses the same
            // packet again.
            e.printStackTrace();
            receivedLength = 0;
            return null;
        }
    }

    private static class InstanceHolder {
        public final static SignalProtocol instance = new SignalProtocol();
    }
}
