/*
 * Folds a 16-byte key into a two-byte code: even-indexed key bytes XOR into 0x55, odd-indexed ones
 * into 0xAA; shorter keys give null.
 */
package com.tallavik.android.nabu.controller.utils;

public class VerifyCode {
	public static byte[] genCode(byte[] randKey) {
		try {
			byte[] vCode;

			vCode = new byte[]{(byte) 0x55, (byte) 0xAA};

			for (int i = 0; i < 8; i++) {
				vCode[0] ^= randKey[i * 2];
				vCode[1] ^= randKey[i * 2 + 1];
			}
		
			return vCode;
		} catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
