/*
 * Turns BLE requests into Intents for NewGattService. Each method puts a "WORK" action string, the
 * device address and, where needed, a characteristic UUID and data into the extras, then starts
 * the service in the foreground through ContextCompat. stopService stops the service instead. A
 * null context makes any call do nothing, and exceptions are printed and dropped, so the caller
 * gets no sign of failure.
 */
package com.tallavik.android.nabu.controller.utils;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.ble.service.NewGattService;

import java.util.Set;
import java.util.UUID;

public class NabuBleEventAdapter {

    /**
     * Created eagerly when the class loads; the constructor is still public, so other instances
     * can exist beside this one.
     */
    private static NabuBleEventAdapter ourInstance = new NabuBleEventAdapter();

    public static NabuBleEventAdapter getInstance() {
        return ourInstance;
    }
    /**
     * False by default, so printBundle logs nothing unless this is set to true.
     */
    boolean enableLog = false;

    public NabuBleEventAdapter() {
    }


    public void stopService(Context context) {
            if(context!=null) {
                try {
                    Intent intent = new Intent(context, NewGattService.class);
                    // The stop intent has no extras, so printBundle finds none and logs nothing.
                    printBundle(intent);
                    context.stopService(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


    }
    public void connectDevice(Context context,String mac,UUID uuid) {
            if(context!=null) {
                try {
                    Intent intent = new Intent(context, NewGattService.class);
                    // A connect request carries only the action, address and UUID, with no data
                    // extra.
                    intent.putExtra("WORK","EXTRA_WORK_CONNECT");
                    intent.putExtra("EXTRA_ADDRESS",mac);
                    intent.putExtra("EXTRA_UUID",uuid);
                    printBundle(intent);

                    try {
                        // ContextCompat chooses startForegroundService or startService by platform
                        // level; the inner catch keeps a refused start from reaching the caller.
                        ContextCompat.startForegroundService(context, intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
    }
    /**
     * Builds one log line that lists each extra as key, value and class name, showing byte arrays
     * through HexUtils.getString; any error while formatting is printed and ignored.
     */
    private void printBundle(Intent intent) {
        try {
            if (enableLog) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = extras.keySet();
                    for (String k : keys) {
                        Object obj = extras.get(k);
                        if (obj instanceof byte[]) {
                            byte[] data = (byte[]) obj;
                            sb.append(String.format("%s %s (%s)", k, HexUtils.getString(data), obj.getClass().getName()));
                        } else sb.append(String.format("%s %s (%s)", k, obj.toString(), obj.getClass().getName()));
                    }
                    Logger.d(sb.toString());
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void disconnectDevice(Context context,String mac) {

        if(context!=null) {
            try {
                Intent intent = new Intent(context, NewGattService.class);
                // A close request carries the address only, with no UUID.
                intent.putExtra("WORK",
                        "EXTRA_WORK_CLOSE");
                intent.putExtra("EXTRA_ADDRESS",mac);
                printBundle(intent);
                try {
                    ContextCompat.startForegroundService(context, intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    public void read(Context context,String mac,UUID uuid) {
        if(context!=null){
            try {
                Intent i = new Intent(context, NewGattService.class);
                i.putExtra("EXTRA_ADDRESS",mac);
                // A read request carries the address and characteristic UUID, with no payload.
                i.putExtra("WORK",
                        "EXTRA_WORK_READ");
                i.putExtra("EXTRA_UUID",uuid);
                printBundle(i);

                try {
                    ContextCompat.startForegroundService(context, i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }
    public void write(Context context, String macAddress, UUID uuid, byte[] data) {
        if(context!=null){
            try {
                Intent i = new Intent(context, NewGattService.class);
                i.putExtra("EXTRA_ADDRESS",macAddress);
                i.putExtra("WORK", "EXTRA_WORK_WRITE");
                i.putExtra("EXTRA_UUID",uuid);
                // The byte array goes to the service as given, inside the intent extras.
                i.putExtra("EXTRA_DATA",data);
                printBundle(i);


                try {
                    ContextCompat.startForegroundService(context, i);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }
    public void enableNotification(Context context, String macAddress, UUID charUuid){
        if(context!=null){
            try {
                Intent i = new Intent(context, NewGattService.class);
                i.putExtra("EXTRA_ADDRESS",macAddress);
                // This method and the two indication methods share the same "EXTRA_WORK_NOTIFY"
                // action; they differ only in the descriptor value in EXTRA_DATA and the
                // EXTRA_ENABLE_INDICATION flag.
                i.putExtra("WORK", "EXTRA_WORK_NOTIFY");
                i.putExtra("EXTRA_UUID",charUuid);
                i.putExtra("EXTRA_DATA",
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                i.putExtra("EXTRA_ENABLE_INDICATION",true);
                printBundle(i);


                try {
                    ContextCompat.startForegroundService(context, i);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }
    public void enableIndication(Context context, String macAddress, UUID charUuid){
        if(context!=null){
            try {
                Intent i = new Intent(context, NewGattService.class);
                i.putExtra("EXTRA_ADDRESS",macAddress);
                i.putExtra("WORK", "EXTRA_WORK_NOTIFY");
                i.putExtra("EXTRA_UUID",charUuid);
                i.putExtra("EXTRA_DATA",
                        BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                i.putExtra("EXTRA_ENABLE_INDICATION",true);
                printBundle(i);


                try {
                    ContextCompat.startForegroundService(context, i);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }
    public void disableIndication(Context context, String macAddress, UUID charUuid){
        if(context!=null){
            try {
                Intent i = new Intent(context, NewGattService.class);
                i.putExtra("EXTRA_ADDRESS",macAddress);
                i.putExtra("WORK", "EXTRA_WORK_NOTIFY");
                i.putExtra("EXTRA_UUID",charUuid);
                i.putExtra("EXTRA_DATA",
                        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                i.putExtra("EXTRA_ENABLE_INDICATION",false);
                printBundle(i);


                try {
                    ContextCompat.startForegroundService(context, i);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
    }

}
