package com.tallavik.android.nabu.ble.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;

import com.tallavik.android.nabu.ble.utility.UUIDUtils;

import java.util.UUID;

/**
 * Wrappers over BluetoothGatt calls that return false or null instead of throwing on a null gatt.
 * Callers own the gatt and its lifetime.
 */
public class BLEHelper {

    /**
     * Helper method for attempting to reconnect to the current {@link BluetoothGatt} instance.
     *
     * @param bluetoothGatt {@link BluetoothGatt} instance entity
     */
    public boolean reconnect(BluetoothGatt bluetoothGatt) {
        boolean connectionStatus = false;
        // A null gatt gives false. Otherwise this is connect()'s result, which only says the
        // attempt started.
        if (bluetoothGatt != null) {
            connectionStatus = bluetoothGatt.connect();
            return connectionStatus;
        }
        return connectionStatus;
    }

    /**
     * Helper method for general connectGatt helper method  which handles different android APIs
     *
     * @param context           {@link Context} instance for accessing application context
     * @param device            {@link BluetoothDevice} which belongs to current peripheral
     * @param bluetoothGattCallback {@link BluetoothGattCallback} which handles same callback events abd are initialised through this callback
     * @return {@link BluetoothGatt} instance returned by connectGatt helper method
     */
    public BluetoothGatt connect(Context context, BluetoothDevice device, boolean autoConnect, BluetoothGattCallback bluetoothGattCallback) {
        BluetoothGatt mBluetoothGatt = null;
        // A null context returns null. A null device throws NullPointerException.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Use the connection method with an explicit LE transport, available from API 23.
                mBluetoothGatt = device.connectGatt(context, autoConnect, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                // Older APIs have no transport parameter, so the system chooses the transport.
                mBluetoothGatt = device.connectGatt(context, autoConnect, bluetoothGattCallback);
            }
        }

        return mBluetoothGatt;
    }

    public void disconnect(BluetoothGatt mGatt){
        if(mGatt != null){
            // This only disconnects; the gatt stays usable for reconnect() until close() releases
            // it.
            mGatt.disconnect();
        }
    }

    public void close(BluetoothGatt mGatt){
        if(mGatt != null){
            // After close the gatt must not be reused; a new connect() is needed.
            mGatt.close();
        }
    }

    public boolean readCharacteristic(BluetoothGatt mBluetoothGatt, UUID serviceUUID, UUID charUUID){
        if(mBluetoothGatt != null){
            try {
                // A missing service makes getService return null. The resulting
                // NullPointerException is caught and gives false.
                BluetoothGattCharacteristic characteristic = mBluetoothGatt
                        .getService(serviceUUID)
                        .getCharacteristic(charUUID);
                boolean requested = mBluetoothGatt.readCharacteristic(characteristic);
                // True only means the read was requested. The value arrives later through the
                // callback.
                return requested;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean writeCharacteristic(BluetoothGatt mBluetoothGatt, UUID serviceUUID, UUID charUUID, byte[] uuidValue){
        if(mBluetoothGatt != null){
            try {
                BluetoothGattCharacteristic characteristic = mBluetoothGatt
                        .getService(serviceUUID)
                        .getCharacteristic(charUUID);
                // A missing characteristic gives false without writing.
                if(characteristic != null){
                    // The value is set on the characteristic object shared with the stack. Android
                    // runs one GATT operation at a time, so wait for the write callback first.
                    characteristic.setValue(uuidValue);
                    return mBluetoothGatt.writeCharacteristic(characteristic);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean setCharacteristicNotification(BluetoothGatt mBluetoothGatt, UUID serviceUUID, UUID charUUID, byte[] uuidValue , boolean isEnable){
        if(mBluetoothGatt != null){
            try {
                BluetoothGattCharacteristic characteristic = mBluetoothGatt
                        .getService(serviceUUID)
                        .getCharacteristic(charUUID);
                // This enables or disables delivery only on the phone side. When enabling, the
                // device is told through the descriptor write below.
                mBluetoothGatt.setCharacteristicNotification(characteristic,isEnable);
                if(isEnable){
                    // If the descriptor is absent, the exception is caught and false is returned,
                    // though local delivery is already switched on.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDUtils.DESCRIPTOR_UUID);
                    descriptor.setValue(uuidValue);
                    mBluetoothGatt.writeDescriptor(descriptor);
                }
                // True means the descriptor write was requested; its completion arrives through
                // onDescriptorWrite.
                return true;

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

}
