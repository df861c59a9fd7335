/*
 * Serializes an object to an XML string with the Simple XML Persister.
 */
package com.tallavik.android.nabu.api.utils;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLUtils {

    /**
     * Uses a new Persister on each call; on any serialization error it prints the trace and
     * returns null.
     */
    public String parseXML(Object obj) {
        Serializer serializer = new Persister();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            serializer.write(obj, outStream);
            return outStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
