/*
 * Maps a caller string to an int device type, and extracts the lowest byte of an int.
 */
package vendor.sdk.client.intercom.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Version Codec
 *
 */
public class VersionCodec {
    /**
     * 解码
     */
    public static int parseVersion(String cparam) {
        // 长度不少于20位时按第5-8位判断，否则取前4位十六进制
        int caller;
        String callerStr = cparam;
        // For example, "0306AB" (6 chars) parses its first four hex digits to 0x0306. Inputs under
        // 4 chars or with non-hex digits throw.
        if (callerStr.length() >= 20) {
            caller = VersionCodec.parseLegacyVersion(callerStr);
        } else {
            caller = Integer.valueOf(callerStr.substring(0, 4), 16);
        }
        return caller;
    }

    /** 按第5-8位十六进制值选择版本号 */
    public static int parseLegacyVersion(String cparam) {
        int caller;
        int ct = Integer.valueOf(cparam.substring(4, 8), 16).intValue();
        // For example, "00001004..." gives 0x1004 and so 0x0306; any other value gives 0x0304.
        if (ct != 0x1004) {
            caller = 0x0304;
        } else {
            caller = 0x0306;
        }
        return caller;
    }

    /**
     * 编码,低字节编码
     */
    public static int encodeLowByte(int params) {
        int ret = -1;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(stream);
            dout.writeInt(params);
            byte[] bytes = stream.toByteArray();
            // writeInt is big-endian, so bytes[3] is the low byte, read as signed: 0x1FF gives -1,
            // the same as the IOException fallback.
            ret = bytes[3];
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return ret;
    }
}
