/*
 * Copies between file streams, checks a file's MD5 against an expected hex string, and reads or
 * writes whole text files. The text readers join lines with no separator and, on an I/O error,
 * return whatever was read so far instead of throwing. calculateMD5 reports setup failures as null
 * but turns read errors into a RuntimeException, which checkMD5 passes on.
 */
package com.tallavik.android.nabu.api.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    /**
     * Moves the whole source, from position 0 to its current size, in a single transferTo call.
     * The nested finally makes sure the destination channel is closed even if closing the source
     * channel throws.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile)
            throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } finally {
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        }
    }

    /**
     * Returns false for a null or empty expected value or a null file. It also returns false for a
     * null digest, which means no MD5 algorithm or a file that could not be opened. Case is
     * ignored, so an uppercase expected hash matches the lowercase output.
     */
    public static boolean checkMD5(String remoteMD5, File remoteFile) {
        if(remoteMD5 == null || remoteMD5.equals("") || remoteFile == null)
            return false;
        String calculatedDigest = calculateMD5(remoteFile);
        if(calculatedDigest == null)
            return false;
        return calculatedDigest.equalsIgnoreCase(remoteMD5);
    }

    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0)
                digest.update(buffer, 0, read);
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the 16 digest bytes non-negative, and toString(16) then drops leading
            // zeros, so padding to 32 characters with spaces and swapping them for 0 restores
            // them. A digest starting with byte 0x0f, for example, gives 31 hex digits and gets
            // one 0 in front.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads a named asset with the platform default charset, joining lines so that a\nb becomes
     * ab. A missing asset or read error is printed, and the text gathered so far, possibly empty,
     * is returned.
     */
    public static String readTextFileFromAssets(Context context, String filename){
        AssetManager assetManager = context.getAssets();
        StringBuilder sb = new StringBuilder();
        InputStream input = null;
        try {
            input = assetManager.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e){
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins lines the same way as the asset reader; a missing file gives an empty string.
     */
    public static String readFile(File file) {
        StringBuilder text = new StringBuilder();
        FileInputStream fIn = null;

        try {

            fIn = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));

            String aDataRow = "";
            while ((aDataRow = reader.readLine()) != null) {
                text.append(aDataRow);
            }
            reader.close();
            fIn.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                }
            }
        }

        return text.toString();
    }

    /**
     * Opens with append false, so any existing content is replaced by data. Write errors are
     * printed, not thrown.
     */
    public static void writeTextToFile(Context context, File file, String data){
        BufferedWriter buf = null;
        try {
            boolean append = false;
            buf = new BufferedWriter(new FileWriter(file, append));
            buf.append(data);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
