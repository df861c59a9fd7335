/*
 * Decides which bundled firmware fits a band and where to find it. Each public lookup reads the
 * software_manifest.txt asset into one string and parses it with Jackson into FW_Manifest_Object
 * entries. It then keeps the entries whose type and model equal the device's. Versions are
 * compared as strings after normalisedVersion pads their first three dot-separated parts to equal
 * width. The chosen file name becomes an android.resource URI in the app's raw resources.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.FW_Manifest_Object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FWUpdateUtils {
    public static final String FW_MANIFEST_FILE_NAME = "software_manifest.txt";

    /**
     * Returns true as soon as any matching entry is strictly newer than the device's software
     * version; an empty manifest or no such entry gives false.
     */
    public static boolean hasNewFWUpdate(Context context, WearableDevice device) {
        String fwManifestJsonStr = readFileFromAsset(context, FW_MANIFEST_FILE_NAME);
        if (TextUtils.isEmpty(fwManifestJsonStr)) {
            Logger.d("FW Manifest is empty!");
            return false;
        }
        // get list of FW from JSON
        List<FW_Manifest_Object> fwList = getFW_Manifest(fwManifestJsonStr);
        for (FW_Manifest_Object fw : fwList) {
            if (fw.type.equals(device.mType) && fw.model.equals(device.mModel)) {
                if (normalisedVersion(device.mSoftwareVersion).compareTo(normalisedVersion(fw.version)) < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** get FW file name from manifest based on Firmware Version / Type / Model number of  attached WearableDevice
     * @param context
     * @param device
     * @return uri to raw folder of app
     */
    public static Uri getFWFileUri(Context context, WearableDevice device) {
        if (device == null) {
            Logger.d("getFWFIleUri: Device is null!");
            return null;
        }
        String fwManifestJsonStr = readFileFromAsset(context, FW_MANIFEST_FILE_NAME);
        if (TextUtils.isEmpty(fwManifestJsonStr)) {
            Logger.d("FW Manifest is empty!");
            return null;
        }
        // get list of FW from JSON
        List<FW_Manifest_Object> fwList = getFW_Manifest(fwManifestJsonStr);
        String fwFileName = getFWFileName(fwList, device);
        // An empty name means no matching entry was at or above the device's version, and yields
        // null.
        if (TextUtils.isEmpty(fwFileName)) return null;
        Logger.d("FW FileName" + fwFileName);
        return getFileUriFromRawFolder(context, fwFileName);
    }

    public static String getLatestFWVersion(Context context, WearableDevice device) {
        if (device == null) {
            Logger.d("getFWFIleUri: Device is null!");
            return null;
        }
        String fwManifestJsonStr = readFileFromAsset(context, FW_MANIFEST_FILE_NAME);
        if (TextUtils.isEmpty(fwManifestJsonStr)) {
            Logger.d("FW Manifest is empty!");
            return null;
        }
        // get list of FW from JSON
        List<FW_Manifest_Object> fwList = getFW_Manifest(fwManifestJsonStr);
        // Returns the first matching entry's version as listed, whether or not it is newer than
        // the device's.
        return getFWVersionName(fwList, device);
    }

    /**
     * Lines are joined with no separator, so the result has no line breaks. On a read error,
     * whatever was read before it, possibly nothing, is returned.
     */
    public static String readFileFromAsset(Context context, String fileName) {
        BufferedReader in = null;
        StringBuilder buf = new StringBuilder();
        AssetManager assets = context.getAssets();
        try {
            in = new BufferedReader(new InputStreamReader(assets.open(fileName), "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString();
    }

    /**
     * Returns null when the text is not valid JSON or does not map to a list of manifest entries.
     */
    public static List<FW_Manifest_Object> getFW_Manifest(String jsonString) {
        ObjectMapper objMapper = UtilityModule.getInstance().provideObjectMapper();
        List<FW_Manifest_Object> manifestList;
        try {
            manifestList = objMapper.readValue(jsonString, objMapper.getTypeFactory()
                    .constructCollectionType(ArrayList.class, FW_Manifest_Object.class));
        } catch (JsonParseException e) {
            manifestList = null;
            e.printStackTrace();
        } catch (JsonMappingException e) {
            manifestList = null;
            e.printStackTrace();
        } catch (IOException e) {
            manifestList = null;
            e.printStackTrace();
        }
        return manifestList;
    }

    /**
     * Keeps overwriting result, so the last matching entry in list order wins if its version is
     * equal to or newer than the device's. Equal counts here, unlike in hasNewFWUpdate.
     */
    public static String getFWFileName(List<FW_Manifest_Object> fwList, WearableDevice device) {
        String result = "";
        if (fwList != null && device != null ) {
            for (FW_Manifest_Object fw : fwList) {
                if (fw.type.equals(device.mType) && fw.model.equals(device.mModel)) {
                    if (normalisedVersion(device.mSoftwareVersion).compareTo(normalisedVersion(fw.version)) <= 0) {
                        result = fw.file_name;
                    }
                }
            }
        }
        return result;
    }

    public static String getFWVersionName(List<FW_Manifest_Object> fwList, WearableDevice device) {
        if (fwList != null && device != null ) {
            for (FW_Manifest_Object fw : fwList) {
                if (fw.type.equals(device.mType) && fw.model.equals(device.mModel)) {
                    return fw.version;
                }
            }
        }
        return "";
    }

    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 3);
    }

    public static String normalisedVersion(String version, String sep, int maxWidth) {
        // Splits on the separator taken literally, then right-aligns each of the first maxWidth
        // parts in a field maxWidth wide, so string order follows number order. For example,
        // "1.2.9" gives "  1  2  9" and "1.2.10" gives "  1  2 10", and a space sorts before "1".
        // Fewer than maxWidth parts gives an empty string, later parts are ignored, and a longer
        // part is not cut.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        if (split.length < maxWidth) return sb.toString();
        for (int i = 0; i < maxWidth; i++) {
            sb.append(String.format("%" + maxWidth + 's', split[i]));
        }
        return sb.toString();
    }

    public static Uri getFileUriFromRawFolder(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        String filePathFromAssetFolder ="android.resource://" + context.getPackageName() + "/raw/" + fileName;
        Logger.e("FW file path: " + filePathFromAssetFolder);
        return Uri.parse(filePathFromAssetFolder);
    }

    // copy file from asset folder to the cache folder, then return the file path
    @Deprecated
    public static String getFilePathFromAsset(Context mContext, String assetFolder, String fileName) {
        // Writes the asset text to a cache file of the same name and returns its path even when
        // writing failed. The text comes through readFileFromAsset, so it has no line breaks.
        File cache = mContext.getCacheDir();
        File outputFile = new File(cache.getPath()+ "/" + fileName);
        String data = readFileFromAsset(mContext, assetFolder + "/" + fileName);
        FileWriter writer;
        try {
            writer = new FileWriter(outputFile);
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputFile.getAbsolutePath();
    }
}
