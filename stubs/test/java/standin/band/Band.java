// Stand-in for the band (a device, not rebuilt): lets the app's own BLE code run under
// Robolectric. It advertises, answers the app's GATT writes and reads with the frames the app
// parses, keeps what it is sent, and indicates the fitness and sleep records a test puts in.
package standin.band;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.VerifyCode;
import com.tallavik.android.nabu.controller.utils.XXTEA;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * One band at one address. Frames are {@code [id, total length, flags, sequence, payload...]};
 * the ids below are the first bytes of the commands BLETaskUtils writes, and {@link #last(int)}
 * gives the payload of the last command of an id.
 */
public class Band extends Peripheral {
    public static final int REQUEST_PIN = 0x40, PIN = 0x42, AUTH_RESULT = 0x44, VERIFY_KEY = 0x46;
    public static final int BATTERY = 0x70, SYSTEM_INFO = 0x75, DEVICE_ID = 0x76, SERIAL = 0x77,
            READ_SETTINGS = 0x6E, BOOTLOADER = 0x55;
    public static final int TIME = 0x67, USER_PREFERENCES = 0x60, BIODATA = 0x61, LED_BRIGHTNESS = 0x62,
            VIBRATION = 0x63, ALARM = 0x64, HID = 0x68, SCREEN_TIMEOUT = 0x69, OLED_BRIGHTNESS = 0x6A,
            SCROLL_SPEED = 0x6B, UI_SEQUENCE = 0x6C, DOUBLE_TAP = 0x6D;
    public static final int LIVE_DATA = 0x50, FITNESS_INTERVAL = 0x51, PULSE_INTERVAL = 0x53,
            DAILY_SUMMARY = 0x54, SLEEP_ACK = 0x56, READ_FITNESS = 0x57, READ_DAY = 0x5C, READ_TODAY = 0x5D,
            DAILY_GOAL = 0x5E, MAIN_GOAL = 0x5F;
    public static final int NOTIFICATION = 0x30, NOTIFICATION_SETUP = 0x34, STOP_RINGING = 0x35,
            ALERT_VIBRATION = 0x37, ALERT_LED = 0x38, ICON = 0x25, ICON_CHECK = 0x29;
    public static final int WATCH_PREFERENCES = 0x78, WATCH_TIME = 0x79, READ_WATCH_PREFERENCES = 0x7D,
            READ_CLOCK = 0x7E, READ_ALARM = 0x7F;

    private final String model;
    /** Model 02 before its migration: the old service and name, no PIN service. */
    private volatile boolean legacy;
    private final Bootloader bootloader;
    private final Random random = new Random();

    private String userId;
    private String pin;
    private boolean pinOk, keyOk;
    private int level = 80;
    private boolean charging;
    private int[] firmware = {1, 0, 0, 0};
    private boolean live;
    private byte[] icon = new byte[2];
    private volatile int firmwareReceived;

    private final Map<Integer, byte[]> last = new HashMap<>();
    private final byte[][] alarms = new byte[11][];
    private final byte[][] clocks = new byte[2][];
    private final List<byte[]> writes = new ArrayList<>();
    private final List<Minute> minutes = new ArrayList<>();
    private final List<Sleep> sleeps = new ArrayList<>();
    private int minutesSent, sleepsSent;

    private BluetoothGattCharacteristic pinChar, auth, data, system, oldDfu, battery;

    /**
     * @param address upper-case MAC; the bootloader answers at the last octet minus one
     * @param model   "02", "03" or "04"
     * @param legacy  model 02 before migration (advertises the old service)
     */
    public Band(String address, String model, boolean legacy) {
        super(address, Runnable::run);
        this.model = model;
        this.legacy = legacy;
        pin = newPin();
        String end = String.format("%02X", (Integer.parseInt(address.substring(15), 16) - 1) & 0xFF);
        bootloader = new Bootloader(this, address.substring(0, 15) + end);
    }

    /** The account the band accepts: its user key checks the app's key frame and encrypts data. */
    public Band user(String userId) {
        this.userId = userId;
        return this;
    }

    /** Firmware version "a.b.c.d", as system info answers it. */
    public Band firmware(String version) {
        firmware = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
        return this;
    }

    public Band battery(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
        if (battery != null) {
            battery.setValue(bytes(level));
            send(battery, bytes(level));
        }
        return this;
    }

    /** Puts the band's advertisement into the LE scanner; Bluetooth must be on. */
    public Band advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        byte[] adv;
        if (legacy) {
            // the name WearableDevice.getWearableDevice looks for with the old service
            shadowOf(device).setName("NabuX");
            int uuid16 = (int) (WearableDevice.NABU_X_SERVICE_UUID.getMostSignificantBits() >>> 32);
            adv = bytes(0x02, 0x01, 0x06, 0x03, 0x03, uuid16, uuid16 >> 8);
        } else {
            UUID uuid = WearableDevice.NABU_REFRESH_SERVICE_UUID;
            byte[] uuid128 = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array();
            adv = concat(bytes(0x02, 0x01, 0x06, 0x11, 0x07), uuid128,
                    bytes(0x03, 0xFF, type(), Integer.parseInt(model)));
        }
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0));
        return this;
    }

    /** The PIN the band shows; a PIN request from the app makes a new one. */
    public String pin() {
        return pin;
    }

    /** A minute of fitness data (GMT minute); indicated on DATA while the app subscribes to it. */
    public void addFitness(long gmtMillis, int steps, int distance, int calories, int activeMinutes) {
        minutes.add(new Minute(gmtMillis, steps, distance, calories, activeMinutes));
        flush();
        if (live) {
            send(data, frame(0x14, 0, today()));
        }
    }

    /** A sleep record from its GMT start, one character per minute ('1' asleep, '0' not). */
    public void addSleep(long gmtMillis, String bits) {
        sleeps.add(new Sleep(gmtMillis, bits));
        flush();
    }

    /** A press on the band's remote control, indicated on AUTH. */
    public void press(int control, int app, int action) {
        send(auth, frame(0x2E, 0, bytes(control, app, action)));
    }

    /** The wearer's hi-five: the handshake indication on AUTH; false while the app does not subscribe to it. */
    public boolean handshake() {
        return send(auth, frame(0x2F, 0, bytes(1)));
    }

    /** Payload (after the 4-byte header) of the last command with this id, or null. */
    public byte[] last(int id) {
        return last.get(id);
    }

    /** Alarm as last written: index, status, hour, minute, repeat, 0, 0; or null. */
    public byte[] alarm(int index) {
        return alarms[index];
    }

    /** Watch clock (0 main, 1 world) as last written: clock, auto, yy mo dd hh mi ss dow tzH tzM negative. */
    public byte[] clock(int which) {
        return clocks[which];
    }

    /** Every frame the app wrote to the band, in order. */
    public List<byte[]> writes() {
        return writes;
    }

    /** Still a model 02 before migration. */
    public boolean legacy() {
        return legacy;
    }

    /** Image bytes of the last firmware update the bootloader completed (0: none). */
    public int firmwareReceived() {
        return firmwareReceived;
    }

    /** The bootloader took an image and reset: the band runs the new firmware. */
    void updated(int imageBytes) {
        firmwareReceived = imageBytes;
        legacy = false;
    }

    @Override
    List<BluetoothGattService> services() {
        pinChar = characteristic(UUIDUtils.PIN_UUID, PROPERTY_READ | PROPERTY_WRITE, null);
        auth = characteristic(UUIDUtils.AUTH_UUID, PROPERTY_INDICATE, UUIDUtils.DESCRIPTOR_UUID);
        data = characteristic(UUIDUtils.DATA_UUID, PROPERTY_INDICATE, UUIDUtils.DESCRIPTOR_UUID);
        system = characteristic(UUIDUtils.SYSTEM_UUID, PROPERTY_WRITE, null);
        oldDfu = characteristic(UUIDUtils.OLD_DFU_UUID, PROPERTY_WRITE, null);
        battery = characteristic(UUIDUtils.BATTERY_UUID, PROPERTY_READ | PROPERTY_NOTIFY, UUIDUtils.DESCRIPTOR_UUID);
        battery.setValue(bytes(level));
        BluetoothGattService main = legacy ? service(WearableDevice.NABU_X_SERVICE_UUID, oldDfu)
                : service(WearableDevice.NABU_REFRESH_SERVICE_UUID, pinChar, auth, data, system);
        return Arrays.asList(main, service(UUIDUtils.BATTERY_SERVICE_UUID, battery));
    }

    @Override
    void subscribed(UUID uuid) {
        if (uuid.equals(UUIDUtils.DATA_UUID)) {
            flush();
        }
    }

    @Override
    void written(BluetoothGattCharacteristic ch, byte[] v) {
        writes.add(v);
        if (ch == system || ch == oldDfu) {
            if (v[0] == BOOTLOADER) {
                bootloader.active = true;
            }
            return;
        }
        if (userId != null && Arrays.equals(v,
                BLEEncryptionUtils.getInstance().getEncryptedUserKey(RuntimeEnvironment.getApplication(), userId))) {
            keyOk = pinOk;
            return;
        }
        int id = v[0] & 0xFF;
        byte[] p = Arrays.copyOfRange(v, 4, v.length);
        last.put(id, p);
        switch (id) {
            case REQUEST_PIN:
                pin = newPin();
                byte[] shown = frame(0xC1, 0, bytes(0, pin.charAt(0) - '0', pin.charAt(1) - '0',
                        pin.charAt(2) - '0', pin.charAt(3) - '0'));
                pinChar.setValue(shown);
                send(auth, shown);
                break;
            case PIN:
                pinOk = pin.equals("" + p[0] + p[1] + p[2] + p[3]);
                keyOk = false;
                break;
            case AUTH_RESULT:
                pinChar.setValue(frame(0x43, 0, bytes(pinOk ? 1 : 0)));
                break;
            case VERIFY_KEY:
                if (pinOk && keyOk) {
                    byte[] k = VerifyCode.genCode(BLEEncryptionUtils.getInstance().getUserKey(userId));
                    pinChar.setValue(frame(0x47, 0, bytes(k[1], k[0])));
                } else {
                    pinChar.setValue(frame(0xC7, 0));
                }
                break;
            case BATTERY:
                pinChar.setValue(frame(0x71, 0, bytes(level, charging ? 1 : 0)));
                break;
            case SYSTEM_INFO:
                pinChar.setValue(frame(0x72, 0, bytes(type(), Integer.parseInt(model), 1, 0, 0, 0,
                        firmware[0], firmware[1], firmware[2], firmware[3])));
                break;
            case DEVICE_ID:
                pinChar.setValue(frame(0x73, 0, deviceId().getBytes(StandardCharsets.US_ASCII)));
                break;
            case SERIAL:
                pinChar.setValue(frame(0x74, 0, ("SN" + deviceId() + "0").getBytes(StandardCharsets.US_ASCII)));
                break;
            case READ_SETTINGS:
                byte[] preferences = last.get(USER_PREFERENCES);
                pinChar.setValue(frame(0x6F, 0, preferences != null ? preferences : new byte[5]));
                break;
            case ALARM:
                alarms[p[0]] = p;
                break;
            case WATCH_TIME:
                clocks[p[0]] = p;
                break;
            case READ_CLOCK:
                byte[] clock = clocks[p[0]];
                pinChar.setValue(frame(0x7B, 0, bytes(p[0]),
                        clock != null ? Arrays.copyOfRange(clock, 2, 12) : utcClock()));
                break;
            case READ_WATCH_PREFERENCES:
                byte[] flags = last.get(WATCH_PREFERENCES);
                pinChar.setValue(frame(0x7A, 0, bytes(flags != null ? flags[0] : 0)));
                break;
            case READ_ALARM:
                byte[] alarm = alarms[p[0]];
                pinChar.setValue(frame(0x7C, 0, alarm != null ? Arrays.copyOf(alarm, 5) : bytes(p[0], 0, 0, 0, 0)));
                break;
            case ICON:
                if (v[2] == (byte) 0x80) {
                    icon = Arrays.copyOf(p, 2);
                }
                break;
            case ICON_CHECK:
                pinChar.setValue(frame(0x28, 0, icon, bytes(0, 0)));
                break;
            case LIVE_DATA:
                live = p[0] == 1;
                if (live) {
                    send(data, frame(0x14, 0, today()));
                }
                break;
            case READ_FITNESS:
                Minute found = null;
                for (Minute m : minutes) {
                    if (Arrays.equals(gmt(m.time), p)) {
                        found = m;
                    }
                }
                pinChar.setValue(encrypted(0x58, concat(bytes(0), p,
                        found != null ? Arrays.copyOfRange(fitness(found), 5, 13) : new byte[8])));
                break;
            case READ_DAY:
                int[] day = totals(LocalDate.of(2000 + p[1], p[2], p[3]));
                pinChar.setValue(frame(0x5A, 0, bytes(1, p[1], p[2], p[3]), HexUtils.get3ByteInteger(day[0]),
                        HexUtils.get3ByteInteger(day[1]), HexUtils.get2ByteInteger(day[2]),
                        HexUtils.get2ByteInteger(day[3]), HexUtils.get2ByteInteger(day[4])));
                break;
            case READ_TODAY:
                pinChar.setValue(frame(0x5B, 0, today()));
                break;
            default:
                // settings, goals, time, notifications and acknowledgements: kept, nothing to answer
        }
    }

    /** Sends the records the app has not had yet, while it subscribes to DATA; each goes once. */
    private void flush() {
        while (minutesSent < minutes.size() && send(data, encrypted(0x10, fitness(minutes.get(minutesSent))))) {
            minutesSent++;
        }
        while (sleepsSent < sleeps.size()) {
            Sleep s = sleeps.get(sleepsSent);
            byte[] bitmap = new byte[(s.minutes.length() + 7) / 8];
            for (int i = 0; i < s.minutes.length(); i++) {
                if (s.minutes.charAt(i) == '1') {
                    bitmap[i / 8] |= 0x80 >> (i % 8);
                }
            }
            if (!send(data, encrypted(0x12, concat(gmt(s.start), HexUtils.get2ByteInteger(s.minutes.length()))))) {
                return;
            }
            for (int i = 0; i < bitmap.length; i += 16) {
                send(data, encrypted(0x13, Arrays.copyOfRange(bitmap, i, Math.min(i + 16, bitmap.length))));
            }
            sleepsSent++;
        }
    }

    /** yy mo dd hh mi steps distance calories active, as the band keeps a minute. */
    private static byte[] fitness(Minute m) {
        return concat(gmt(m.time), HexUtils.get2ByteInteger(m.steps), HexUtils.get2ByteInteger(m.distance),
                HexUtils.get2ByteInteger(m.calories), HexUtils.get2ByteInteger(m.active));
    }

    /** Today's totals on the band's clock: steps3 distance3 calories3 active2 sleep2. */
    private byte[] today() {
        int[] t = totals(LocalDate.now(zone()));
        return concat(HexUtils.get3ByteInteger(t[0]), HexUtils.get3ByteInteger(t[1]), HexUtils.get3ByteInteger(t[2]),
                HexUtils.get2ByteInteger(t[3]), HexUtils.get2ByteInteger(t[4]));
    }

    /** Steps, distance, calories, active and sleep minutes of a day on the band's clock. */
    private int[] totals(LocalDate day) {
        int[] t = new int[5];
        for (Minute m : minutes) {
            if (Instant.ofEpochMilli(m.time).atOffset(zone()).toLocalDate().equals(day)) {
                t[0] += m.steps;
                t[1] += m.distance;
                t[2] += m.calories;
                t[3] += m.active;
            }
        }
        for (Sleep s : sleeps) {
            if (Instant.ofEpochMilli(s.start).atOffset(zone()).toLocalDate().equals(day)) {
                t[4] += s.minutes.replace("0", "").length();
            }
        }
        return t;
    }

    /** The band's time zone, from the last time frame (GMT until one came). */
    private ZoneOffset zone() {
        byte[] t = last.get(TIME);
        if (t == null) {
            return ZoneOffset.UTC;
        }
        int offset = HexUtils.getIntFrom2Bytes(t[8], t[9]);
        return ZoneOffset.ofTotalSeconds((t[7] == 1 ? -offset : offset) * 60);
    }

    private static byte[] gmt(long millis) {
        OffsetDateTime d = Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC);
        return bytes(d.getYear() % 100, d.getMonthValue(), d.getDayOfMonth(), d.getHour(), d.getMinute());
    }

    /** yy mo dd hh mi ss dow(Sunday 0) tzH tzM negative, for a watch clock never set. */
    private static byte[] utcClock() {
        OffsetDateTime d = OffsetDateTime.now(ZoneOffset.UTC);
        return bytes(d.getYear() % 100, d.getMonthValue(), d.getDayOfMonth(), d.getHour(), d.getMinute(),
                d.getSecond(), d.getDayOfWeek().getValue() % 7, 0, 0, 0);
    }

    private static byte[] frame(int id, int flags, byte[]... payload) {
        byte[] body = concat(payload);
        return concat(bytes(id, 4 + body.length, flags, 0x01), body);
    }

    /** A frame with flag 0x40: the payload XXTEA-encrypted with the user key, padded to 8 or 16 bytes. */
    private byte[] encrypted(int id, byte[] plain) {
        byte[] padded = Arrays.copyOf(plain, plain.length <= 8 ? 8 : 16);
        return concat(bytes(id, 4 + plain.length, 0x40, 0x01),
                XXTEA.encrypt(padded, BLEEncryptionUtils.getInstance().getUserKey(userId)));
    }

    private int type() {
        return "04".equals(model) ? 2 : 1;
    }

    private String deviceId() {
        return address.replace(":", "");
    }

    private String newPin() {
        return "" + (1 + random.nextInt(9)) + (1 + random.nextInt(9)) + (1 + random.nextInt(9)) + (1 + random.nextInt(9));
    }

    private static final class Minute {
        final long time;
        final int steps, distance, calories, active;

        Minute(long time, int steps, int distance, int calories, int active) {
            this.time = time;
            this.steps = steps;
            this.distance = distance;
            this.calories = calories;
            this.active = active;
        }
    }

    private static final class Sleep {
        final long start;
        final String minutes;

        Sleep(long start, String minutes) {
            this.start = start;
            this.minutes = minutes;
        }
    }
}
