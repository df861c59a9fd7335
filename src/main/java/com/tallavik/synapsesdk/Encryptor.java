/*
 * Encrypt and Decrypt are inverses. Encrypt puts its fresh IV in front of the cipher text before
 * Base64-encoding it, and Decrypt splits the decoded bytes at IV_LENGTH to get the IV back. Both
 * build the key anew through GetKey on every call, so SynapseSDK.AppContext must be set before
 * either is used. If the package name or ANDROID_ID changes, the key changes and text encrypted
 * earlier no longer decrypts.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials the SDK stores in preferences. AES/CBC with a key bound to the app and
 * the device: SHA-256 of the package name and the ANDROID_ID of SynapseSDK.AppContext. The text is
 * Base64 of a random 16-byte IV followed by the cipher text.
 */
public class Encryptor
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES blocks are 16 bytes, and CBC needs an IV of exactly one block.
     */
    private static final int IV_LENGTH = 16;

    public static String Encrypt(String text) throws UnsupportedEncodingException, GeneralSecurityException
    {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on each call means the same text gives different output each time.
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, GetKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

        // For example, 5 bytes of UTF-8 pad to one 16-byte block, so the result is 32 bytes and
        // encodes to 44 Base64 characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String Decrypt(String text) throws UnsupportedEncodingException, GeneralSecurityException
    {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, GetKey(), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // With a wrong key or corrupted data, padding removal usually fails with a
        // GeneralSecurityException.
        byte[] decrypted = cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length));
        return new String(decrypted, "UTF-8");
    }

    private static SecretKeySpec GetKey() throws UnsupportedEncodingException, GeneralSecurityException
    {
        Context context = SynapseSDK.AppContext;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // SHA-256 gives 32 bytes, so the cipher runs as AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + androidId).getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }
}
