/*
 * Runs a started Android service that holds one GATT connection, turns intents into BLE
 * operations, and turns GATT callbacks into events on a shared event bus. Each intent carries a
 * device address and a WORK tag that picks connect, close, read, write or notify; data operations
 * also carry a characteristic UUID and optional bytes. A connect must come first, because it
 * stores the service UUID that later reads, writes and notifies use and creates the gatt handle
 * they need; without a handle a data command only posts BluetoothGattNullEvent. The callback
 * object forwards each result to a private handler, which either posts an event or passes the
 * failure status to disconnectOnError. Connects, closes, operations and event posts are each
 * delayed 100 ms on the main looper.
 */
package com.tallavik.android.nabu.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.events.BLEErrorEvent;
import com.tallavik.android.nabu.ble.events.BluetoothGattNullEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicChangedEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicReadEvent;
import com.tallavik.android.nabu.ble.events.CharacteristicWriteEvent;
import com.tallavik.android.nabu.ble.events.DescriptorWriteEvent;
import com.tallavik.android.nabu.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.nabu.ble.events.ServiceDiscoveredEvent;
import com.tallavik.android.nabu.ble.events.ServiceDiscoveryStartEvent;
import com.tallavik.android.nabu.ble.model.BLEHelper;
import com.tallavik.android.nabu.ble.utility.NotificationCreator;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;

import java.lang.reflect.Method;
import java.util.UUID;

public class NewGattService extends Service {

    /**
     * Intent extra keys read by onStartCommand; WORK holds one of the EXTRA_WORK_* strings as its
     * value, and EXTRA_UUID must hold a serialized UUID.
     */
    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    public static final String EXTRA_UUID = "EXTRA_UUID";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_ENABLE_INDICATION = "EXTRA_ENABLE_INDICATION";
    public static final String EXTRA_WORK_CONNECT = "EXTRA_WORK_CONNECT";
    public static final String EXTRA_WORK_CLOSE = "EXTRA_WORK_CLOSE";
    public static final String EXTRA_WORK_READ = "EXTRA_WORK_READ";
    public static final String EXTRA_WORK_WRITE = "EXTRA_WORK_WRITE";
    public static final String EXTRA_WORK_NOTIFY = "EXTRA_WORK_NOTIFY";
    public static final String WORK = "WORK";

    /**
     * Set in onCreate; used to check that Bluetooth is on and to resolve an address into a remote
     * device.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Main-looper handler behind every delayed step, so steps queued with the same delay run in
     * the order they were posted.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Every Logger call is guarded by this flag, and it starts off.
     */
    boolean enableLog = false;
    /**
     * Current connection, set when the delayed connect runs and cleared by a close command or by a
     * disconnect of this same object; while null, data commands only post BluetoothGattNullEvent.
     */
    BluetoothGatt mBluetoothGatt = null;
    /**
     * Service UUID from the latest connect command, used to look up every characteristic except
     * the battery one.
     */
    UUID mServiceUUID = null;
    /**
     * Blocks repeat connects; set before the delayed connect runs and cleared by close,
     * disconnect, or a 133/129 error status.
     */
    boolean isConnecting = false;


