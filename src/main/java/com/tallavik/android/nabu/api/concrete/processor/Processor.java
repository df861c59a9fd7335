/*
 * Base for the request processors: its constructor fills three fields from module and Volley
 * singletons, which subclasses then use to build headers, parse responses with Jackson and enqueue
 * requests.
 */
package com.tallavik.android.nabu.api.concrete.processor;

import com.android.volley.RequestQueue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.volley.CustomVolley;
import com.tallavik.android.nabu.base.di.UtilityModule;

public abstract class Processor {

    /**
     * Host that each subclass appends its endpoint path to when forming its URL.
     */
    public static final String BASE = "https://nabu.razersynapse.com";

    protected ObjectMapper mapper;
    protected SynapseService service;
    protected RequestQueue queue;

    protected Processor() {
        this.service = APIModule.getInstance().provideSynapseService();
        this.mapper = UtilityModule.getInstance().provideObjectMapper();
        this.queue = CustomVolley.getInstance().getRequestQueue();
    }
}
