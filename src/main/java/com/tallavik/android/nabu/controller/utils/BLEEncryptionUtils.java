package com.tallavik.android.nabu.controller.utils;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Keys of the band protocol. Every user has a 16-byte key, the MD5 of the user id. The band
 * learns it in authentication from the frame of getEncryptedUserKey, then encrypts the payloads of
 * frames with flag bit 6 set with it, and proves it knows it with VerifyCode.
 */
public class BLEEncryptionUtils {
    private static BLEEncryptionUtils instance;

    /**
     * Fixed key shared with the band; it encrypts only the user key in the authentication frame.
     */
    private static final byte[] AUTH_KEY = new byte[]{
            (byte) 0xE3, (byte) 0x42, (byte) 0x07, (byte) 0xDB, (byte) 0x5C, (byte) 0xD6, (byte) 0xBA, (byte) 0xE8,
            (byte) 0x6A, (byte) 0x3D, (byte) 0xCF, (byte) 0x5D, (byte) 0xC4, (byte) 0xB6, (byte) 0xC4, (byte) 0x96};

    public static BLEEncryptionUtils getInstance() {
        if (instance == null) {
            synchronized (BLEEncryptionUtils.class) {
                if (instance == null) {
                    instance = new BLEEncryptionUtils();
                }
            }
        }
        return instance;
    }

    private BLEEncryptionUtils() {
    }

    /**
     * MD5 of the UTF-8 user id, 16 bytes.
     */
    public byte[] getUserKey(String userId) {
        try {
            return MessageDigest.getInstance("MD5").digest(userId.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The frame that hands the user key to the band: 48 14 40 01 followed by the user key
     * encrypted with AUTH_KEY, 20 bytes.
     */
    public byte[] getEncryptedUserKey(Context context, String userId) {
        byte[] header = new byte[]{0x48, 0x14, 0x40, 0x01};

        ByteBuffer dlc = ByteBuffer.allocate(header[1]);
        dlc.put(header).put(XXTEA.encrypt(getUserKey(userId), AUTH_KEY));
        return dlc.array();
    }

    /**
     * Decrypts data from offset to the end with the user key. Returns null when that part cannot
     * be XXTEA data (shorter than 8 bytes or not a multiple of 4), which callers take as a plain
     * payload, or when there is no key.
     */
    public byte[] decrypt(Context context, String userId, byte[] data, int offset) {
        try {
            int length = data.length - offset;
            if (length < 8 || length % 4 != 0)
                return null;
            return XXTEA.decrypt(Arrays.copyOfRange(data, offset, data.length), getUserKey(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