    /**
     * Forwards each GATT result to a private handler; the read, write and changed callbacks log
     * after forwarding, when the event is already queued.
     */
    BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            NewGattService.this.onBLEConnectionStateChanged(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            NewGattService.this.onBLEServiceDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            NewGattService.this.onBLECharacteristicRead(gatt, characteristic, status);
            if (enableLog) {
                Logger.i(Utility.buildString("Read Callback: UUID= ", characteristic.getUuid().toString(), " value= ", HexUtils.getString(characteristic.getValue())));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            NewGattService.this.onBLECharacteristicWrite(gatt, characteristic, status);
            if (enableLog) {
                Logger.i(Utility.buildString("Write Callback: UUID= ", characteristic.getUuid().toString(), " value= ", HexUtils.getString(characteristic.getValue())));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            NewGattService.this.onBLECharacteristicChanged(gatt, characteristic);
            if (enableLog) {
                Logger.i(Utility.buildString("Changed Callback: UUID= ", characteristic.getUuid().toString(), " value= ", HexUtils.getString(characteristic.getValue())));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            NewGattService.this.onBLEDescriptorWrite(gatt, descriptor, status);
        }
    };
    /**
     * Shared bus singleton; this service registers on it in onCreate, and every event it produces
     * goes through it.
     */
    public BleEventBus mBleEventBus = BleEventBus.getInstance();
    /**
     * Wraps connect, read, write, notify and close; a false result from an operation stops the
     * service.
     */
    BLEHelper bleHelper = new BLEHelper();

    @Override
    public void onCreate() {
        super.onCreate();

        mBluetoothAdapter = Utility.getBluetoothAdapter(this);
        // From Android O the service is moved to the foreground with a notification, and the
        // notification channel is created first so the notification can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(getApplication());
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        mBleEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Closes the current connection but leaves mBluetoothGatt set; unregister is wrapped in
        // try so a failing call, such as a repeat after onTaskRemoved, does not stop the teardown.
        bleHelper.close(mBluetoothGatt);

        try {
            mBleEventBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBluetoothAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);

        bleHelper.close(mBluetoothGatt);

        try {
            mBleEventBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.stopForeground(true);
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {

            // A null intent or one without extras does nothing and falls through to
            // START_NOT_STICKY.
            Bundle bundle = (intent != null) ? intent.getExtras() : null;
            if (bundle != null) {


                final String address = bundle.getString(EXTRA_ADDRESS);

                // The Bluetooth-off check comes before the address and WORK checks, so with the
                // adapter off even a close command only stops the service.
                if (!mBluetoothAdapter.isEnabled()) {
                    if (enableLog) {
                        Logger.e("Bluetooth is off");
                    }
                    stopSelf();
                    return START_NOT_STICKY;
                }

                if (TextUtils.isEmpty(address)) {
                    if (enableLog) {
                        Logger.e("Address is null");
                    }
                    stopSelf();
                    return START_NOT_STICKY;
                }


                // If WORK is missing, getString returns null and the equals call throws; the outer
                // catch then returns START_NOT_STICKY with nothing done.
                if (bundle.getString(WORK).equals(EXTRA_WORK_CLOSE)) {

                    if (enableLog) {
                        Logger.e("Disconnect command received : " + address);
                    }
                    closeBLEConnection(address);
                    stopForeground(true);
                    stopSelf();
                    return START_NOT_STICKY;

                }


                // mServiceUUID is replaced even while a connect is pending, so a repeat connect
                // only changes the UUID used by later operations.
                if (bundle.getString(WORK).equals(EXTRA_WORK_CONNECT)) {
                    mServiceUUID = (UUID) bundle.getSerializable(EXTRA_UUID);
                    if (!isConnecting) {
                        openBLEConnection(address);
                    }
                } else if (bundle.containsKey(EXTRA_UUID)) {

                    // Checks only that a handle exists, not that the link is up or that service
                    // discovery has finished.
                    if (mBluetoothGatt != null) {

                        final UUID uuid = (UUID) bundle.getSerializable(EXTRA_UUID);
                        try {
                            // Each operation waits 100 ms on the main looper; the battery
                            // characteristic is looked up under the battery service, and every
                            // other UUID under mServiceUUID.
                            if (bundle.getString(WORK).equals(EXTRA_WORK_READ)) {

                                //read data
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (uuid.equals(UUIDUtils.BATTERY_UUID)) {
                                            if (!bleHelper.readCharacteristic(mBluetoothGatt, UUIDUtils.BATTERY_SERVICE_UUID, uuid)) {
                                                NewGattService.this.stopSelf();
                                            }
                                        } else {
                                            if (!bleHelper.readCharacteristic(mBluetoothGatt, mServiceUUID, uuid)) {
                                                NewGattService.this.stopSelf();
                                            }
                                        }
                                    }
                                }, 100);

                            } else if (bundle.getString(WORK).equals(EXTRA_WORK_WRITE)) {

                                //write data
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The byte array is read from the captured bundle when the
                                        // runnable runs; a missing EXTRA_DATA gives null to the
                                        // helper.
                                        byte[] data = bundle.getByteArray(EXTRA_DATA);

                                        if (!bleHelper.writeCharacteristic(mBluetoothGatt, mServiceUUID, uuid, data)) {
                                            NewGattService.this.stopSelf();
                                        }
                                    }
                                }, 100);

                            } else if (bundle.getString(WORK).equals(EXTRA_WORK_NOTIFY)) {

                                //listen for data
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        byte[] data = bundle.getByteArray(EXTRA_DATA);
                                        // A missing EXTRA_ENABLE_INDICATION reads as false, and
                                        // the data bytes are passed as given.
                                        boolean isIndicationEnabled = bundle.getBoolean(EXTRA_ENABLE_INDICATION);

                                        if (uuid.equals(UUIDUtils.BATTERY_UUID)) {
                                            if (!bleHelper.setCharacteristicNotification(mBluetoothGatt, UUIDUtils.BATTERY_SERVICE_UUID, uuid, data, isIndicationEnabled)) {
                                                NewGattService.this.stopSelf();
                                            }
                                        } else {
                                            if (!bleHelper.setCharacteristicNotification(mBluetoothGatt, mServiceUUID, uuid, data, isIndicationEnabled)) {
                                                NewGattService.this.stopSelf();
                                            }
                                        }

                                    }
                                }, 100);

                            }
                        } catch (Exception ex) {
                            // An exception while queueing an operation is only printed, so the
                            // caller gets no event for that command.
                            ex.printStackTrace();
                        }
                    } else {
                        if (enableLog) {
                            Logger.e("No Device Found.");
                        }
                        mBleEventBus.post(new BluetoothGattNullEvent());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it.
        return START_NOT_STICKY;
    }

    private void openBLEConnection(final String address) {
        // The flag is set before the 100 ms delay, so a second connect command in that window is
        // skipped.
        isConnecting = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enableLog) {
                    Logger.d("Connect device : " + address);
                }
                // The returned gatt becomes mBluetoothGatt, and callbacks for it arrive through
                // bluetoothGattCallback.
                mBluetoothGatt = bleHelper.connect(NewGattService.this, mBluetoothAdapter.getRemoteDevice(address), false, bluetoothGattCallback);
            }
        }, 100);
    }

    private void closeBLEConnection(final String address) {
        if (enableLog) {
            Logger.e("Disconnecting the device : " + address);
        }
        // The flag is cleared at once, so a connect command that arrives during the 100 ms close
        // delay is accepted.
        isConnecting = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a handle present, the connection is closed and no event is posted from
                // here; with none, a disconnected event is posted straight to the bus, bypassing
                // post() and its delay, so listeners still learn that the device is gone.
                if (mBluetoothGatt != null) {

                    bleHelper.close(mBluetoothGatt);
                    mBluetoothGatt = null;
                } else {
                    if (mBleEventBus != null) {
                        mBleEventBus.post(new GattConnectionStateChangedEvent(address, BluetoothProfile.STATE_DISCONNECTED, BluetoothGatt.GATT_SUCCESS));
                    }
                }
            }

        }, 100);
    }


    /**
     * On success a DescriptorWriteEvent is posted; any other status goes to disconnectOnError.
     */
    private void onBLEDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int descriptorWriteStatus) {
        String deviceAddr = gatt.getDevice().getAddress();
        if (descriptorWriteStatus == BluetoothGatt.GATT_SUCCESS) {
            if (enableLog) {
                Logger.i(HexUtils.getString(descriptor.getValue()));
            }
            if (mBleEventBus != null) {
                post(new DescriptorWriteEvent(deviceAddr, descriptorWriteStatus));
            }
        } else {

            disconnectOnError(gatt, descriptorWriteStatus);
        }

    }

    /**
     * Notifications carry no status, so each one is posted with the characteristic's UUID and
     * current value.
     */
    private void onBLECharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String deviceAddress = gatt.getDevice().getAddress();
        if (enableLog) {
            Logger.i(HexUtils.getString(characteristic.getValue()));
        }
        if (mBleEventBus != null) {
            post(new CharacteristicChangedEvent(deviceAddress, characteristic.getUuid(), characteristic.getValue()));
        }
    }

    private void onBLECharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int writeStatus) {
        String deviceAddr = gatt.getDevice().getAddress();
        if (writeStatus == BluetoothGatt.GATT_SUCCESS) {
            if (enableLog) {
                Logger.i(HexUtils.getString(characteristic.getValue()));
            }
            if (mBleEventBus != null) {
                post(new CharacteristicWriteEvent(deviceAddr,
                        characteristic.getUuid(), characteristic.getValue(), writeStatus));
            }
        } else {
            disconnectOnError(gatt, writeStatus);
        }

    }

    /**
     * On a successful read, the value is published as a CharacteristicReadEvent; a failed status
     * goes to disconnectOnError.
     */
    private void onBLECharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int readStatus) {
        String deviceAddr = gatt.getDevice().getAddress();
        if (readStatus == BluetoothGatt.GATT_SUCCESS) {
            if (enableLog) {
                Logger.i(HexUtils.getString(characteristic.getValue()));
            }
            if (mBleEventBus != null) {
                post(new CharacteristicReadEvent(deviceAddr, characteristic.getUuid(), characteristic.getValue(), readStatus));
            }
        } else {
            disconnectOnError(gatt, readStatus);
        }
    }

    /**
     * If the connection was closed in the meantime, the status goes to disconnectOnError even when
     * it is a success; that method acts only on 133 and 129, so a success status there is just
     * logged.
     */
    private void onBLEServiceDiscovered(BluetoothGatt gatt, int serviceDiscoveryStatus) {
        String deviceAddr = gatt.getDevice().getAddress();

        if (mBluetoothGatt == null) {
            disconnectOnError(gatt, serviceDiscoveryStatus);
            return;
        }

        if (serviceDiscoveryStatus == BluetoothGatt.GATT_SUCCESS) {
            if (mBleEventBus != null) {
                post(new ServiceDiscoveredEvent(deviceAddr, serviceDiscoveryStatus));
            }
        } else {
            disconnectOnError(gatt, serviceDiscoveryStatus);
        }
    }

    /**
     * The state event is posted first for every transition. On connect with success, the cache is
     * refreshed and discovery starts after 1000 ms; on connect with an error status, the error
     * path runs; on disconnect, the flag is cleared and the gatt closed.
     */
    private void onBLEConnectionStateChanged(final BluetoothGatt gatt, int gattStatus, int newState) {

        if (gatt == null) {
            return;
        }
        String deviceAddr = gatt.getDevice().getAddress();

        if (mBleEventBus != null) {
            post(new GattConnectionStateChangedEvent(deviceAddr, gattStatus, newState));
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (gattStatus == BluetoothGatt.GATT_SUCCESS) {

                if (gatt == null) {
                    disconnectOnError(gatt, gattStatus);
                    return;
                }
                refreshDeviceCache(gatt);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Discovery runs only if the service still holds a handle, but it is
                            // called on the gatt from the callback, and ServiceDiscoveryStartEvent
                            // is posted only after it was requested.
                            if (mBluetoothGatt != null) {
                                gatt.discoverServices();
                                if (mBleEventBus != null) {
                                    post(new ServiceDiscoveryStartEvent(1));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            } else {
                disconnectOnError(gatt, gattStatus);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (enableLog) {
                Logger.e("Device disconnected");
            }
            isConnecting = false;
            bleHelper.close(gatt);
            // The field is cleared only when the disconnected gatt is the current one, so a newer
            // connection is kept.
            if (gatt == mBluetoothGatt) {
                mBluetoothGatt = null;
            }
        }
    }

    /**
     * Calls the public no-argument refresh method through reflection; if the lookup or call fails,
     * the exception is swallowed, and the boolean result is only logged.
     */
    private void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            // hidden BluetoothGatt.refresh() clears the cached services
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                if (enableLog) {
                    Logger.d("Refreshing result: " + bool);
                }
            }
        } catch (Exception localException) {
            if (enableLog) {
                Logger.e("An exception occured while refreshing device", localException);
            }
        }
    }


    /**
     * Only statuses 133 and 129 close the gatt, clear isConnecting and post BLEErrorEvent; any
     * other failure is only logged, leaving the connection open with no event for the pending
     * operation, and mBluetoothGatt is not cleared here either way.
     */
    private void disconnectOnError(BluetoothGatt gatt, int gattStatus) {
        if (gatt == null) {
            return;
        }
        if (gattStatus == 133 || gattStatus == 129) {

            isConnecting = false;
            bleHelper.close(gatt);

            if (enableLog) {
                Logger.e("Disconnected on error status=" + gattStatus);
            }

            if (mBleEventBus != null) {
                post(new BLEErrorEvent(gattStatus));
            }

        } else {
            if (enableLog) {
                Logger.e("error occured in gatt operation errorcode=" + gattStatus);
            }
        }

    }

    /**
     * Every event except the close-without-handle one passes through here: delivered 100 ms later
     * on the main thread, in posting order, with null events dropped and bus exceptions only
     * printed.
     */
    private void post(final Object event) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mBleEventBus != null && event != null) {
                        try {
                            mBleEventBus.post(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 100);
        }
    }
}
