/*
 * Wraps one greenrobot EventBus so BLE classes post events and register subscribers through a
 * shared instance, logging registration errors instead of throwing them.
 */
package com.tallavik.android.nabu.ble;

import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

public class BleEventBus {

    EventBus eventBus;

    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static BleEventBus instance = new BleEventBus();



    public BleEventBus(){
        // installDefaultEventBus also makes the built bus the library's default instance.
        eventBus = EventBus.builder().installDefaultEventBus();
    }

    public static BleEventBus getInstance(){
        return BleEventBus.instance;
    }

    public void post(Object obj){
        eventBus.post(obj);
    }

    public void register(Object object){
        // Any exception from registering is logged at debug level and swallowed, so callers get no
        // failure signal.
        try {
            eventBus.register(object);
        }
        catch (Exception e){
            Logger.d("Event But registration failed: "+e.getMessage());
        }
    }

    public void register(Object object,int proirity){
        try {
            eventBus.register(object,proirity);
        }
        catch (Exception e){
            Logger.d("Event But registration failed: "+e.getMessage());
        }
    }

    public void unregister(Object object){
        try {
            eventBus.unregister(object);
        }
        catch (Exception e){
            Logger.d("Event But registration failed: "+e.getMessage());
        }
    }
}
