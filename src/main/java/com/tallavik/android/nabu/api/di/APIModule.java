/*
 * Lazily builds one shared module whose single Synapse service and single Miso service objects are
 * handed to every caller through the provide methods.
 */
package com.tallavik.android.nabu.api.di;

import com.tallavik.android.nabu.api.concrete.MisoServiceImpl;
import com.tallavik.android.nabu.api.concrete.SynapseServiceImpl;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.interfaces.SynapseService;

public class APIModule {

    private static volatile APIModule instance;

    SynapseService synapseService;
    MisoService misoService;

    private APIModule() {
        synapseService = new SynapseServiceImpl();
        misoService = new MisoServiceImpl();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see only a fully built
     * module, and the second check under the lock stops two racing threads from each building one.
     */
    public static APIModule getInstance() {
        if (instance == null) {
            synchronized (APIModule.class) {
                if (instance == null) {
                    instance = new APIModule();
                }
            }
        }
        return instance;
    }

    public SynapseService provideSynapseService() {
        return synapseService;
    }

    public MisoService provideMisoService() {
        return misoService;
    }

}
