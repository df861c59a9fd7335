// Stand-in for the band (a device, not rebuilt): the radio side of one BLE peripheral under
// Robolectric. It answers connectGatt at its address with its GATT table and stands between the
// shadow gatt and the caller's callback, so that it sees every write and subscription.
package standin.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.shadows.ShadowBluetoothGatt;

abstract class Peripheral {
    final String address;
    /** Runs the callbacks to the caller: directly, or on a thread of its own. */
    private final Executor radio;
    private volatile Link link;
    /** Characteristics whose CCCD the caller has switched on in this connection. */
    private final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();

    Peripheral(String address, Executor radio) {
        this.address = address;
        this.radio = radio;
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .setGattConnectionInterceptor(this::connect);
    }

    /** A fresh GATT table for a new connection, or null when nothing answers at this address. */
    abstract List<BluetoothGattService> services();

    /** The caller wrote value to ch; called after the write callback went out. */
    abstract void written(BluetoothGattCharacteristic ch, byte[] value);

    /** The caller switched the CCCD of uuid on; called after the descriptor callback went out. */
    void subscribed(UUID uuid) {
    }

    private void connect(BluetoothGatt gatt) {
        List<BluetoothGattService> table = services();
        if (table == null) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : table) {
            shadow.addDiscoverableService(service);
        }
        subscribed.clear();
        link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.notifyConnection(address);
    }

    /**
     * Notifies or indicates value on ch if the caller is connected and subscribed to it; returns
     * whether it did.
     */
    boolean send(BluetoothGattCharacteristic ch, byte[] value) {
        Link l = link;
        if (l == null || !subscribed.contains(ch.getUuid()) || !shadowOf(l.gatt).isConnected()) {
            return false;
        }
        radio.execute(() -> {
            ch.setValue(value);
            l.app.onCharacteristicChanged(l.gatt, ch);
        });
        return true;
    }

    /** The peripheral drops the link (e.g. a reset). */
    public void disconnect() {
        Link l = link;
        if (l != null) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, UUID cccd) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (cccd != null) {
            ch.addDescriptor(new BluetoothGattDescriptor(cccd,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return ch;
    }

    static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic ch : characteristics) {
            service.addCharacteristic(ch);
        }
        return service;
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            radio.execute(() -> app.onCharacteristicRead(g, ch, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue();
            radio.execute(() -> app.onCharacteristicWrite(g, ch, status));
            written(ch, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            radio.execute(() -> app.onDescriptorRead(g, d, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            radio.execute(() -> app.onDescriptorWrite(g, d, status));
            UUID uuid = d.getCharacteristic().getUuid();
            if (d.getValue() != null && d.getValue()[0] != 0) {
                subscribed.add(uuid);
                subscribed(uuid);
            } else {
                subscribed.remove(uuid);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.execute(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            radio.execute(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }
    }
}
