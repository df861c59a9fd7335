/*
 * Contract for storing and fetching raw byte arrays keyed by URL.
 */
package com.tallavik.android.nabu.api.volley;

public interface FileCache {
    void putByteArr(String url, byte[] byteArr);
    byte[] getByteArr(String url);
}
