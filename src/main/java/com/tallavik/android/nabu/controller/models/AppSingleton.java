/*
 * Holds process-wide app state in one lazily created instance: the paired wearable list, the
 * current device ID, cached user data and goals, live fitness data, and sets of connected and
 * live-data addresses. Most values are filled on first use: the device ID, user data and goals
 * come from SharedPrefUtils, and the paired list is reloaded from the DatabaseHelper table
 * whenever it is null or empty. Changes to the paired list are written back by deleting every
 * stored WearableDevice row and saving the whole list again. Lookups by address, ID, type or model
 * scan the cached list and return null or an empty string when nothing matches.
 */
package com.tallavik.android.nabu.controller.models;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AppSingleton {
    /**
     * The single instance, created on the first getInstance call and never replaced afterwards.
     */
    private static AppSingleton app;

    /**
     * Empty means not yet read; getCurrentDeviceId then refills it from shared preferences.
     */
    private String currentDeviceID = "";
    /**
     * Cached paired devices; deleteAll sets it to null, and getPairedDeviceList then reloads it
     * from the database.
     */
    private List<WearableDevice> PairedDeviceList = new ArrayList<>(2);
    private UserDataV7 sdkUserData;
    private Goals userGoals;
    /**
     * Read by getAuthenticatedDevice to decide whether a paired device counts; cleared by
     * deleteAll.
     */
    private HashSet<String> connectedDeviceHashSet = new HashSet<>();
    private HashSet<String> liveDataHashSet = new HashSet<>();
    private NabuFitnessDetails mCurrentDeviceLiveFitnessData = null;
    /**
     * Millis from TimeUtils at the last setCurrentDeviceLiveFitnessData call, or 0 when there has
     * been none since start or since deleteAll.
     */
    private long mLastLiveDataTimeStamp = 0;

    /**
     * Locks on the class for every call, so two threads cannot both create an instance.
     */
    public static AppSingleton getInstance() {
        synchronized (AppSingleton.class) {
            if (null == app) {
                app = new AppSingleton();
            }
        }

        return app;
    }


    /**
     * Builds a probe that carries only the address and finds it with contains and indexOf, so the
     * match depends on WearableDevice's equals; returns null for an empty address or when no entry
     * matches.
     */
    public WearableDevice getDeviceByAddress(Context context, String mAddress){
        if(TextUtils.isEmpty(mAddress)){
            return null;
        }

        WearableDevice target = new WearableDevice();
        target.mAddress = mAddress;

        List<WearableDevice> list = getPairedDeviceList(context);

        if(list != null && list.contains(target)){
            return list.get(list.indexOf(target));
        }

        return null;
    }

    /**
     * Returns the paired device for this address only if its address is also in the connected set;
     * otherwise null.
     */
    public WearableDevice getAuthenticatedDevice(Context context, String mAddress){
        WearableDevice target = getDeviceByAddress(context,mAddress);

        if( target != null && getConnectedDevice().contains(target.mAddress)){
            return target;
        }

        return null;
    }

    /**
     * Loads from shared preferences only while the cache is null; if that load yields null, the
     * next call tries again.
     */
    public UserDataV7 getSDKUserData(Context context) {
        if (sdkUserData == null) {
            sdkUserData = SharedPrefUtils.loadUserDataFromSharedPref(context);
        }
        return sdkUserData;
    }

    /**
     * Keeps memory and shared preferences in step: a non-null value is cached and saved, while
     * null clears the cache and deletes the stored copy.
     */
    public void setSDKUserData(Context context, UserDataV7 nabuUserDetails) {
        if (nabuUserDetails != null) {
            this.sdkUserData = nabuUserDetails;
            SharedPrefUtils.saveUserDataInSharedPref(context, nabuUserDetails);
        } else {
            this.sdkUserData = null;
            SharedPrefUtils.deleteUserData(context);
        }
    }

    public Goals getUserGoals(Context context) {
        if (userGoals == null) {
            userGoals = SharedPrefUtils.loadUserGoals(context);
        }
        return userGoals;
    }

    /**
     * A null goal becomes a fresh Goals object, so after this call the cache is non-null and the
     * stored goals are overwritten.
     */
    public void setUserGoals(Context context, Goals goal) {
        if (goal == null) {
            userGoals = new Goals();
        } else {
            userGoals = goal;
        }
        SharedPrefUtils.saveGoalsInSharedPref(context, userGoals);
    }

    public NabuFitnessDetails getCurrentDeviceLiveFitnessData() {
        return mCurrentDeviceLiveFitnessData;
    }

    public void setCurrentDeviceLiveFitnessData(Context context, NabuFitnessDetails mCurrentDeviceLiveFitnessData) {
        // Stamps the time from TimeUtils before storing, so getLastLiveTimeStamp reports when this
        // data arrived.
        mLastLiveDataTimeStamp = TimeUtils.getCalendar(context).getTimeInMillis();
        this.mCurrentDeviceLiveFitnessData = mCurrentDeviceLiveFitnessData;
    }

    public long getLastLiveTimeStamp() {
        return mLastLiveDataTimeStamp;
    }

    /**
     * To get current paired Device which is connected/paired.
     *
     * @return WearableDevice - Paired device object.
     */
    public WearableDevice getCurrentDevice(Context context) {

        // This call also fills currentDeviceID from preferences, and the loop below compares
        // against that field.
        if (TextUtils.isEmpty(getCurrentDeviceId(context))) {
            return null;
        }

        // Devices with an empty mDeviceId are skipped, and the first one whose ID matches is
        // returned.
        for (WearableDevice device : getPairedDeviceList(context)) {
            if (!TextUtils.isEmpty(device.mDeviceId)) {
                if (device.mDeviceId.equals(currentDeviceID)) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Same search as getCurrentDevice, reduced to a yes or no.
     */
    public boolean haveCurrentDevice(Context context) {
        if (TextUtils.isEmpty(getCurrentDeviceId(context))) {
            return false;
        }
        for (WearableDevice device : getPairedDeviceList(context)) {
            if (!TextUtils.isEmpty(device.mDeviceId)) {
                if (device.mDeviceId.equals(currentDeviceID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires a non-empty mDeviceId. The device becomes current before it is stored, and
     * upsertDevice additionally needs a non-empty address to save it.
     */
    public void addToPairedDevice(Context context, WearableDevice wearableDevice) {

        if (wearableDevice == null || TextUtils.isEmpty(wearableDevice.mDeviceId)) {
            return;
        }

        setCurrentDeviceID(context, wearableDevice.mDeviceId);
        upsertDevice(context, wearableDevice);
    }

    /**
     * Saves whatever getCurrentDevice returns, which is null when no paired device matches the
     * current ID.
     */
    public void saveCurrentDevice(Context context) {
        DatabaseHelper.getInstance(context).save(getCurrentDevice(context));
    }

    /**
     * This getter and the next four resolve the current device on every call and return an empty
     * string when there is none; the last four also do so when their field is empty.
     */
    public String getCurrentDeviceMacAddress(Context context) {
        WearableDevice o = getCurrentDevice(context);
        String add = "";
        if (o != null) {
            add = o.mAddress;
        }
        return add;
    }

    public String getCurrentDeviceSoftwareVersion(Context context) {
        WearableDevice o = getCurrentDevice(context);
        String SoftWareVersion = "";
        if (o != null && !TextUtils.isEmpty(o.mSoftwareVersion)) {
            SoftWareVersion = o.mSoftwareVersion;
        }
        return SoftWareVersion;
    }

    public String getCurrentDeviceSerialNumber(Context context) {
        WearableDevice o = getCurrentDevice(context);
        String SNumber = "";
        if (o != null && !TextUtils.isEmpty(o.mSerialNumber)) {
            SNumber = o.mSerialNumber;
        }
        return SNumber;
    }

    public String getCurrentDeviceModel(Context context) {
        WearableDevice o = getCurrentDevice(context);
        String model = "";
        if (o != null && !TextUtils.isEmpty(o.mModel)) {
            model = o.mModel;
        }
        return model;
    }

    public String getCurrentDeviceHWVersion(Context context) {
        WearableDevice o = getCurrentDevice(context);
        String hwVersion = "";
        if (o != null && !TextUtils.isEmpty(o.mHardwareVersion)) {
            hwVersion = o.mHardwareVersion;
        }
        return hwVersion;
    }


    /**
     * Only an empty cache triggers a preferences read, so after setCurrentDeviceID with an empty
     * ID, every call reads preferences again.
     */
    public String getCurrentDeviceId(Context context) {
        if (TextUtils.isEmpty(currentDeviceID)) {
            currentDeviceID = SharedPrefUtils.getCurrentDeviceID(context);
        }
        return currentDeviceID;
    }

    /**
     * Writes both the in-memory ID and shared preferences, so both hold the same ID afterwards.
     */
    public void setCurrentDeviceID(Context context, String currentDeviceID) {
        app.currentDeviceID = currentDeviceID;
        SharedPrefUtils.setCurrentDeviceID(context, currentDeviceID);
    }


    /**
     * An empty list counts as not loaded, so while no devices are paired, every call queries the
     * database again.
     */
    public List<WearableDevice> getPairedDeviceList(Context context) {
        if (PairedDeviceList == null || PairedDeviceList.size() == 0)
            loadPairedDevices(context);
        return PairedDeviceList;
    }


    /**
     * Stores the given list reference, so later edits made through this class act on that list.
     */
    public void setPairedDeviceList(List<WearableDevice> pairedDeviceList) {
        PairedDeviceList = pairedDeviceList;
    }

    /*
     * Connected device contains the list of mac-addresses of the devices who are currently connected, not related to pairing
     */
    public HashSet<String> getConnectedDevice() {
        if (connectedDeviceHashSet == null) {
            connectedDeviceHashSet = new HashSet<>();
        }
        return connectedDeviceHashSet;
    }

    /**
     * Created on demand if null; deleteAll does not clear it.
     */
    public HashSet<String> getLiveDataDevices() {
        if (liveDataHashSet == null) {
            liveDataHashSet = new HashSet<>();
        }
        return liveDataHashSet;
    }

    /**
     * Removes every entry whose address equals the given device's, then makes the first remaining
     * device current, or clears the current ID when none are left, and rewrites the stored table.
     * Example: with list [A, B], removing A makes B's mDeviceId current.
     */
    public void removeDevice(Context context, WearableDevice device) {

        if (getPairedDeviceList(context) == null) {
            return;
        }

        Iterator<WearableDevice> iterator = PairedDeviceList.iterator();

        while (iterator.hasNext()) {

            WearableDevice pairedDevice = iterator.next();
            if (pairedDevice.mAddress.equals(device.mAddress)) {
                iterator.remove();
            }
        }

        if (PairedDeviceList.size() > 0) {
            setCurrentDeviceID(context, PairedDeviceList.get(0).mDeviceId);
        } else {
            setCurrentDeviceID(context, "");
        }

        // Delete-then-save rebuilds the whole table from the in-memory list.
        DatabaseHelper.getInstance(context).deleteAll(new WearableDevice());
        DatabaseHelper.getInstance(context).saveAll(PairedDeviceList);
    }

    /**
     * Reloads from the database first so the answer reflects the stored rows, then matches using
     * an address probe; any exception, or a missing or empty ID, yields an empty string.
     */
    public String getDeviceId(Context context, String macAddress) {
        try {
            WearableDevice o = new WearableDevice();
            o.mAddress = macAddress;
            loadPairedDevices(context);
            List<WearableDevice> pairedDeviceList = getInstance().getPairedDeviceList(context);
            if (pairedDeviceList.contains(o)) {
                o = pairedDeviceList.get(pairedDeviceList.indexOf(o));
                if (!TextUtils.isEmpty(o.mDeviceId)) {
                    return o.mDeviceId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * This lookup and the next three scan the cached list for the first match by TextUtils.equals,
     * which treats two nulls as equal. Each returns an empty string on no match or on an
     * exception.
     */
    public String getSerialNumberByDeviceID(Context context, String deviceID) {
        try {
            List<WearableDevice> pairedDeviceList = getInstance().getPairedDeviceList(context);
            for (WearableDevice device : pairedDeviceList) {
                if (TextUtils.equals(device.mDeviceId, deviceID)) {
                    return device.mSerialNumber;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getModelByWearableDeviceID(Context context, String deviceID) {
        try {
            List<WearableDevice> pairedDeviceList = getInstance().getPairedDeviceList(context);
            for (WearableDevice device : pairedDeviceList) {
                if (TextUtils.equals(device.mDeviceId, deviceID)) {
                    return device.mModel;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getModelByAddress(Context context, String address) {
        try {
            List<WearableDevice> pairedDeviceList = getInstance().getPairedDeviceList(context);
            for (WearableDevice device : pairedDeviceList) {
                if (TextUtils.equals(device.mAddress, address)) {
                    return device.mModel;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAddressByDeviceID(Context context, String deviceID) {
        try {
            List<WearableDevice> pairedDeviceList = getInstance().getPairedDeviceList(context);
            for (WearableDevice device : pairedDeviceList) {
                if (TextUtils.equals(device.mDeviceId, deviceID)) {
                    return device.mAddress;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Changes only the cached object; saveCurrentDevice or savePairedDevices is needed to persist
     * the change.
     */
    public void setCurrentDeviceFWVersion(Context context, String firmwareVersion) {
        WearableDevice device = getCurrentDevice(context);
        if (device != null) {
            device.mSoftwareVersion = firmwareVersion;
        }
    }

    /**
     * Replaces the cached list with all WearableDevice rows from the database, which discards
     * in-memory changes that were not saved.
     */
    public void loadPairedDevices(Context context) {
        ArrayList<WearableDevice> pairedDevice = DatabaseHelper.getInstance(context).queryAll(new WearableDevice());
        getInstance().setPairedDeviceList(pairedDevice);
    }

    /**
     * Mirrors the cached list into the database by clearing the table and saving every entry; an
     * empty list is first reloaded from that same table.
     */
    public void savePairedDevices(Context context) {
        DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        dbh.deleteAll(new WearableDevice());
        dbh.saveAll(getInstance().getPairedDeviceList(context));
    }

    /**
     * Clears the stored devices, user data, current ID, live data and connected set. Goals are
     * replaced by an empty Goals and saved. The paired list is set to null, so the next read
     * reloads it from the now-empty table.
     */
    public void deleteAll(Context context) {
        DatabaseHelper.getInstance(context).deleteAll(new WearableDevice());
        setSDKUserData(context, null);
        setUserGoals(context, null);
        PairedDeviceList = null;
        setCurrentDeviceID(context, "");
        mCurrentDeviceLiveFitnessData = null;
        mLastLiveDataTimeStamp = 0;
        connectedDeviceHashSet.clear();
    }

    /**
     * Reloads from the database, drops any equal entry, appends the given device and rewrites the
     * table, so an updated device moves to the end of the list. A null device or an empty address
     * is only logged.
     */
    public void upsertDevice(Context context, WearableDevice wearableDevice) {
        Logger.e("Adding Pair Device " + (wearableDevice != null ? wearableDevice.mDeviceId : null));
        if ((null != wearableDevice) && (!TextUtils.isEmpty(wearableDevice.mAddress))) {
            loadPairedDevices(context);
            if (getPairedDeviceList(context).contains(wearableDevice)) {
                getPairedDeviceList(context).remove(wearableDevice);
            }
            getPairedDeviceList(context).add(wearableDevice);
            savePairedDevices(context);
        }
    }

    /**
     * Reads the cached list directly without loading from the database, so it sees only what an
     * earlier call loaded; returns true on the first type and model match.
     */
    public boolean hasDeviceByModelAndType(String type, String model) {
        if(PairedDeviceList != null) {
            for (WearableDevice device : PairedDeviceList) {
                if (TextUtils.equals(device.mType, type) && TextUtils.equals(device.mModel, model)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as hasDeviceByModelAndType, but returns the matching device or null; context is
     * not used.
     */
    public WearableDevice getDeviceByTypeAndModel(Context context, String type, String model) {
        if(PairedDeviceList != null) {
            for (WearableDevice device : PairedDeviceList) {
                if (TextUtils.equals(device.mType, type) && TextUtils.equals(device.mModel, model)) {
                    return device;
                }
            }
        }

        return null;
    }
}
