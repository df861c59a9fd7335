/*
 * Turns an Android status bar notification into a NabuNotification. getNabuNotification reads the
 * notification's extras into a RazerNotification and drops it when it carries no usable text. It
 * then routes by posting package to one of three extractors, which split a title and message out
 * of text lines, ticker text or the title and text extras. Each extractor ends in the static
 * getNabuNotification, which attaches the per-package NotificationItemConfig stored in the
 * database. The icon id comes from fixed package names and from the packages the PackageManager
 * reports as handling SMS, email, call, alarm and calendar intents. The class keeps no state;
 * ignoreSleepDNDNotificationId separately matches ids derived from the connected device names.
 */
package com.tallavik.android.nabu.controller.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.services.RazerNotification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BLENotificationUtils {

    public static final String TAG = "BLENotificationUtils";
    /**
     * Space, no-break space, space; getFilteredString turns this run into a COLON so it can serve
     * as a title/message separator.
     */
    public static final String TRIPLE_SPACE = " \u00A0 ";
    public static final String SINGLE_SPACE = " ";
    public static final String DOUBLE_SPACE = "  ";
    public static final String COLON = ":";

    /**
     * Compile-time false, so every log block guarded by it is skipped.
     */
    public static final boolean enableLog = false;

    public BLENotificationUtils() {

    }

    /**
     * Returns null when the package name is missing, or when title, big title and ticker text are
     * either all empty or all the literal "null" that String.valueOf gives for missing extras; a
     * mix of empty and "null" passes both checks. Otherwise the package picks the extractor: one
     * package goes to the Sony-named path, a fixed set of messaging packages (exact names, or any
     * name with one of the two listed prefixes) to the social path, and all others to the general
     * path.
     */
    public NabuNotification getNabuNotification(final Context context, final StatusBarNotification notification) {
        RazerNotification razerNotification = getRazerNotification(context, notification);
        if (razerNotification == null || TextUtils.isEmpty(razerNotification.mPackageName)) {
            return null;
        } else {
            if (TextUtils.isEmpty(razerNotification.mTitle)
                    && TextUtils.isEmpty(razerNotification.mBigTitle)
                    && TextUtils.isEmpty(razerNotification.mTickerText)) {
                return null;
            } else if (TextUtils.equals(razerNotification.mTitle, "null")
                    && TextUtils.equals(razerNotification.mBigTitle, "null")
                    && TextUtils.equals(razerNotification.mTickerText, "null")) {
                return null;
            }
        }

        if (razerNotification.mPackageName.equalsIgnoreCase("com.sonyericsson.conversations")) {
            return getNabuNotificationForSonyDevices(context, razerNotification);
        } else if (razerNotification.mPackageName.equalsIgnoreCase("com.whatsapp")
                || razerNotification.mPackageName.equalsIgnoreCase("com.twitter.android")
                || razerNotification.mPackageName.startsWith("com.skype")
                || razerNotification.mPackageName.startsWith("com.facebook")
                || razerNotification.mPackageName.equals("com.google.android.gm")) {
            return getNabuNotificationForSocialApp(context, razerNotification);
        } else {
            return getGeneralNabuNotification(context, razerNotification);
        }
    }

    /**
     * Uses only the first text line. If it has a space it is split at the first space, so "Ann see
     * you" gives title "Ann" and message "see you"; without a space the notification title is
     * paired with the whole line. With no text lines it falls back to the ticker text unless that
     * is null or "null", and otherwise returns null.
     */
    public NabuNotification getNabuNotificationForSonyDevices(final Context context,
                                                                  RazerNotification razerNotification) {
        NabuNotification nabuNotification = null;

        if (razerNotification.mTextLines != null && razerNotification.mTextLines.length > 0) {
            if (razerNotification.mTextLines[0].contains(SINGLE_SPACE)) {
                nabuNotification = getNabuNotificationFromDelimeter(context, razerNotification, razerNotification.mTextLines[0], SINGLE_SPACE);
            } else {
                nabuNotification = getNabuNotification(context, razerNotification.mPackageName,
                        razerNotification.iconResId, razerNotification.mTitle, razerNotification.mTextLines[0]);
            }
        } else if (razerNotification.mTickerText != null && !TextUtils.equals(razerNotification.mTickerText, "null")) {
            nabuNotification = getNabuNotificationFromTickerText(context, razerNotification);
        }

        return nabuNotification;
    }

    /**
     * The chosen line is split at its first colon when it has one, else paired with the title;
     * with no lines the ticker text is used, and null is returned if neither exists.
     */
    public NabuNotification getNabuNotificationForSocialApp(final Context context,
                                                                RazerNotification razerNotification) {
        NabuNotification nabuNotification = null;

        if (razerNotification.mTextLines != null && razerNotification.mTextLines.length > 0) {
            // Social apps put the newest message on the last line
            int textLineSpinnerIndex = (razerNotification.mTextLines.length - 1);
            nabuNotification = getNotificationFromTextLines(context, razerNotification, razerNotification.mTextLines[textLineSpinnerIndex]);
        } else if (razerNotification.mTickerText != null && !TextUtils.equals(razerNotification.mTickerText, "null")) {
            nabuNotification = getNabuNotificationFromTickerText(context, razerNotification);
        }

        return nabuNotification;
    }

    /**
     * Tries, in order, the first text line, then the ticker text unless it is "null", then the
     * title (or big title) paired with the text (or big text). The ticker branch is taken even for
     * an empty ticker, since only "null" is excluded. The last branch returns null unless both
     * title and message are non-empty and not "null" in any letter case. Any exception is
     * swallowed and yields null.
     */
    public NabuNotification getGeneralNabuNotification(final Context context,
                                                                 RazerNotification razerNotification) {

        NabuNotification nabuNotification = null;

        try {
            if (razerNotification.mTextLines != null && razerNotification.mTextLines.length > 0) {
                nabuNotification = getNotificationFromTextLines(context, razerNotification, razerNotification.mTextLines[0]);
            } else if (!TextUtils.equals(razerNotification.mTickerText, "null")) {
                nabuNotification = getNabuNotificationFromTickerText(context, razerNotification);
            } else {
                String title = null;
                String message = null;

                // A title of "" is kept here and then rejected by the emptiness check below, so
                // the big title is used only when the title is literally "null".
                if (!TextUtils.equals(razerNotification.mTitle, "null")) {
                    title = razerNotification.mTitle;
                } else if (!TextUtils.equals(razerNotification.mBigTitle, "null")) {
                    title = razerNotification.mBigTitle;
                }

                if (!TextUtils.isEmpty(title)) {
                    if (!TextUtils.isEmpty(razerNotification.mText) && !TextUtils.equals(razerNotification.mText, "null")) {
                        message = razerNotification.mText;
                    } else if (!TextUtils.isEmpty(razerNotification.mBigText) && !TextUtils.equals(razerNotification.mBigText, "null")) {
                        message = razerNotification.mBigText;
                    }
                }

                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)
                        && !title.equalsIgnoreCase("null") && !message.equalsIgnoreCase("null")) {
                    nabuNotification = getNabuNotification(context, razerNotification.mPackageName, razerNotification.iconResId, title, message);
                }
            }

        } catch (Exception e) {
        }
        return nabuNotification;
    }

    private NabuNotification getNabuNotificationFromTickerText(Context context, RazerNotification razerNotification) {
        NabuNotification nabuNotification;
        // A colon means the ticker is read as "sender: message" and split; otherwise the ticker
        // itself is not used and the title and text extras are paired instead.
        if (razerNotification.mTickerText.contains(BLENotificationUtils.COLON)) {
            nabuNotification = getNabuNotificationFromDelimeter(context, razerNotification, razerNotification.mTickerText, BLENotificationUtils.COLON);
        } else {
            nabuNotification = getNabuNotification(context,razerNotification.mPackageName, razerNotification.iconResId,
                    razerNotification.mTitle, razerNotification.mText);
        }
        return nabuNotification;
    }

    private NabuNotification getNotificationFromTextLines(Context context, RazerNotification razerNotification, String message) {
        NabuNotification nabuNotification;
        if (message.contains(BLENotificationUtils.COLON)) {
            nabuNotification = getNabuNotificationFromDelimeter(context, razerNotification, message, BLENotificationUtils.COLON);
        } else {
            nabuNotification = getNabuNotification(context, razerNotification.mPackageName, razerNotification.iconResId,
                    razerNotification.mTitle, message);
        }
        return nabuNotification;
    }


    /**
     * Both helpers cut at the first occurrence of the delimiter and skip exactly one character
     * after it, so this works for the single-character COLON and SINGLE_SPACE. Callers check that
     * the delimiter is present first, because indexOf returning -1 would make getTitle's substring
     * throw.
     */
    private NabuNotification getNabuNotificationFromDelimeter(Context context, RazerNotification razerNotification, String tickeText, String delimeter) {
        String title = getTitle(tickeText, delimeter);
        String message = getMessage(tickeText, delimeter);

        return getNabuNotification(context, razerNotification.mPackageName, razerNotification.iconResId, title, message);
    }


    private String getTitle(String mTickerText, String delimeter) {
        String title = mTickerText.substring(0, mTickerText.indexOf(delimeter));
        return title.trim();
    }

    private String getMessage(String mTickerText, String delimeter) {
        // Later colons become spaces before trimming: "Bob: meet at 10:30" gives message "meet at
        // 10 30".
        String message = mTickerText.substring(mTickerText.indexOf(delimeter) + 1);
        message = message.replaceAll(COLON, SINGLE_SPACE);
        return message.trim();
    }

    /**
     * Reads the texts of a status bar notification from its extras bundle.
     *
     * @return null if the notification is marked to be ignored
     */
    private RazerNotification getRazerNotification(final Context context,
                                                 final StatusBarNotification notification) {

        if (enableLog) {
            Log.e(TAG, notification.getId() + " ");
            Log.e(TAG, notification.getPackageName());
            Log.e(TAG, new Date(notification.getPostTime()).toString());
            Log.e(TAG, notification.getNotification().toString());
        }

        Notification androidNotification = notification.getNotification();

        String tickerText = "";
        String title = "";
        String bigTitle = "";
        String text = "";
        String bigText = "";
        String summaryText = "";
        String subText = "";
        CharSequence[] textLines = null;


        try {
            // The extras Bundle is read through the public extras field by reflection. Any failure
            // here is printed, and fields read before it keep their values while the rest stay
            // empty strings.
            Class<?> c = Class.forName(Notification.class.getName());
            Field field = c.getField("extras");
            if (field != null) {
                Bundle mBundle = (Bundle) field.get(androidNotification);

                // The ignore marker is tested by key presence only, whatever value it holds.
                if (mBundle.containsKey("EXTRA_IGNORE_NOTIFICATION")) {
                    return null;
                }

                // String.valueOf turns a missing ticker or extra into the four-character string
                // "null", which is why the extractors compare against "null" as well as testing
                // for empty.
                tickerText = String.valueOf(androidNotification.tickerText);
                if (enableLog) Log.e(TAG, "Ticker Text= " + tickerText);
                title = String.valueOf(mBundle.get(Notification.EXTRA_TITLE));
                if (enableLog) Log.e(TAG, "Title= " + title);
                bigTitle = String.valueOf(mBundle.get(Notification.EXTRA_TITLE_BIG));
                if (enableLog) Log.e(TAG, "Big Title= " + bigTitle);
                bigText = String.valueOf(mBundle.get(Notification.EXTRA_BIG_TEXT));
                if (enableLog) Log.e(TAG, "Big Text= " + bigText);
                Object obj = mBundle.get(Notification.EXTRA_TEXT_LINES);
                // Text lines are kept only when the extra is a CharSequence array; otherwise they
                // stay null.
                if (obj != null && obj instanceof CharSequence[]) {
                    textLines = (CharSequence[]) obj;
                }

                if (enableLog && textLines != null) {
                    for (int i = 0; i < textLines.length; i++) {
                        Log.e(TAG, "Text Lines= " + textLines[i]);
                    }
                }
                text = String.valueOf(mBundle.get(Notification.EXTRA_TEXT));
                if (enableLog) Log.e(TAG, "Extra Text= " + text);
                summaryText = String.valueOf(mBundle.get(Notification.EXTRA_SUMMARY_TEXT));
                if (enableLog) Log.e(TAG, "Summart Text= " + summaryText);
                subText = String.valueOf(mBundle.get(Notification.EXTRA_SUB_TEXT));
                if (enableLog) Log.e(TAG, "Sub Text= " + subText);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every text field passes through getFilteredString, so separators such as double spaces
        // are already colons when the extractors look for one.
        RazerNotification razerNotification = new RazerNotification();
        razerNotification.mPackageName = notification.getPackageName();
        razerNotification.mTitle = getFilteredString(title);
        razerNotification.mBigTitle = getFilteredString(bigTitle);
        razerNotification.mText = getFilteredString(text);
        razerNotification.mBigText = getFilteredString(bigText);
        razerNotification.mSummaryText = getFilteredString(summaryText);
        razerNotification.mSubText = getFilteredString(subText);
        razerNotification.mTextLines = getStringFromCharSequence(textLines);
        razerNotification.mTickerText = getFilteredString(tickerText);

        // The raw, unfiltered text extra is compared with the localized "test" and "message"
        // strings joined by one space.
        String messageTest = context.getString(R.string.test) + SINGLE_SPACE + context.getString(R.string.message).trim();
        if (text.contains(messageTest)) {
            // The fixed key "testMessage" is passed as if it were a package name, so it maps to
            // RAZER_DEFAULT.
            razerNotification.iconResId = getIconId(context, "testMessage");
        } else {
            razerNotification.iconResId = getIconId(context, notification.getPackageName());
        }

        return razerNotification;
    }

    /**
     * Keeps null as null and an empty array as empty; null elements become "null" before
     * filtering.
     */
    private String[] getStringFromCharSequence(CharSequence[] textLines) {
        if (textLines == null) return null;
        String[] strings = new String[textLines.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = getFilteredString(String.valueOf(textLines[i]));
        }
        return strings;
    }

    /**
     * A trailing run of whitespace or no-break spaces becomes one colon, then each double space
     * and each space/no-break-space/space run becomes a colon, and the result is trimmed. Example:
     * "Ann  hi there " becomes "Ann  hi there:" and then "Ann:hi there:"; split at its first colon
     * this gives title "Ann" and message "hi there".
     */
    private String getFilteredString(String str) {
        return str.replaceAll("[\\s\\u00A0]+$", COLON).replaceAll(DOUBLE_SPACE, COLON).replaceAll(TRIPLE_SPACE, COLON).trim();
    }

    /**
     * Builds all five handler package lists through the PackageManager on every call, then picks
     * an icon key. The first matching branch wins, so fixed package names beat the intent-based
     * lists, and SMS is checked before email, phone, and alarm or calendar.
     */
    private static int getIconId(Context context, String packageName) {
        List<String> sms = getSMSPackageList(context);
        List<String> email = getEmailPackageList(context);
        List<String> alarm = getAlarmPackageList(context);
        List<String> phone = getPhonePackageList(context);
        List<String> calendar = getCalendarPackageList(context);

        String icon;

        if (packageName.equalsIgnoreCase("testMessage")) {
            icon = "RAZER_DEFAULT";

        } else if (packageName.startsWith("com.skype")) {
            icon = "SKYPE";

        } else if ("com.facebook.katana".equalsIgnoreCase(packageName) || "com.facebook.orca".equalsIgnoreCase(packageName)) {
            icon = "FACEBOOK";

        } else if ("com.joelapenna.foursquared".equalsIgnoreCase(packageName) || "com.foursquare.robin".equalsIgnoreCase(packageName)) {
            icon = "FOUR_SQUARE";

        } else if ("com.google.android.apps.maps".equalsIgnoreCase(packageName)) {
            icon = "GOOGLE_MAPS";

        } else if ("com.instagram.android".equalsIgnoreCase(packageName)) {
            icon = "INSTAGRAM";

        } else if ("com.tallavik.comms".equalsIgnoreCase(packageName)) {
            icon = "RAZER_COMMS";

        } else if ("com.twitter.android".equalsIgnoreCase(packageName)) {
            icon = "TWITTER";

        } else if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
            icon = "WECHAT";

        } else if (arrayContain(sms, packageName)) {
            icon = "SMS";

        } else if (arrayContain(email, packageName)) {
            icon = "EMAIL";

        } else if (arrayContain(phone, packageName)) {
            icon = "INCOMING_CALL";

        } else if (arrayContain(alarm, packageName) || arrayContain(calendar, packageName)) {
            icon = "REMAINDER";

        } else if ("com.whatsapp".equalsIgnoreCase(packageName)) {
            icon = "WHATS_APP";
        } else {
            icon = "GENERIC_NOTIFICATION";
        }

        int iconId;

        try {
            // byteValue keeps only the low 8 bits of the mapped Integer as a signed value, so a
            // mapped value of 128 to 255 comes back negative. Any exception in the lookup falls
            // back to the GENERIC_NOTIFICATION entry.
            iconId = ((Integer) NabuNotification.IconSet.getIconMap().get(icon)).byteValue();
        } catch (Exception e) {
            iconId = ((Integer) NabuNotification.IconSet.getIconMap().get("GENERIC_NOTIFICATION")).byteValue();
        }
        return iconId;

    }

    /**
     * Only the argument is trimmed and lowercased; list entries are compared as stored, using the
     * case-sensitive List.contains.
     */
    private static boolean arrayContain(List<String> list, String appPackage) {
        String checkAppPackage = appPackage.trim().toLowerCase();
        return list.contains(checkAppPackage);
    }

    /**
     * Attaches the stored config for the package, or a default one, to the new NabuNotification.
     */
    public static NabuNotification getNabuNotification(Context context, String packageName, int iconId , String title, String message){

        NotificationItemConfig config = getNotificationItemConfig(context,packageName);

        return new NabuNotification(iconId, title, message, config);
    }

    /**
     * Same config lookup as getNabuNotification, but the caller supplies category and icon
     * directly instead of an icon id.
     */
    public static NabuNotification getCustomNotification(Context context, String packageName, String category, String title, String message, String icon) {
        NotificationItemConfig config = getNotificationItemConfig(context,packageName);
        return new NabuNotification(category,title,message,icon,config);
    }

    /**
     * Stored notification config of the given package, or a default config
     */
    private static NotificationItemConfig getNotificationItemConfig(Context context,String packageName) {

        // Reads every stored config on each call and returns the first one with an exactly equal
        // package name, so with duplicate rows the first returned by the query wins.
        List<NotificationItemConfig> itemlist;
        itemlist = DatabaseHelper.getInstance(context).queryAll(new NotificationItemConfig());

        for(NotificationItemConfig item : itemlist){
            if(TextUtils.equals(item.packageName,packageName)){
                return item;
            }
        }

        return new NotificationItemConfig();
    }

    /**
     * general API to know SMS List
     */
    public static List<String> getSMSPackageList(Context context) {
        // Collects the package of each activity that can view an smsto: URI; a package with
        // several matching activities appears several times.
        PackageManager packageManager = context.getPackageManager();
        List<String> smsList = new ArrayList<>(2);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("address", "");
        smsIntent.putExtra("sms_body", "");
        smsIntent.setData(Uri.parse("smsto:"));
        List<ResolveInfo> list = packageManager.queryIntentActivities(smsIntent, 0);
        for (ResolveInfo resolveInfo : list) {
            smsList.add(resolveInfo.activityInfo.packageName);
        }
        return smsList;
    }

    /**
     * general API to know Alarm List
     */
    public static List<String> getAlarmPackageList(Context context) {
        List<String> alarmList = new ArrayList<>(2);
        PackageManager packageManager = context.getPackageManager();
        // Collects packages with an activity handling the set-alarm action.
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : activities) {
            alarmList.add(info.activityInfo.packageName);
        }
        return alarmList;
    }

    /**
     * general API to know Calendar List
     */
    public static List<String> getCalendarPackageList(Context context) {
        List<String> calendarList = new ArrayList<>(2);
        PackageManager packageManager = context.getPackageManager();
        // Calendar apps are found as handlers for editing an event item type.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : activities) {
            calendarList.add(info.activityInfo.packageName);
        }
        return calendarList;
    }



    /**
     * general API to know Email List
     */
    public static List<String> getEmailPackageList(Context context) {
        List<String> emailList = new ArrayList<>(3);

        PackageManager packageManager = context.getPackageManager();
        // Email apps are found as handlers for sending to a mailto: URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "someone@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : activities) {
            emailList.add(info.activityInfo.packageName);
        }
        return emailList;
    }

    /**
     * general API to know Phone List
     */
    public static List<String> getPhonePackageList(Context context) {
        List<String> phoneDefaultList = new ArrayList<>(3);
        PackageManager packageManager = context.getPackageManager();

        // Handlers of call and dial on a tel: URI are merged, so a package answering both is
        // listed twice. Only packages flagged as system apps are kept, minus two excluded name
        // prefixes.
        Intent call_intent = new Intent();
        call_intent.setAction(Intent.ACTION_CALL);
        call_intent.setData(Uri.parse("tel:"));

        List<ResolveInfo> call_resolve = packageManager.queryIntentActivities(call_intent, 0);

        Intent dial_intent = new Intent();
        dial_intent.setAction(Intent.ACTION_DIAL);
        dial_intent.setData(Uri.parse("tel:"));

        List<ResolveInfo> dial_resolve = packageManager.queryIntentActivities(dial_intent, 0);

        List<ResolveInfo> activities = new ArrayList<>();
        activities.addAll(call_resolve);
        activities.addAll(dial_resolve);
        for (ResolveInfo info : activities) {
            if (isSystemPackage(info.activityInfo.applicationInfo)) {
                String packageName = info.activityInfo.packageName;
                if (!packageName.startsWith("com.skype.") && !packageName.startsWith("com.android.contacts")) {
                    phoneDefaultList.add(packageName);
                }
            }
        }
        return phoneDefaultList;
    }

    private static boolean isSystemPackage(ApplicationInfo applicationInfo) {
        // True when the FLAG_SYSTEM bit is set.
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Each connected device name yields two candidate ids, the absolute values of its hashCode and
     * of hashCode plus one; for example, hashCode -5 gives 5 and 4, and hashCode 7 gives 7 and 8.
     * Returns true when idToRemove equals any candidate, and false when no device is connected.
     */
    public static boolean ignoreSleepDNDNotificationId(int idToRemove){
        List<Integer> notificationIdList = new ArrayList<>();

        for (String device : AppSingleton.getInstance().getConnectedDevice()) {
            int id = device.hashCode();
            // Negating Integer.MIN_VALUE overflows back to itself, so that id stays negative; the
            // same happens when hashCode plus one wraps from Integer.MAX_VALUE.
            if (id < 0) {
                id *= -1;
            }
            notificationIdList.add(id);

            id = device.hashCode() + 1;
            if (id < 0) {
                id *= -1;
            }
            notificationIdList.add(id);
        }

        if (notificationIdList.size() > 0 && notificationIdList.contains(idToRemove)) {
            return true;
        }

        return false;
    }
}
