/*
 * Static helpers, holding no fields, for Android plumbing: Bluetooth adapter lookup, switching and
 * bonding; one-shot first-run flags kept in their own preference files; network,
 * notification-listener and package checks; country and date/time format detection; and decoding
 * of five-byte device timestamps into GMT epoch values. The Bluetooth methods share
 * getBluetoothAdapter, getCountryCode chains three sources in priority order, and both timestamp
 * decoders parse the same byte layout. Nothing is cached, so each call queries the system or
 * preferences afresh.
 */
package com.tallavik.android.nabu.base.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Utility {

    /**
     * Appends each argument's toString in order. A null array yields an empty string, and a null
     * element appends the text null.
     */
    public static String buildString(Object... fewToAdd) {
        StringBuilder builder = new StringBuilder();
        if (fewToAdd != null) {
            for (Object s : fewToAdd)
                builder.append(s);
        }
        return builder.toString();
    }

    public static boolean hasNotificationSetup (Context context) {
        // Uses its own preference file, named after the package plus .hasNotificationSetup. The
        // first call finds no flag, stores false and returns false; every later call returns true,
        // so the check itself marks setup as done.
        SharedPreferences ver = context.getSharedPreferences(Utility.buildString(context.getPackageName(), ".hasNotificationSetup"), 0);
        boolean firstrun = ver.getBoolean("FIRST_NOTIFICATION", true);
        if (firstrun) {
            // commit writes synchronously, so the flag is persisted before returning and an
            // immediate second call already sees it.
            ver.edit().putBoolean("FIRST_NOTIFICATION", false).commit();
            return false;
        } else {
            return true;
        }
    }

    public static boolean isFirstRun (Context context) {

		// The inverse of hasNotificationSetup: true only on the first call after install or after
		// data is cleared, false afterwards. A caller that needs the answer twice must keep it.
		SharedPreferences ver = context.getSharedPreferences(Utility.buildString(context.getPackageName(), ".FirstRUN"), 0);
		boolean firstrun = ver.getBoolean("firstrun", true);

		if (firstrun) {
			ver.edit().putBoolean("firstrun", false).commit();
			return true;
		} else {
			return false;
		}
	}

    public static boolean hasBLE(final Context context){
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnable (final Context context) {
        boolean isEnabled = false;
        // Without the BLE feature the adapter is never touched and the result stays false, even if
        // classic Bluetooth is on.
        if (hasBLE(context)){
            BluetoothManager btMgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            isEnabled = btMgr.getAdapter().isEnabled();
        }
        return isEnabled;
    }

    public static void enableBluetoothRequest (Context context) {
        // Shows the system prompt so the user decides, unlike enableBluetooth, which switches the
        // adapter without asking.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivity(enableBtIntent);
    }

    public static void enableBluetooth (Context context) {
        final BluetoothAdapter adapter = getBluetoothAdapter(context);
        // A device with no Bluetooth hardware gives a null adapter, so the call is skipped;
        // disableBluetooth guards the same way.
        if (adapter != null) {
            adapter.enable();
        }
    }

    public static void disableBluetooth (Context context) {
        final BluetoothAdapter adapter = getBluetoothAdapter(context);
        if (adapter != null) {
            adapter.disable();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void pairDevice (final Context context, WearableDevice device) {
        try {
            BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(context);
            // getRemoteDevice turns the stored address into a device object. A malformed address
            // throws, and the catch below logs it.
            BluetoothDevice mppetBluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.mAddress);
            // createBond is invoked through reflection
            Method method = mppetBluetoothDevice.getClass().getMethod("createBond");
            method.invoke(mppetBluetoothDevice);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, usually the main thread. Otherwise the constructor throws after
            // bonding has started, and the catch logs it.
            Handler handler = new Handler();
            // Ten seconds after bonding begins, the Bluetooth settings page opens whether or not
            // pairing has finished.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openBluetoothSettingsPage(context);
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBonded(final Context context, final String address) {
        Set<BluetoothDevice> bondDevices = getBluetoothAdapter(context).getBondedDevices();
        if (bondDevices != null) {
            for (BluetoothDevice device : bondDevices) {
                // Addresses are compared as exact strings, so case must match the upper-case,
                // colon-separated form that getAddress returns.
                if (TextUtils.equals(address, device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }


    public static BluetoothAdapter getBluetoothAdapter(final Context context) {
        // API 18 and later get the adapter through BluetoothManager on the application context;
        // older versions use the static default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            return manager.getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    public static void openBluetoothSettingsPage(final Context context) {
        context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public static boolean checkNotificationAccess(Context context) {
        // The secure setting lists enabled listener components as package/class names joined by
        // colons. Finding this package followed by a slash means one of its listeners has been
        // granted access.
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        return notificationListeners != null && notificationListeners.contains(packageName + "/");
    }

    public static boolean isNetworkConnected(final Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null from the first getActiveNetworkInfo call short-circuits before the second.
            // Any exception, including a missing service, leaves the result false.
            isConnected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {

        }
        return isConnected;
    }

    public static boolean isEmailValid(final String email) {
        // Null or empty input is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getTimeZone() {
        return "0";
    }


    public static String getCountryCode(final Context context) {
        // Fallback order: SIM country first (two-letter lower-case ISO), then the value stored
        // under LAST_KNOWN_COUNTRYCODE, then the locale's country as a three-letter ISO code. The
        // returned format therefore depends on which source answered.
        String countryISO = getCountryISO(context);
        if (TextUtils.isEmpty(countryISO)) {
            countryISO = SharedPrefHelper.getStringData(context, SharedPrefConstants.LAST_KNOWN_COUNTRYCODE);
        }

        if (TextUtils.isEmpty(countryISO)) {
            countryISO = getCountryISOFromLocale(context);
        }
        return countryISO;
    }

    public static String getCountryISO(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Without a usable SIM this can be an empty string, which sends getCountryCode on to
            // its next source.
            return telephonyManager.getSimCountryIso();
        }
        return "";
    }

    public static String getCountryISOFromLocale(Context context) {
        if(context != null) {
            // getISO3Country maps a two-letter country such as GB to GBR; a locale with no country
            // yields an empty string.
            return context.getResources().getConfiguration().locale.getISO3Country();
        }
        return "";
    }

    public static boolean is24HourFormat(final Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static int getTimeFormat(final Context context) {
        // 1 means 24-hour and 0 means 12-hour.
        return is24HourFormat(context) ? 1 : 0;
    }

    public static int getDateFormat(final Context context) {
        String phoneDateFormat = getPhoneDateFormat(context);
        // 1 for day-first patterns such as dd/MM/yyyy. 0 for everything else, including
        // month-first M/d/yy, year-first yyyy-MM-dd or an empty pattern.
        return !TextUtils.isEmpty(phoneDateFormat) && phoneDateFormat.startsWith("d") ? 1 : 0;
    }

    public static String getPhoneDateFormat(Context context) {
        if(context != null) {
            // The formatter is cast to SimpleDateFormat so its localized pattern text can be read.
            return ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
        }
        return "";
    }

    /**
     * Midnight of the current local date, using the raw zone offset (DST ignored). In UTC+8 at
     * 06:00 local, the result is local midnight of that same day.
     */
    public static long getTodayStartTimeInGMT() {
        long offset = TimeZone.getDefault().getRawOffset();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Shifting by the offset makes the GMT calendar's fields read as local wall-clock time, so
        // clearing them truncates to local midnight. In UTC+8 at 22:00 GMT, the fields read 06:00
        // and become 00:00 of that local date.
        cal.setTimeInMillis(cal.getTimeInMillis() + offset);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Subtracting the 28,800,000 ms offset turns local-midnight field values back into an
        // epoch instant, 16:00 GMT of the previous day in that example.
        return cal.getTimeInMillis() - offset;
    }

    public static long getCurrentTimeInGMT() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Epoch millis do not depend on the zone, so this equals the current system time; the GMT
        // zone only affects calendar fields, which are not read.
        return cal.getTimeInMillis();
    }

    /**
     * Expects at least five bytes, read as GMT: two-digit year, month 1 to 12, day, hour and
     * minute. A shorter array throws out of this method, while a year that fails to parse returns
     * -1.
     */
    public static long getDateInMillis(final byte[] data) {
        try {
            Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

            SimpleDateFormat sdfIn = new SimpleDateFormat("yy", Locale.UK);
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy", Locale.UK);

            // the device sends a two-digit year
            Date d1 = sdfIn.parse(String.format(Locale.UK, "%02d", data[0]));
            int year = Integer.parseInt(sdfOut.format(d1));

            time.set(Calendar.YEAR, year);
            // Calendar months start at 0, so byte 3 becomes MARCH. The calendar is lenient, so
            // out-of-range values roll over: day 32 of January lands on February 1.
            time.set(Calendar.MONTH, data[1] - 1);
            time.set(Calendar.DAY_OF_MONTH, data[2]);
            time.set(Calendar.HOUR_OF_DAY, data[3]);
            time.set(Calendar.MINUTE, data[4]);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            return time.getTimeInMillis();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same byte layout and year handling as getDateInMillis, but returns whole seconds, or -1 on a
     * parse failure.
     */
    public static long getDateInSeconds(final byte[] data) {
        try {
            Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat sdfIn = new SimpleDateFormat("yy", Locale.UK);
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy", Locale.UK);

            // the device sends a two-digit year
            Date d1 = sdfIn.parse(String.format(Locale.UK, "%02d", data[0]));
            int year = Integer.parseInt(sdfOut.format(d1));

            time.set(Calendar.YEAR, year);

            time.set(Calendar.MONTH, data[1] - 1);
            time.set(Calendar.DAY_OF_MONTH, data[2]);
            time.set(Calendar.HOUR_OF_DAY, data[3]);
            time.set(Calendar.MINUTE, data[4]);
            time.set(Calendar.SECOND, 0);

            // MILLISECOND keeps whatever value the calendar had at creation, but integer division
            // by 1000 drops it. The result therefore equals getDateInMillis divided by 1000.
            return time.getTimeInMillis()/1000;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getUrlWithParameters(String url, Map<String, String> params)
    {
        Uri.Builder builder = new Uri.Builder();
        Set<String> keySet = params.keySet();
        for(String key : keySet)
        {
            builder.appendQueryParameter(key, params.get(key));
        }
        // A Uri.Builder holding only query parameters builds a string starting with ?. Keys and
        // values are percent-encoded and joined by & in the map's iteration order. The result is
        // appended verbatim, so url should carry no query of its own: base /api with {a=1} gives
        // /api?a=1.
        return url + builder.build().toString();
    }


    public static boolean isPackageNameExisted(Context context, String serviceName) {

        final PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            pm.getPackageInfo(serviceName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static double convertKmToMiles(double km)
    {
        // Miles per kilometre: 10 km gives about 6.214 miles.
        return km * 0.62137119;
    }

    public static double convertMilesToKm(double mi)
    {
        // Exact kilometres per international mile: 5 mi gives 8.04672 km.
        return mi * 1.609344;
    }

}
