/*
 * Builds and parses the frames exchanged with the server: a 33-byte header, a body, and a 3-byte
 * tail of two 0xFF terminator bytes plus a checksum. buildRequest empties the body, has buildHead
 * fill the header from the instance fields and a new sequence number shared by all instances, then
 * appends the tail. parse splits a received array the same way and returns null for anything too
 * short or whose length field differs from its size. errorCallback receives -1 when a build step
 * reports failure.
 */
package app.net.connect;

import app.common.ProtocolCommands;
import app.net.protocol.ByteUtils;
import vendor.sdk.client.intercom.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Protocol {
	// ----------------------------------------------------------------
	// 通信协议框架

	// 长度: 3个字节
	public static final byte[] MAGIC_HEADER = { (byte) 0xD1, (byte) 0xD2,
			(byte) 0xD5 };
	// 协议版本号: 2个字节
	public byte[] version = ProtocolCommands.CMD_CONNECT;
	// 会话编号: 2个字节
	public byte[] sessionId = null;
	// 数据包序列号: 4 个字节
	public static int sequence = 0x01;
	// 命令编号: 4个字节
	public byte[] commandId;
	// 大文件标志: 1个字节 [0, 1]
	public byte flag = 0x0;
	// 操作状态码: 1个字节
	public byte status = 0x0;
	// 数据包总长度: 4个字节
	public int totalLength = 0;
	// 设备ID: 8个字节
	public byte[] deviceId = null;
	// 请求编号: 8个字节
	public byte[] requestCode = null;
	// 包体长度: 不固定长度
	public int bodyLength = 0;
	// 包体私有数据:
	public byte[] bodyBytes;
	// 包尾: [包结束符 0xFF 0xFF] [校验] 共3个字节
	public byte[] terminator = { (byte) 0xFF, (byte) 0xFF };
	public byte checksum;

	public byte[] headBytes;
	public byte[] tailBytes;
	/**
	 * 3 + 2 + 2 + 4 + 1 + 1 + 4 + 8 + 8 = 33, the header fields written by buildHead and read by
	 * parse.
	 */
	public int headerLength = 33;
	public int tailLength = 1 + terminator.length;// : 校验值 + 终结符 3字节
	public byte extraByte;

	// ------------------------------------------------------------------

	public static synchronized int nextSequence() {
		// Post-increment under the class lock: the first call returns 1 and concurrent builders
		// never get the same number; past Integer.MAX_VALUE it wraps to negative values.
		return sequence++;
	}

	public static final Protocol parse(byte[] responseData) {
		Logger.debug("BaseProtocol", "parse");
		// A 33-byte header plus a 3-byte tail, the size of a frame with an empty body.
		int min_length = 36;
		String err = null;
		if (responseData == null) {
			err = "data == null";
		} else if (responseData.length == 0) {
			err = "data length = 0";
		} else {
			Logger.info("BaseProtocol", "data length = "
					+ responseData.length);
			if (responseData.length >= min_length) {
				try {
					byte head[] = new byte[3];
					byte version[] = new byte[2];
					byte sessionId[] = new byte[2];
					byte commandId[] = new byte[4];
					byte flag[] = new byte[1];
					byte status[] = new byte[1];
					byte totalLength[] = new byte[4];
					byte deviceId[] = new byte[8];
					byte requestCode[] = new byte[8];
					byte extraByte[] = new byte[1];

					ByteBuffer rBuffer = ByteBuffer.wrap(responseData);
					Protocol result = new Protocol();
					result.headBytes = new byte[result.headerLength];
					// The first 33 bytes are copied out and split field by field, which leaves
					// rBuffer at the start of the body.
					rBuffer.get(result.headBytes);
					ByteBuffer headBuffer = ByteBuffer.wrap(result.headBytes);
					headBuffer.get(head);
					headBuffer.get(version);
					headBuffer.get(sessionId);
					// In frames built by buildHead these 4 bytes hold the sequence number.
					headBuffer.get(commandId);
					headBuffer.get(flag);
					headBuffer.get(status);
					headBuffer.get(totalLength);
					headBuffer.get(deviceId);
					headBuffer.get(requestCode);
					result.version = version;
					result.sessionId = sessionId;
					result.commandId = commandId;
					result.flag = flag[0];
					result.status = status[0];
					result.totalLength = ByteUtils.bytesToInt(totalLength);
					result.deviceId = deviceId;
					result.requestCode = requestCode;

					// A frame is accepted only when its size equals its length field; trailing
					// bytes or a partial frame give null.
					if (responseData.length == result.totalLength) {
						result.bodyLength = (result.totalLength - result.headerLength)
								- result.tailLength;
						// Worked example: a 40-byte frame has a body of 40 - 33 - 3 = 4 bytes;
						// with flag 1 an extra byte comes first and the body is 3. With flag 1 and
						// a 36-byte frame the size becomes -1, and the exception is caught and
						// null returned.
						if (flag[0] == 1) {
							rBuffer.get(extraByte);
							result.extraByte = extraByte[0];
							result.bodyLength -= 1;
						}
						result.bodyBytes = new byte[result.bodyLength];
						rBuffer.get(result.bodyBytes);
						result.tailBytes = new byte[result.tailLength];
						rBuffer.get(result.tailBytes);
						ByteBuffer runner = ByteBuffer.wrap(result.tailBytes);
						// The two terminator bytes are copied into this object's own array; the
						// checksum is the last byte.
						runner.get(result.terminator);
						result.checksum = runner.get();

						return result;

					} else {
						Logger.warn(
								"BaseProtocol",
								"data length "
										+ responseData.length
										+ ", parse length "
										+ result.totalLength
										+ ", not equal.");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
			err = "data length = " + responseData.length + ", < " + min_length
					+ " , invalid.";
		}
		Logger.warn("BaseProtocol", err);
		return null;
	}

	public synchronized boolean resetBody() {
		// The body is always empty, so each request built by buildRequest is 36 bytes.
		bodyBytes = new byte[0];
		return true;
	}

	public synchronized boolean buildHead(byte[] deviceIdBytes,
			byte[] requestCod) {
		ByteBuffer buffer = ByteBuffer.allocate(this.headerLength);
		// -----------------------------------------------------
		deviceId = deviceIdBytes;
		requestCode = requestCod;

		// 总长度 = 包头 + 包体 + 包尾
		totalLength = headerLength + tailLength + bodyBytes.length;
		buffer.put(MAGIC_HEADER);
		// version and sessionId must be 2 bytes and deviceId and requestCode 8; null or any other
		// size makes put throw, and the exception propagates out of buildRequest.
		buffer.put(version);
		buffer.put(sessionId);
		// The 4-byte command slot carries the next sequence number; commandId is not written here.
		buffer.put(ByteUtils.intToBytes(nextSequence()));
		buffer.put(flag);
		buffer.put(status);
		// Only the length field is written explicitly in little-endian order.
		buffer.put(ByteUtils.intToBytesInOrder(totalLength,
				ByteOrder.LITTLE_ENDIAN));
		buffer.put(deviceId);
		buffer.put(requestCode);
		// -----------------------------------------------------

		headBytes = buffer.array();
		return (headBytes != null);
	}

	/**
	 * 获取请求数据
	 */
	public byte[] buildRequest(byte[] deviceIdBytes,
			byte[] requestCod) {
		Logger.debug("BaseProtocol", "getRequestData");
		if (!resetBody()) {
			Logger.warn("BaseProtocol", "buildBody failed.");
			if (errorCallback != null) {
				errorCallback.onError(-1);
			}
			return null;
		}
		if (!buildHead(deviceIdBytes, requestCod)) {
			Logger.warn("BaseProtocol", "buildHead failed.");
			if (errorCallback != null) {
				errorCallback.onError(-1);
			}
			return null;
		}
		ByteBuffer buffer = ByteBuffer.allocate(tailLength);
		byte[][] bListArray = { headBytes, bodyBytes, terminator };
		byte sum = 0;
		// Byte addition wraps modulo 256 over head, body and terminator.
		for (int i = 0; i < bListArray.length; i++) {
			byte[] aBListArray = bListArray[i];
			for (byte aBList : aBListArray) {
				sum += aBList;
			}
		}
		byte n = 0;
		// checksum = -sum, so all frame bytes including it add to 0 modulo 256; a sum of 0x37
		// gives 0xC9, and 0x37 + 0xC9 = 0x100.
		checksum = (byte) (n - sum);
		buffer.put(terminator);
		buffer.put(checksum);
		tailBytes = buffer.array();
		// 组装最终的请求数据
		ByteBuffer bf = ByteBuffer.allocate(headBytes.length
				+ bodyBytes.length + tailBytes.length);
		bf.put(headBytes);
		bf.put(bodyBytes);
		bf.put(tailBytes);

		return bf.array();
	}

	public ErrorListener errorCallback;
	
	// ------------------------------------------------------------------
}
