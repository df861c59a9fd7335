/*
 * Hands out Jackson ObjectMapper objects from one lazily created shared instance, set so JSON
 * properties with no matching field are skipped instead of failing deserialization.
 */
package com.tallavik.android.nabu.base.di;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class UtilityModule {
    private static volatile UtilityModule instance;

    private UtilityModule() {

    }

    public static UtilityModule getInstance() {
        if (instance == null) {
            synchronized (UtilityModule.class) {
                if (instance == null) {
                    instance = new UtilityModule();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new mapper on every call.
     */
    public ObjectMapper provideObjectMapper() {
        ObjectMapper o = new ObjectMapper();
        o.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return o;
    }
}
