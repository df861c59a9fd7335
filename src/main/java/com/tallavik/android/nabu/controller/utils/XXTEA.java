/*
 * Encrypts and decrypts byte arrays as arrays of 32-bit words. toInts reads the bytes into words,
 * encrypt or decrypt mixes the words with mx over several rounds, and toBytes writes them back.
 * decrypt undoes encrypt by running the same rounds in reverse order, with a falling sum.
 */
package com.tallavik.android.nabu.controller.utils;

/**
 * XXTEA (corrected Block TEA) as the band uses it: the data is read as 32-bit words and the
 * 16-byte key as four words, both little-endian. The output is as long as the input; the data
 * must be a multiple of 4 bytes and at least 8 bytes long.
 */
public class XXTEA {
    /**
     * The standard XXTEA constant; int overflow wraps modulo 2^32, as the algorithm expects.
     */
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = toInts(data, data.length / 4);
        int[] k = toInts(key, 4);
        int n = v.length;
        // Fewer words give more rounds: 8 bytes (n = 2) get 32 rounds, and the 16-byte user key (n
        // = 4) gets 19.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1], y;
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n - 1; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n - 1] += mx(sum, y, z, p, e, k);
        }
        return toBytes(v);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        int[] v = toInts(data, data.length / 4);
        int[] k = toInts(key, 4);
        int n = v.length;
        int rounds = 6 + 52 / n;
        // Starts at the sum of the last encryption round, for example 19 * DELTA when n = 4, and
        // steps down by DELTA each round.
        int sum = rounds * DELTA;
        int y = v[0], z;
        while (rounds-- > 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n - 1; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n - 1];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return toBytes(v);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // Logical shifts (>>>) keep the sign bit out, which matches unsigned arithmetic; the key
        // word is picked by (p & 3) ^ e.
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toInts(byte[] data, int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // Little-endian: the bytes 01 02 03 04 give 0x04030201.
            result[i] = (data[i * 4] & 0xFF) | (data[i * 4 + 1] & 0xFF) << 8
                    | (data[i * 4 + 2] & 0xFF) << 16 | (data[i * 4 + 3] & 0xFF) << 24;
        }
        return result;
    }

    private static byte[] toBytes(int[] data) {
        byte[] result = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            result[i * 4] = (byte) data[i];
            result[i * 4 + 1] = (byte) (data[i] >>> 8);
            result[i * 4 + 2] = (byte) (data[i] >>> 16);
            result[i * 4 + 3] = (byte) (data[i] >>> 24);
        }
        return result;
    }
}
