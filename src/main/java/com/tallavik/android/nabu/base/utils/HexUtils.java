package com.tallavik.android.nabu.base.utils;

import java.nio.charset.Charset;

/**
 * Byte, hex and int conversions for band frames. Multi-byte integers are unsigned and big-endian
 * (high byte first), the order of the app's own ByteBuffer writes.
 */
public class HexUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex without separators, e.g. {0x01, 0x03} gives "0103". Null gives "".
     */
    public static String getString(byte[] data) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String getAsciiString(byte[] data) {
        return new String(data, Charset.forName("US-ASCII"));
    }

    /**
     * 300 gives {0x01, 0x2C}.
     */
    public static byte[] get2ByteInteger(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 70000 gives {0x01, 0x11, 0x70}.
     */
    public static byte[] get3ByteInteger(int value) {
        return new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int getIntFrom2Bytes(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int getIntFrom2Bytes(byte[] data) {
        return getIntFrom2Bytes(data[0], data[1]);
    }

    /**
     * Reads the whole array as one unsigned big-endian number (2 or 3 bytes in the frames).
     */
    public static int getInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
