/*
 * Disk-backed Volley cache typed as a FileCache, whose constructors pass the root directory and an
 * optional byte limit straight to DiskBasedCache.
 */
package com.tallavik.android.nabu.api.volley;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class DiskFileCache extends DiskBasedCache implements FileCache
{
    public DiskFileCache(File rootDirectory) {
        super(rootDirectory);
    }

    public DiskFileCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    @Override
    public void putByteArr(String url, byte[] byteArr)
    {
        final Entry entry = new Entry();
        entry.data = byteArr;
    }

    @Override
    public byte[] getByteArr(String url)
    {
        return null;
    }
}
