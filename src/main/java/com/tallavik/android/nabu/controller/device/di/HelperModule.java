/*
 * Lazily built singleton that captures the FileHelper and BLEEncryptionUtils instances once, in
 * its private constructor, and returns those same references from its provide methods.
 */
package com.tallavik.android.nabu.controller.device.di;

import com.tallavik.android.nabu.base.utils.FileHelper;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;

public class HelperModule {
    private static volatile HelperModule instance;
    final FileHelper fileHelper;
    final BLEEncryptionUtils bleEncryptionUtils;

    private HelperModule()
    {
        fileHelper = FileHelper.getInstance();
        bleEncryptionUtils = BLEEncryptionUtils.getInstance();
    }


    /**
     * Double-checked locking on the volatile field means the constructor, and with it the two
     * getInstance lookups, runs at most once.
     */
    public static HelperModule getInstance() {
        if (instance == null) {
            synchronized (HelperModule.class) {
                if (instance == null) {
                    instance = new HelperModule();
                }
            }
        }
        return instance;
    }

    public FileHelper provideFileHelper(){
        return fileHelper;
    }
    public BLEEncryptionUtils provideBLEEncryptionUtils(){
        return bleEncryptionUtils;
    }
}
