/*
 * Stores bitmaps in Volley's disk cache keyed by URL so it can serve as an ImageLoader image
 * cache. putBitmap encodes a bitmap to PNG bytes inside a cache Entry, and getBitmap decodes those
 * bytes back into a bitmap.
 */
package com.tallavik.android.nabu.api.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class DiskBitmapCache extends DiskBasedCache implements ImageLoader.ImageCache
{
    public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public DiskBitmapCache(File rootDirectory) {
        super(rootDirectory);
    }

    public Bitmap getBitmap(String url) {
        final Entry requestedItem = get(url);
        if (requestedItem != null) {
            // BitmapFactory returns null when the stored bytes cannot be decoded, so callers see
            // null for both a miss and unreadable data.
            return BitmapFactory.decodeByteArray(requestedItem.data,0, requestedItem.data.length);
        } else {
            return null;
        }
    }

    public void putBitmap(String url, Bitmap bitmap) {
        final Entry entry = new Entry();
        // Initial capacity is the bitmap's pixel byte count. For example, 100x100 in ARGB_8888
        // is 100*100*4 = 40,000 bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bitmap.getByteCount());
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        entry.data = outputStream.toByteArray();
        put(url, entry);
    }
}
