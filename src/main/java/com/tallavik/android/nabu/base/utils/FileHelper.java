/*
 * Builds paths of band data files under the app cache and appends bytes to them. saveToFile
 * appends data to the file for a name and device id, appendToFile copies one file onto the end of
 * another, and deleteFile removes a file. saveToFile gets its path from getFileAbsolutePath, which
 * also creates the folder, so the first save works on an empty cache.
 */
package com.tallavik.android.nabu.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Band data files, named "<name>_<deviceId>.bin" in the cache folder FileUploader uploads from
 * (e.g. file_fitness_D1.bin). Data is always appended.
 */
public class FileHelper {
    private static final String NABU_PATH = "/nabu_data";
    private static FileHelper instance;

    public static FileHelper getInstance() {
        if (instance == null) {
            synchronized (FileHelper.class) {
                if (instance == null) {
                    instance = new FileHelper();
                }
            }
        }
        return instance;
    }

    private FileHelper() {
    }

    public String getFileAbsolutePath(Context context, String name, String deviceId) {
        File rootFile = new File(context.getCacheDir().getAbsolutePath() + NABU_PATH);
        // Runs on every call; when the folder already exists it does nothing.
        rootFile.mkdirs();
        return rootFile.getAbsolutePath() + "/" + name + "_" + deviceId + ".bin";
    }

    public void saveToFile(Context context, String name, String deviceId, byte[] data) throws IOException {
        // The true flag opens in append mode, so a missing file is created and earlier data is
        // kept.
        FileOutputStream out = new FileOutputStream(getFileAbsolutePath(context, name, deviceId), true);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Appends the whole of from to the end of to.
     */
    public void appendToFile(Context context, File from, File to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out;
        try {
            out = new FileOutputStream(to, true);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public void deleteFile(Context context, File file) {
        file.delete();
    }
}
