/*
 * Base activity that hands subclasses the two API service instances from the shared APIModule.
 * Both are fetched before super.onCreate, so they are already set while the framework's onCreate
 * runs and when a subclass's onCreate continues.
 */
package com.tallavik.android.nabuutility.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.interfaces.SynapseService;

public class BaseActivity extends AppCompatActivity
{
    protected SynapseService synapseService;
    protected MisoService misoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synapseService = APIModule.getInstance().provideSynapseService();
        misoService = APIModule.getInstance().provideMisoService();
        super.onCreate(savedInstanceState);
    }
}
