// Stand-in for the band (a device, not rebuilt): the band's legacy DFU bootloader, at the address
// the app derives from the band's (last octet minus one), as the DFU library's legacy protocol
// talks to it. It answers only after the band was told to restart into it.
package standin.band;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class Bootloader extends Peripheral {
    private static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final ScheduledThreadPoolExecutor RADIO = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "band bootloader");
        t.setDaemon(true);
        return t;
    });

    private final Band band;
    /** The band restarted into its bootloader; cleared by the reset at the end. */
    volatile boolean active;
    private BluetoothGattCharacteristic controlPoint;
    private boolean sizeNext, receiving;
    private int size, received, packets, packetsPerReceipt;

    Bootloader(Band band, String address) {
        // Callbacks go out a little later on a thread of their own, as over the air: the DFU
        // library waits for them on its own thread (some waits only catch a callback that comes
        // after the wait began) and writes the next packet from inside the write callback.
        super(address, r -> RADIO.schedule(r, 10, TimeUnit.MILLISECONDS));
        this.band = band;
    }

    @Override
    List<BluetoothGattService> services() {
        if (!active) {
            return null;
        }
        // No version characteristic: the library then takes it for a bootloader that needs no init packet.
        controlPoint = characteristic(CONTROL_POINT, PROPERTY_WRITE | PROPERTY_NOTIFY, CCCD);
        return Collections.singletonList(service(SERVICE, controlPoint,
                characteristic(PACKET, PROPERTY_WRITE_NO_RESPONSE, null)));
    }

    @Override
    synchronized void written(BluetoothGattCharacteristic ch, byte[] v) {
        if (ch != controlPoint) {
            if (sizeNext) {
                // sizes of soft device, bootloader and application (or the application alone)
                sizeNext = false;
                size = ByteBuffer.wrap(v, v.length - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                send(controlPoint, bytes(0x10, 0x01, 0x01));
            } else if (receiving) {
                received += v.length;
                packets++;
                if (received >= size) {
                    receiving = false;
                    send(controlPoint, bytes(0x10, 0x03, 0x01));
                } else if (packetsPerReceipt > 0 && packets % packetsPerReceipt == 0) {
                    send(controlPoint, concat(bytes(0x11),
                            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(received).array()));
                }
            }
            return;
        }
        switch (v[0]) {
            case 0x01: // start
                sizeNext = true;
                break;
            case 0x08: // packet receipt notification request
                packetsPerReceipt = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
                break;
            case 0x03: // receive firmware image
                receiving = true;
                received = 0;
                packets = 0;
                break;
            case 0x04: // validate
                send(controlPoint, bytes(0x10, 0x04, 0x01));
                break;
            case 0x05: // activate and reset
                active = false;
                band.updated(received);
                disconnect();
                break;
            case 0x06: // reset
                active = false;
                disconnect();
                break;
            default:
        }
    }
}
