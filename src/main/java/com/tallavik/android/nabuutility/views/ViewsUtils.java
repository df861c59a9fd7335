package com.tallavik.android.nabuutility.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;

/**
 * The app's message and question dialogs, plus small helpers shared by the device screens.
 */
public class ViewsUtils {

    /**
     * Answer of a two-button dialog. Neither method runs when the dialog is dismissed otherwise.
     */
    public interface DialogActionListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * OK turns Bluetooth on, which takes a moment, so a caller that checks the state at once may
     * still find it off.
     */
    public static void askUserToEnableBLE(final FragmentActivity activity, final DialogActionListener listener) {
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(R.string.blue_tooth_is_off)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utility.enableBluetooth(activity);
                        if (listener != null)
                            listener.onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onNegativeButtonClicked();
                    }
                })
                .show();
    }

    public static void askUserToEnableLocation(Activity activity, String title, String message, DialogActionListener listener) {
        notifyUser(activity, title, message, activity.getString(R.string.ok), activity.getString(R.string.cancel_), listener);
    }

    /**
     * Above 50 % full, above 15 % (the low-battery mark) half, otherwise low.
     */
    public static int getBatteryResource(int batteryLevel) {
        if (batteryLevel > 50)
            return R.drawable.battery_status_full;
        else if (batteryLevel > 15)
            return R.drawable.battery_status_half;
        else
            return R.drawable.battery_status_low;
    }

    /**
     * "Last sync" with the time relative to now, e.g. "5 minutes ago". A device never synced
     * has a sync time of 0.
     */
    public static String getLastSyncTime(FragmentActivity activity, long lastSyncTime) {
        if (lastSyncTime <= 0)
            return activity.getString(R.string.not_synced_yet);
        CharSequence time = DateUtils.getRelativeTimeSpanString(lastSyncTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
        return activity.getString(R.string.last_sync, time);
    }

    public static AlertDialog notifyUser(FragmentActivity activity, int messageId) {
        return notifyUser(activity, activity.getString(messageId));
    }

    /**
     * The dialog cannot be cancelled, so the listener always runs; callers close the screen there.
     */
    public static AlertDialog notifyUser(FragmentActivity activity, int messageId, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    public static AlertDialog notifyUser(FragmentActivity activity, int titleId, int messageId) {
        return new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static AlertDialog notifyUser(FragmentActivity activity, String message) {
        return new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * An empty title shows none and a null negative text shows a single button. The dialog cannot
     * be cancelled, so the user has to answer it.
     */
    public static AlertDialog notifyUser(Activity activity, String title, String message, String positive,
                                         String negative, final DialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onPositiveButtonClicked();
                    }
                });
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onNegativeButtonClicked();
                }
            });
        }
        return builder.show();
    }
}
