/*
 * Turns epoch millisecond timestamps into display labels and period boundaries (day, week, month,
 * three months, year), and builds a sorted list of time zones from an XML resource. Most
 * formatters take a fresh SimpleDateFormat from getDateFormatInstance, whose zone comes from
 * getUserTimeZoneID: the SDK user data's zone when set and non-empty, otherwise the device
 * default. Boundaries come either from a Calendar made by getCalendar or from a Joda DateTime made
 * by getDateTime. Labels such as "today" or "this week" are picked by comparing the input with
 * those boundaries. The zone list runs getTimezoneList, then getZones, which calls addItem once
 * per XML entry, then sorts the result with MyComparator.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.City;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.TimeRange;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.xmlpull.v1.XmlPullParserException;

public class TimeUtils {
	/**
	 * Element name in the timezone XML resource; only elements with this name become list items in
	 * getZones.
	 */
	public static final String XMLTAG_TIMEZONE = "timezone";
	/**
	 * Map keys written by addItem for each zone item; MyComparator reads the "id" and "name"
	 * entries by literal strings that equal KEY_ID and KEY_DISPLAYNAME.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_DISPLAYNAME = "name";
	public static final String KEY_GMT = "gmt";
	public static final String KEY_OFFSET = "offset";
	/**
	 * Regular expression matching zone IDs whose region part is one of the listed areas, e.g.
	 * "Europe/Oslo" matches while "UTC" does not.
	 */
	private static final String TIMEZONE_ID_PREFIXES = "^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*";
	/**
	 * One hour in milliseconds (60 * 60 * 1000); ONE_DAY is 24 of these and TWO_WEEKS is 14 *
	 * 86400000 = 1209600000.
	 */
	public static final int HOURS_1 = 3600000;
	public static final long ONE_DAY = 86400000L;
	public static final long TWO_WEEKS = 1209600000L;
	/**
	 * Shared formatter with a 12-hour clock ("hh") plus AM/PM marker, in the default locale and
	 * default zone.
	 */
	public static final DateFormat DEBUG_DATE = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());

	public static String format(TimeZone tz) {
		// The offset is read at the current instant, so DST changes the result; toHours truncates
		// toward zero, e.g. +19800000 ms gives 5 hours and -12600000 ms gives -3.
		long hours = TimeUnit.MILLISECONDS.toHours(tz.getOffset(System.currentTimeMillis()));
		// Minutes are the absolute remainder after the whole hours: for -3:30, |-210 - (-180)| =
		// 30, giving "GMT-3:30 ".
		long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getOffset(System.currentTimeMillis())) - TimeUnit.HOURS.toMinutes(hours));
		// Non-positive hours need no explicit sign because %d already prints the minus; an offset
		// of zero hours gives "GMT0:..".
		String displayname = (hours > 0) ? String.format("GMT+%d:%02d ", hours, minutes) : String.format("GMT%d:%02d ", hours, minutes);
		displayname += tz.getDisplayName();
		return displayname;
	}

	/**
	 * Retrieves a list of timezones from a timezone xml file
	 *
	 * @return List containing timezone items
	 */
	private static List<HashMap<String, Object>> getZones(Context context) {
		List<HashMap<String, Object>> timezones_list = new ArrayList<HashMap<String, Object>>();
		// One timestamp is taken up front so every zone's offset in the list is measured at the
		// same instant.
		long date = Calendar.getInstance().getTimeInMillis();
		try {
			XmlResourceParser xrp = context.getResources().getXml(R.xml.timezone);
			// Skips to the first start tag, which is the root element; the following next() steps
			// into its children.
			while (xrp.next() != XmlResourceParser.START_TAG)
				continue;
			xrp.next();
			// Loops over the root's children until the parser stands on an end tag between
			// children, i.e. the root's closing tag.
			while (xrp.getEventType() != XmlResourceParser.END_TAG) {
				// Skips text and whitespace events up to the next child start tag; reaching the
				// end of the document returns the items gathered so far.
				while (xrp.getEventType() != XmlResourceParser.START_TAG) {
					if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
						return timezones_list;
					}
					xrp.next();
				}
				if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
					// The zone ID is the element's first attribute by position, not by name;
					// nextText then reads the element text as the display name and leaves the
					// parser on the element's end tag.
					String id = xrp.getAttributeValue(0);
					String displayName = xrp.nextText();
					addItem(timezones_list, id, displayName, date);
				}
				// Brings non-timezone elements to an end tag as well, so the step below always
				// moves past the current child.
				while (xrp.getEventType() != XmlResourceParser.END_TAG) {
					xrp.next();
				}
				xrp.next();
			}
			xrp.close();
		} catch (XmlPullParserException xppe) {
			Logger.e("Ill-formatted timezones.xml file");
		} catch (IOException ioe) {
			Logger.e("Unable to read timezones.xml file");
		}
		return timezones_list;
	}

	/**
	 * Adds a timezone item to a timezones list
	 *
	 * @param timezones_list    The timezones list
	 * @param id                The timezone ID
	 * @param displayName       The timezone name
	 * @param date              The time at which the offset is taken
	 */
	private static void addItem(List<HashMap<String, Object>> timezones_list, String id, String displayName, long date) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(KEY_ID, id);
		item.put(KEY_DISPLAYNAME, displayName);
		TimeZone tz = TimeZone.getTimeZone(id);
		// getOffset at the given instant includes DST, and the sign is written separately so the
		// digits can use the absolute value.
		int offset = tz.getOffset(date);
		int p = Math.abs(offset);
		StringBuilder name = new StringBuilder();
		name.append("GMT");
		if (offset < 0) {
			name.append('-');
		} else {
			name.append('+');
		}
		// Whole hours from the absolute offset, e.g. -12600000 ms gives p = 12600000 and 12600000
		// / 3600000 = 3.
		name.append(p / (HOURS_1));
		name.append(':');
		// Minutes past the hour: 12600000 / 60000 = 210, 210 % 60 = 30, giving "GMT-3:30"; a zero
		// offset gives "GMT+0:00".
		int min = p / 60000;
		min %= 60;
		if (min < 10) {
			name.append('0');
		}
		name.append(min);
		item.put(KEY_GMT, name.toString());
		// The raw offset is stored in milliseconds as an Integer next to the formatted text.
		item.put(KEY_OFFSET, offset);
		timezones_list.add(item);
	}

	/**
	 * 
	 * @param context
	 *            - Your Activity context
	 * @return List containing timezone items
	 */
	public static List<HashMap<String, Object>> getTimezoneList(Context context) {
		List<HashMap<String, Object>> zones = getZones(context);
		// Sorts in place by MyComparator, so items come out grouped by their current GMT offset
		// text and then by name.
		Collections.sort(zones, new MyComparator());
		return zones;
	}

	/**
	 * Linear scan that treats two zones as equal when their display names match, even if their IDs
	 * differ.
	 */
	private static boolean contain(List<java.util.TimeZone> list, java.util.TimeZone tz){
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getDisplayName().equals(tz.getDisplayName())) return true;
		}
		return false;
	}

	/**
	 * Orders zone items by the text "(offset) name", where the offset comes from
	 * getTimeZoneOffsetString(String) at the current instant.
	 */
	private static class MyComparator implements Comparator<HashMap<String, Object>> {

		@Override
		public int compare(HashMap<String, Object> object1, HashMap<String, Object> object2) {
			String text1 = String.format("(%s) %s",
					getTimeZoneOffsetString(object1.get("id").toString()), object1.get("name"));
			String text2 = String.format("(%s) %s",
					getTimeZoneOffsetString(object2.get("id").toString()), object2.get("name"));
			if (!isComparable(text1)) {
				return isComparable(text2) ? 1 : 0;
			} else if (!isComparable(text2)) {
				return -1;
			} else {
				// Plain string comparison: ')' sorts before '+' and '+' before '-', so "(GMT) ..."
				// comes first, then "(GMT+01:00)" upward, then "(GMT-01:00)" upward by magnitude;
				// two-digit padding keeps "+09:00" before "+10:00".
				return ((Comparable) text1).compareTo(text2);
			}
		}

		private boolean isComparable(Object object) {
			return object != null && object instanceof Comparable;
		}
	}

	public static String formatClock(Context context, long milisecond) {
		DateFormat dateFormat;
		// Follows the device 24-hour setting, so 14:05 becomes "14:05" or "02:05" plus the
		// default-locale PM marker.
		if (android.text.format.DateFormat.is24HourFormat(context)) {
			dateFormat = getDateFormatInstance(context, "HH:mm");
		} else {
			dateFormat = getDateFormatInstance(context, "hh:mm a");
		}
		return dateFormat.format(new Date(milisecond));
	}

	public static String formatHour(Context context, long milisecond) {
		if (context == null)
			return "";
		// Pattern "a" yields only the AM/PM marker of the instant in the user's zone.
		DateFormat dateFormat = getDateFormatInstance(context, "a");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(new Date(milisecond));
	}
	
	public static String formatHour2(Context context, long milisecond) {
		if (context == null)
			return "";
		// Pattern "h" is the unpadded 12-hour number, so 13:00 gives "1" and midnight gives "12".
		DateFormat dateFormat = getDateFormatInstance(context, "h");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(new Date(milisecond));
	}

	public static String formatMonth(Context context, long milisecond) {
		if (context == null)
			return "";
		Date date = new Date(milisecond);
		// Only the day and month are reset, so the cutoff is 1 January of the current year at the
		// current time of day in the user's zone.
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		DateFormat dateFormat_TheSame = getDateFormatInstance(context, "d MMM");
		dateFormat_TheSame.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		// Instants before that cutoff get the year appended; instants in the current year show
		// only day and month.
		DateFormat dateFormat_Normal = date.before(c.getTime()) ? getDateFormatInstance(context, "d MMM yyyy") : dateFormat_TheSame;
		return dateFormat_Normal.format(date);
	}
	
	public static String formatMonthForSummary(Context context, long milisecond) {
		if (context == null)
			return "";
		Date date = new Date(milisecond);
		// Any instant on or after Monday 00:00 of the current week, in the user's zone, is
		// labelled with the "this week" string.
		if(milisecond >= getStartDayOfWeek(context,new Date()).getTime()){
			return context.getString(R.string.this_week);
		}
		// Calendar.getInstance uses the device default zone here, not the user zone, so day
		// numbers come from the default zone.
		Calendar endWeekDate = Calendar.getInstance();
		endWeekDate.setTimeInMillis(milisecond);
		// Moves to the sixth day after the given week start, i.e. the last day of a Monday-based
		// week.
		endWeekDate.add(Calendar.DATE, 6);
		long thisWeek = getStartDayOfWeek(context,new Date()).getTime();
		// Only weeks whose last day falls on day 1 to 7 of a month get a label, and only if they
		// start more than TWO_WEEKS before this week; e.g. a week ending on the 3rd, a month back,
		// gets its month name, while its neighbours get "".
		if(endWeekDate.get(Calendar.DATE) > 7 || milisecond >= (thisWeek - 1209600000L)){
			return "";
		}
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		DateFormat dateFormat_TheSame = getDateFormatInstance(context, "MMM");
		dateFormat_TheSame.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		// The month shown is that of the week's last day, with the year added when that day
		// precedes 1 January of the current year.
		DateFormat dateFormat_Normal = endWeekDate.getTime().before(c.getTime()) ? getDateFormatInstance(context, "MMM yyyy") : dateFormat_TheSame;
		return dateFormat_Normal.format(endWeekDate.getTime());
	}

	public static String formatMonth3(Context context, long milisecond) {
		if (context == null)
			return "";
		Date date = new Date(milisecond);
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		// Instants from today's start onward, in the user's zone, get the "today" string.
		if (TimeUtils.getStartOfToday(context) <= milisecond) {
			return context.getString(R.string.today);
		}
		DateFormat df = getDateFormatInstance(context, "d");
		long toDay = TimeUtils.getStartOfToday(context);
		// Only the 1st, 10th and 20th of a month get a label; every other day returns "".
		if (df.format(date).equals("1") || df.format(date).equals("10") || df.format(date).equals("20")) {
			// 6 * 24 * 60 * 60 * 1000 = 518400000 fits in an int; marker days within six days
			// before today's start also return "".
			if (milisecond < toDay - 6 * 24 * 60 * 60 * 1000) {
				DateFormat dateFormat_TheSame = getDateFormatInstance(context, "d MMM");
				dateFormat_TheSame.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
				DateFormat dateFormat_Normal = date.before(c.getTime()) ? getDateFormatInstance(context, "d MMM yyyy") : dateFormat_TheSame;
				return dateFormat_Normal.format(date);
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	public static String formatYearRange(Context context, long milisecond_start, long milisecond_end) {
		if (context == null)
			return "";
		Date startDate = new Date(milisecond_start);
		Date endDate = new Date(milisecond_end);
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		DateFormat dateFormat_start_TheSame = getDateFormatInstance(context, "MMM");
		DateFormat dateFormat_endDate = getDateFormatInstance(context, "MMM");
		// When the start is before 1 January of the current year, both ends show the year as well
		// as the month.
		if (startDate.before(c.getTime())) {
			dateFormat_start_TheSame = getDateFormatInstance(context, "MMM yyyy");
			dateFormat_endDate = getDateFormatInstance(context, "MMM yyyy");
		}
		// An end on or after the first day of the current month, in the user's zone, is shown as
		// the "today" string instead of its month.
		if (milisecond_end >= getStartDayOfMonth(context, getStartOfToday(context))) {
			return dateFormat_start_TheSame.format(startDate) + " - " + context.getString(R.string.today);
		} else
			return dateFormat_start_TheSame.format(startDate) + " - " + dateFormat_endDate.format(endDate);
	}

	public static String format3MonthRange(Context context, long milisecond_start, long milisecond_end) {
		if (context == null)
			return "";
		Date startDate = new Date(milisecond_start);
		Date endDate = new Date(milisecond_end);
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		DateFormat dateFormat_start_TheSame = getDateFormatInstance(context, "d MMM");
		DateFormat dateFormat_endDate = getDateFormatInstance(context, "d MMM");
		if (startDate.before(c.getTime())) {
			dateFormat_start_TheSame = getDateFormatInstance(context, "d MMM yyyy");
			dateFormat_endDate = getDateFormatInstance(context, "d MMM yyyy");
		}
		// Same as formatYearRange, but with day-and-month labels, and the "today" cutoff is Monday
		// 00:00 of the current week.
		if (milisecond_end >= getStartDayOfWeek(context, getStartOfToday(context)).getTime()) {
			return dateFormat_start_TheSame.format(startDate) + " - " + context.getString(R.string.today);
		} else
			return dateFormat_start_TheSame.format(startDate) + " - " + dateFormat_endDate.format(endDate);
	}

	public static String formatYear(Context context, long milisecond) {
		if (context == null)
			return "";
		Date date = new Date(milisecond);
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		// Always month plus year, whatever the year of the instant.
		DateFormat dateFormat_TheSame = getDateFormatInstance(context, "MMM yyyy");
		DateFormat dateFormat_Normal = dateFormat_TheSame;
		return dateFormat_Normal.format(date);
	}

	public static DateFormat getDateFormatInstance(Context context, String pattern) {
		// A null context or empty pattern falls back to "dd MMM yyyy"; getUserTimeZoneID also
		// accepts a null context and then uses the device default zone.
		if (TextUtils.isEmpty(pattern) || context == null) {
			pattern = "dd MMM yyyy";
		}
		// A new formatter in the default locale on each call, so callers may change its zone
		// without affecting other callers.
		DateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat;
	}
	
	public static String formatMonth2(Context context, long milisecond) {
		Date date = new Date(milisecond);
		Calendar c = getCalendar(context);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, 0);
		DateFormat dateFormat_TheSame = getDateFormatInstance(context, "MMM");
		dateFormat_TheSame.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		// Short month name, with the year added only for instants before 1 January of the current
		// year.
		DateFormat dateFormat_Normal = date.before(c.getTime()) ? getDateFormatInstance(context, "MMM yyyy") : dateFormat_TheSame;
		return dateFormat_Normal.format(date);
	}

	public static String formatWeekDay(Context context, long milisecond) {
		Date date = new Date(milisecond);
		// Pattern "E" gives the short weekday name in the default locale, e.g. "Mon".
		DateFormat dateFormat = getDateFormatInstance(context, "E");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(date);
	}
	
	public static String formatWeekDay2(Context context, long milisecond) {
		Calendar c = getCalendar(context);
		// reset hour, minutes, seconds and millis
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		DateTime todayStart = DateTime.now().minusDays(1).withTimeAtStartOfDay();
		// Today's midnight in the user's zone, since getCalendar starts at the current time and
		// the fields above clear the time of day.
		long checkToday = c.getTimeInMillis();
		if (milisecond >= checkToday) {
			return context.getString(R.string.today);
		} else {
			Date date = new Date(milisecond);
			DateFormat dateFormat = getDateFormatInstance(context, "E");
			dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
			return dateFormat.format(date);
		}
	}

	public static String formatDate(Context context, long milisecond) {
		Date date = new Date(milisecond);
		DateFormat dateFormat = getDateFormatInstance(context, "d MMM");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(date);
	}

	public static String formatDate2(Context context, long milisecond) {
		Date date = new Date(milisecond);
		DateFormat dateFormat = getDateFormatInstance(context, "d MMM, yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(date);
	}

	public static String formatDate3(Context context, long milisecond) {
		Date date = new Date(milisecond);
		DateFormat dateFormat = getDateFormatInstance(context, "d MMM, yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		if (TimeUtils.getStartOfToday(context) <= milisecond) {
			return context.getString(R.string.today);
		}
		return dateFormat.format(date);
	}

	private static String getUserTimeZoneID(Context context) {
		// Falls back to the device default zone ID when there is no context, no user data, or a
		// null or empty zone; an unrecognised ID is later turned by TimeZone.getTimeZone into GMT.
		if (context == null || AppSingleton.getInstance().getSDKUserData(context) == null
				|| AppSingleton.getInstance().getSDKUserData(context).GetTimezone() == null)
			return TimeZone.getDefault().getID();
		String timeZoneID = AppSingleton.getInstance().getSDKUserData(context).GetTimezone();
		if (!TextUtils.isEmpty(timeZoneID))
			return timeZoneID;
		else
			return TimeZone.getDefault().getID();
	}

	public static Calendar getCalendar(Context context) {
		Calendar c = Calendar.getInstance();
		// Calendar.getInstance starts at the current instant; a failure while reading or applying
		// the user zone is printed and the calendar keeps the device default zone.
		try {
			if (AppSingleton.getInstance().getSDKUserData(context) != null) {
				c.setTimeZone(TimeZone.getTimeZone(AppSingleton.getInstance().getSDKUserData(context).GetTimezone()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public static long getPastMonthStart(Context context, long milisecond, int pastTime) {
		Calendar calendar = getCalendar(context);
		calendar.setTimeInMillis(milisecond);
		// Moving to the 15th before subtracting months keeps Calendar.add from clamping the day,
		// e.g. the 31st minus one month would land on the last day of a shorter month.
		calendar.set(Calendar.DATE, 15);
		calendar.add(Calendar.MONTH, -pastTime);
		// getStartTime with MONTHLY then gives the 1st of that month at 00:00, e.g. two months
		// back from any day in a month gives the 1st of the month two earlier.
		Date startDate = new Date(getStartTime(context, TimeRange.MONTHLY, calendar.getTimeInMillis()));
		calendar.setTime(startDate);
		return calendar.getTimeInMillis();
	}

	public static String formatDateForDaily2(Context context, long millisecond) {
		Calendar c = getCalendar(context);
		// reset hour, minutes, seconds and millis
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Yesterday's midnight comes from Joda's default zone, while today's midnight below is in
		// the user's zone.
		DateTime todayStart = DateTime.now().minusDays(1).withTimeAtStartOfDay();
		long checkToday = c.getTimeInMillis();
		// Labels run from "today" to "yesterday" to the full date "MMMM dd yyyy", e.g. "June 03"
		// plus the year.
		if (millisecond >= checkToday) {
			return context.getString(R.string.today);
		} else if (millisecond >= todayStart.getMillis()) {
			return context.getString(R.string.yesterday);
		} else {
			DateFormat dateFormat = getDateFormatInstance(context, "MMMM dd yyyy");
			return dateFormat.format(new Date(millisecond));
		}
	}

	public static String formatDateForDaily(Context context, long millisecond) {
		Calendar c = getCalendar(context);
		// reset hour, minutes, seconds and millis
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		DateTime todayStart = DateTime.now().minusDays(1).withTimeAtStartOfDay();
		long checkToday = c.getTimeInMillis();
		if (millisecond >= checkToday) {
			return context.getString(R.string.today);
		} else if (millisecond >= todayStart.getMillis()) {
			return context.getString(R.string.yesterday);
		} else {
			// Same today and yesterday rules as formatDateForDaily2, with a "dd MMM, yyyy"
			// fallback.
			DateFormat dateFormat = getDateFormatInstance(context, "dd MMM, yyyy");
			return dateFormat.format(new Date(millisecond));
		}
	}
	
	public static String formatDailyForSleep(Context context, long millisecond) {
		Calendar c = getCalendar(context);
		// reset hour, minutes, seconds and millis
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		DateTime todayStart = DateTime.now().minusDays(1).withTimeAtStartOfDay();
		long checkToday = c.getTimeInMillis();
		if (millisecond >= checkToday) {
			return context.getString(R.string.today);
		} else if (millisecond >= todayStart.getMillis()) {
			return context.getString(R.string.yesterday);
		} else {
			// Same today and yesterday rules, with the full weekday name in the fallback date.
			DateFormat dateFormat = getDateFormatInstance(context, "EEEE, dd MMM, yyyy");
			return dateFormat.format(new Date(millisecond));
		}
	}

	public static String formatDaily(Context context, long millisecond) {
		// Monday of the current ISO week at the current time of day, minus one day: Sunday before
		// this week, in Joda's default zone.
		DateTime weekStart = DateTime.now().withDayOfWeek(1).minusDays(1);
		if (millisecond >= getStartOfToday(context)) {
			return context.getString(R.string.today);
		} else if (millisecond >= weekStart.getMillis()) {
			DateFormat dateFormat = getDateFormatInstance(context, "EEE");
			return dateFormat.format(new Date(millisecond));
		} else {
			DateFormat dateFormat = getDateFormatInstance(context, "dd MMM");
			return dateFormat.format(new Date(millisecond));
		}
	}
	
	public static String formatWeekly2(Context context, long millisecond) {
		// Instants in the current week get the "this week" string; earlier ones get a "dd MMM - dd
		// MMM" range of their week.
		if (millisecond >= getStartDayOfWeek(context,new Date()).getTime()) {
			return context.getString(R.string.this_week);
		} else {
			DateFormat dateFormat = getDateFormatInstance(context, "dd MMM");
			dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
			Date date = new Date(millisecond);
			Calendar c = getCalendar(context);
			c.set(Calendar.DATE, 1);
			c.set(Calendar.MONTH, 0);
			dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
			// The year is added to both ends when the week's Monday is before 1 January of the
			// current year.
			if (getStartDayOfWeek(context,new Date(millisecond)).before(c.getTime())) {
				dateFormat = getDateFormatInstance(context, "dd MMM yyyy");
			}
			// Monday and Sunday of the instant's week, both at 00:00 in the user's zone.
			return dateFormat.format(getStartDayOfWeek(context,new Date(millisecond))) + " - " + dateFormat.format(getEndDayOfWeek(context,new Date(millisecond)));
		}
	}
	
	public static String formatWeekly3(Context context, long millisecond) {
		// Pattern "ddMM" with no separator, so the result is eight digits: start day and month
		// followed by end day and month.
		DateFormat dateFormat= getDateFormatInstance(context, "ddMM");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(getStartDayOfWeek(context,new Date(millisecond))) + dateFormat.format(getEndDayOfWeek(context,new Date(millisecond)));
	}

	private static String formatMonthly(Context context, long hour) {
		// The parameter named hour is used as an epoch millisecond timestamp.
		DateFormat dateFormat = getDateFormatInstance(context, "MMM yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone(getUserTimeZoneID(context)));
		return dateFormat.format(new Date(hour));
	}

	public static long getStartOfToday(Context context) {
		Date nowDate = new Date();
		return getStartOfDay(context, nowDate.getTime());
	}

	public static long getEndOfToday(Context context) {
		Date nowDate = new Date();
		return getEndOfDay(context, nowDate.getTime());
	}

	public static long getStartOfDay(Context context, long now) {
		Calendar c = getCalendar(context);
		// Keeps the date of the instant in the user's zone and clears the time of day, giving its
		// midnight.
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long getEndOfDay(Context context, long now) {
		Calendar c = getCalendar(context);
		c.setTimeInMillis(now);
		// The last millisecond of the instant's day, 23:59:59.999, in the user's zone.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	public static long getStartTime(Context context, TimeRange range, long timeMilis) {
		Calendar cal = getCalendar(context);
		// Monday as the first day of the week only matters for Calendar week fields; the WEEKLY
		// case below uses Joda instead.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTimeInMillis(timeMilis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		switch (range) {
		case WEEKLY:
			// the weekly start is taken from the current date, not from timeMilis
			LocalDate weekly = new LocalDate();
			// Monday of the current ISO week in Joda's default zone; toDate gives its midnight in
			// the device default zone.
			LocalDate weekly2 = weekly.withDayOfWeek(DateTimeConstants.MONDAY);
			Date dateStart = weekly2.toDate();
			cal.setTimeInMillis(dateStart.getTime());
			break;
		case MONTHLY:
			// The time of day was already cleared above, so MONTHLY is the 1st of the month at
			// 00:00.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case THREE_MONTH:
			// The 1st of the month, then two months back, covers the current and two previous
			// months, e.g. an instant in March gives 1 January 00:00.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, -2);
			break;
		case YEARLY:
			// The 1st of January of the instant's year at 00:00; any other range leaves the start
			// of the instant's own day.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, 0);
			break;
		default:
			break;
		}
		long val1 = cal.getTimeInMillis();
		return cal.getTimeInMillis();
	}

	public static Date getStartTimeOfDay(Context context, Date date) {
		// Joda start of day in the user's zone; on a DST change with no midnight it gives the
		// first valid instant of that day.
		DateTime dateTime = getDateTime(context, date);
		return dateTime.withTimeAtStartOfDay().toDate();
	}

	private static DateTime getDateTime(Context context, Date date) {
		return getDateTime(context, date.getTime());
	}

	private static DateTime getDateTime(Context context, long time) {
		DateTime dateTime = new DateTime(time);
		// The instant is unchanged; only the zone used for its fields changes, and
		// DateTimeZone.forID throws IllegalArgumentException for an ID Joda does not know.
		return dateTime.toDateTime(DateTimeZone.forID(getUserTimeZoneID(context)));
	}
	
	public static long getStartDayOfMonth(Context context, long date) {
		DateTime dateTime = getDateTime(context, date);
		// The 1st of the instant's month at 00:00 in the user's zone.
		return dateTime.withDayOfMonth(1).withTimeAtStartOfDay().getMillis();
	}

	public static long getEndDayOfMonth(Context context, long date) {
		DateTime dateTime = getDateTime(context, date);
		// The last day of the month keeps the input's time of day; it is not moved to the day's
		// end.
		return dateTime.dayOfMonth().withMaximumValue().getMillis();
	}

	public static Date getStartDayOfWeek(Context context, Date date) {
		DateTime dateTime = getDateTime(context, date);
		// ISO weeks start on Monday, so a Sunday goes back six days to the Monday before it.
		return dateTime.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().toDate();
	}
	
	public static Date getStartDayOfWeek(Context context, long date) {
		DateTime dateTime = getDateTime(context, date);
		return dateTime.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().toDate();
	}

	public static Date getEndDayOfWeek(Context context, Date date) {
		DateTime dateTime = getDateTime(context, date);
		// Sunday of the same ISO week at 00:00, the start of that day, not its last millisecond.
		return dateTime.withDayOfWeek(DateTimeConstants.SUNDAY).withTimeAtStartOfDay().toDate();
	}
	
	public static Date getEndDayOfWeek(Context context, long date) {
		DateTime dateTime = getDateTime(context, date);
		return dateTime.withDayOfWeek(DateTimeConstants.SUNDAY).withTimeAtStartOfDay().toDate();
	}
	
	public static int getDateDifference(Context context, long date1, long date2) {
		DateTime firstDate = getDateTime(context, date1);
		DateTime secondDate = getDateTime(context, date2);

		// Counts calendar days between the two dates in the user's zone, positive when date2 is
		// later; 23:00 and 01:00 on the next day give 1.
		Days days = Days.daysBetween(firstDate.toLocalDate(), secondDate.toLocalDate());
		return days.getDays();
	}

	public static String convertToHourFormat2(Context context, int minute) {
		// Example: 135 minutes gives hour 2 and min 15, i.e. "2" + hour_abbr + " 15" + min_abbr;
		// under 60 only the minutes are shown.
		int hour = (int) (minute / 60); // since both are ints, you get an int
		int min = minute % 60;
		if (hour == 0) {
			return min + context.getString(R.string.min_abbr);
		} else {
			return hour + context.getString(R.string.hour_abbr) + " " + min + context.getString(R.string.min_abbr);
		}
	}

	public static String convertToHourFormat2(Context context, long min) {
		// The argument is milliseconds, truncated to whole minutes and cast to int before
		// formatting.
		return convertToHourFormat2(context, (int) TimeUnit.MILLISECONDS.toMinutes(min));
	}

	public static String getTimeZoneOffsetString(City city) {
		String timeZoneID = city.timeZoneID;
		// Without a zone ID, the offset string stored with the city is returned as it is.
		if (TextUtils.isEmpty(timeZoneID))
			return city.timezoneOffset;
		TimeZone tz = TimeZone.getTimeZone(timeZoneID);
		// The raw offset plus DST savings when the zone is in DST at the current instant.
		int offset = tz.getRawOffset();
		if(tz.inDaylightTime(new Date()))
			offset = offset + tz.getDSTSavings();
		// Example: -12600000 ms gives -210 minutes, hours 3 and minute -30, so "-03:30"; a zero
		// offset gives "+00:00" with no GMT prefix.
		int minute = offset / 1000 / 60;
		int hours = Math.abs(minute / 60);
		minute = minute % 60;
		String sign = (offset >=0 ) ? "+":"-";
		String offString = String.format("%s%02d:%02d", sign, hours, Math.abs(minute));
		return offString;
	}
	
	public static String getTimeZoneOffsetString(String timeZoneID) {
		if (TextUtils.isEmpty(timeZoneID))
			return null;
		TimeZone tz = TimeZone.getTimeZone(timeZoneID);
		int offset = tz.getRawOffset();
		if (tz.inDaylightTime(new Date())) {
	        offset += tz.getDSTSavings();
	    }
		// Example: 19800000 ms gives 330 minutes, hours 5 and minute 30, so "GMT+05:30"; an empty
		// ID gives null.
		int minute = offset / 1000 / 60;
		int hours = Math.abs(minute / 60);
		minute = minute % 60;
		String sign = "";
		// A zero offset gives exactly "GMT" with no digits, which MyComparator's sort places
		// first.
		if (offset == 0)
			return "GMT";
		else if (offset > 0)
			sign = "+";
		else
			sign = "-";
		String offString = String.format("GMT%s%02d:%02d", sign, hours, Math.abs(minute));
		return offString;
	}

	public static long converttoLocalDate(long secondTime) {
		// Seconds to milliseconds, e.g. 1500 becomes 1500000; no zone is involved.
		return secondTime * 1000;
	}
}
