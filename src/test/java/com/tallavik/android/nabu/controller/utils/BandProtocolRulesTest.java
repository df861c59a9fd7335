package com.tallavik.android.nabu.controller.utils;

import com.tallavik.android.nabu.base.utils.HexUtils;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the band protocol that pairing, sync and notifications rest on.
 */
public class BandProtocolRulesTest {

    private static final byte[] KEY_0_TO_15 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    /**
     * The key that encrypts the user key in the authentication frame, as the band holds it.
     */
    private static final byte[] AUTH_KEY = {
            (byte) 0xE3, (byte) 0x42, (byte) 0x07, (byte) 0xDB, (byte) 0x5C, (byte) 0xD6, (byte) 0xBA, (byte) 0xE8,
            (byte) 0x6A, (byte) 0x3D, (byte) 0xCF, (byte) 0x5D, (byte) 0xC4, (byte) 0xB6, (byte) 0xC4, (byte) 0x96};

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void xxteaMatchesTheReferenceVectorsAndRoundTrips() {
        // Vectors from the reference definition of XXTEA (words little-endian).
        assertArrayEquals(hex("ab043705808c5d57"), XXTEA.encrypt(new byte[8], new byte[16]));
        assertArrayEquals(hex("f832d973ce66eb6b"), XXTEA.encrypt(new byte[8], KEY_0_TO_15));
        assertArrayEquals(hex("62926507168d9e1e1019f6fd4fcf8dfe"),
                XXTEA.encrypt(hex("101112131415161718191a1b1c1d1e1f"), KEY_0_TO_15));

        // Title and message segments are 8 or 16 bytes and keep their length.
        for (byte[] data : new byte[][]{"Hi there".getBytes(), "A message of 16B".getBytes()}) {
            byte[] encrypted = XXTEA.encrypt(data, KEY_0_TO_15);
            assertEquals(data.length, encrypted.length);
            assertFalse(Arrays.equals(data, encrypted));
            assertArrayEquals(data, XXTEA.decrypt(encrypted, KEY_0_TO_15));
        }
    }

    @Test
    public void bandLearnsTheUserKeyAndItsVerifyCodePassesTheAppsCheck() {
        BLEEncryptionUtils utils = BLEEncryptionUtils.getInstance();
        String userId = "user-0042";
        byte[] userKey = utils.getUserKey(userId);
        assertTrue(userKey.length >= 16);
        assertArrayEquals(userKey, utils.getUserKey(userId));
        assertFalse(Arrays.equals(userKey, utils.getUserKey("user-0043")));

        // Authentication step 4: a complete frame whose id the app's time rewrites leave alone.
        byte[] frame = utils.getEncryptedUserKey(null, userId);
        assertEquals(frame.length, frame[1]);
        assertTrue(frame[0] != 0x67 && frame[0] != 0x79);
        byte[] bandKey = XXTEA.decrypt(Arrays.copyOfRange(frame, 4, frame.length), AUTH_KEY);
        assertArrayEquals(Arrays.copyOf(userKey, 16), bandKey);

        // The band's 0x47 reply: k0 = 0x55 ^ even key bytes, k1 = 0xAA ^ odd key bytes, sent k1, k0.
        byte k0 = 0x55, k1 = (byte) 0xAA;
        for (int i = 0; i < 16; i += 2) {
            k0 ^= bandKey[i];
            k1 ^= bandKey[i + 1];
        }
        byte[] reply = {0x47, 0x06, 0x00, 0x01, k1, k0};

        // The check of BLETaskService.processKeyVerification.
        byte[] key = VerifyCode.genCode(utils.getUserKey(userId));
        assertTrue(reply.length == 6 && reply[4] == key[1] && reply[5] == key[0]);
    }

    @Test
    public void encryptedPayloadsDecryptWithTheUserKeyAndOddLengthsAreTakenAsPlain() {
        BLEEncryptionUtils utils = BLEEncryptionUtils.getInstance();
        String userId = "user-0042";
        byte[] payload = hex("100c11080510001e0032001400050000");
        byte[] frame = new byte[20];
        System.arraycopy(new byte[]{0x10, 0x14, 0x40, 0x01}, 0, frame, 0, 4);
        System.arraycopy(XXTEA.encrypt(payload, utils.getUserKey(userId)), 0, frame, 4, 16);
        assertArrayEquals(payload, utils.decrypt(null, userId, frame, 4));

        // A 13-byte plain fitness payload cannot be XXTEA data: null, so the raw bytes are used.
        assertNull(utils.decrypt(null, userId, Arrays.copyOf(frame, 17), 4));
    }

    @Test
    public void hexUtilsReadAndWriteBigEndianAsTheFramesDo() {
        // 0x5B today summary after its header: steps 3, distance 3, calories 3, active 2, sleep 2.
        byte[] summary = hex("5B110001" + "011170" + "002710" + "0009C4" + "003C" + "01E0");
        assertEquals(70000, HexUtils.getInt(Arrays.copyOfRange(summary, 4, 7)));
        assertEquals(10000, HexUtils.getInt(Arrays.copyOfRange(summary, 7, 10)));
        assertEquals(2500, HexUtils.getInt(Arrays.copyOfRange(summary, 10, 13)));
        assertEquals(60, HexUtils.getInt(Arrays.copyOfRange(summary, 13, 15)));
        assertEquals(480, HexUtils.getInt(Arrays.copyOfRange(summary, 15, 17)));

        // Fitness minutes, sleep bit counts and icon indexes: two bytes, high first, unsigned.
        assertEquals(300, HexUtils.getIntFrom2Bytes((byte) 0x01, (byte) 0x2C));
        assertEquals(65534, HexUtils.getIntFrom2Bytes((byte) 0xFF, (byte) 0xFE));
        assertEquals(0x0123, HexUtils.getIntFrom2Bytes(new byte[]{0x01, 0x23}));

        // The writers of BLETaskUtils give what the readers take back.
        assertArrayEquals(new byte[]{0x01, 0x2C}, HexUtils.get2ByteInteger(300));
        assertArrayEquals(new byte[]{0x01, 0x11, 0x70}, HexUtils.get3ByteInteger(70000));
        assertEquals(8050, HexUtils.getInt(HexUtils.get3ByteInteger(8050)));

        // Upper-case hex without separators (scan record markers such as "0103" and "BBAA").
        assertEquals("0103BBAA", HexUtils.getString(new byte[]{0x01, 0x03, (byte) 0xBB, (byte) 0xAA}));
        assertEquals("", HexUtils.getString(null));
        assertEquals("AB12", HexUtils.getAsciiString(new byte[]{0x41, 0x42, 0x31, 0x32}));
    }
}
