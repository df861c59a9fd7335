/*
 * Band settings read from and written to a Settings XML element through Simple XML. Every element
 * is optional, so fields absent from the XML keep what the no-argument constructor set. The static
 * constants give the allowed codes for several fields. Nested Menu, Alarms and City objects carry
 * their own mappings. Two settings objects are equal when their DeviceID matches ignoring case,
 * hashCode folds case the same way, compareTo treats all objects as equal, and clone is shallow.
 */
package com.tallavik.android.nabu.base.db.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Settings")
public class NabuSettings implements Comparable<NabuSettings>, Cloneable {
	@Element(required = false)
	public int WristPlacement;
	@Element(required = false)
	public int Brightness;

	/**
	 * XML element name is ScreenTimeout, not the field name.
	 */
	@Element(name = "ScreenTimeout", required = false)
	public int ScreenTimeOut;

	@Element(required = false)
	public int Vibration;

	@Element(required = false)
	public String SerialNumber = "";

	/**
	 * 0 - Off
	 * 1 - On
	 */
	@Element(name = "HandShake", required = false)
	public int Handshake;

	/**
	 * Shared on/off codes, used by the constructor for Gesture, SleepMode and
	 * AutomaticSleepTracking.
	 */
	public static final int Off = 0;
	public static final int On = 1;

	@Element(name = "FitnessDataTracking", required = false)
	public int FitnessDataTracking;

	/**
	 * 0
	 * 1
	 */
	@Element(name = "DataTracking", required = false)
	public int DataTracking;

	/**
	 * 0
	 * 1
	 */
	@Element(required = false)
	public int Biodata;

	public static final byte LANGUAGE_ENGLISH = 0;
	public static final byte LANGUAGE_SIMPLIFIED_CHINESE = 1;
	public static final byte LANGUAGE_TRADITIONAL_CHINESE = 2;
	public static final byte LANGUAGE_JAPANESE = 3;
	public static final byte LANGUAGE_KOREAN = 4;
	public static final byte LANGUAGE_ITALIAN = 5;
	public static final byte LANGUAGE_GERMAN = 6;
	public static final byte LANGUAGE_SPANISH = 7;
	public static final byte LANGUAGE_FRENCH = 8;

	/**
	 * 0 - [slow]
	 * 1 - [normal]
	 * 2 - [fast]
	 */
	@Element(name = "MessageScrollSpeed", required = false)
	public int ScrollingSpeed;

	/**
	 * HH:mm
	 * 24-hour format
	 */
	@Element(required = false)
	public String DNDStart;

	/**
	 * HH:mm
	 * 24-hour format
	 */
	@Element(required = false)
	public String DNDEnd;

	/**
	 * 0 - Off
	 * 1 - On
	 */
	@Element(required = false)
	public int ShakeToDismiss;

	/**
	 * 0 - Off
	 * 1 - On
	 */
	@Element(required = false)
	public int Pulse;

	/**
	 * The constructor sets WatchTimeFormat to _12_Hr.
	 */
	public static final int _12_Hr = 1;
	public static final int _24_Hr = 2;

	@Element(required = false)
	public int ClockFormat;

	/**
	 * Codes for ClockReturn; the constructor sets clock.
	 */
	public static final int clock = 0;
	public static final int lastviewedscreen = 1;

	@Element(required = false)
	public int ClockReturn;

	/**
	 * Codes for DisplayUnit; the constructor sets Metric.
	 */
	public static final int Metric = 0;
	public static final int Imperial = 1;

	@Element(required = false)
	public int DisplayUnit;

	/**
	 * 0 - Off
	 * 1 - On
	 */
	@Element(name = "DND", required = false)
	public int DND;

	public static final int _5_sec = 0;
	public static final int _10_sec = 1;
	public static final int _15_sec = 2;

	/**
	 * 0 - Off
	 * 1 - On
	 */
	@Element(name = "SleepMode", required = false)
	public int SleepMode;

	@Element(required = false)
	public int AutomaticSleepTracking;

	/**
	 * slow, normal and fast match the 0..2 codes in the ScrollingSpeed comment; auto shares the
	 * value 0 with slow, so a stored 0 cannot tell them apart.
	 */
	public static final int auto = 0;
	public static final int slow = 0;
	public static final int normal = 1;
	public static final int fast = 2;

	/**
	 * The constructor sets these three to 1, 2 and 3, the same values as RED, GREEN and BLUE
	 * below.
	 */
	@Element(required = false)
	public int AlarmLight;

	@Element(required = false)
	public int NotificationLight;

	@Element(required = false)
	public int IncomingCallLight;

	@Element(required = false)
	public String Model = "03";

	/**
	 * equals calls equalsIgnoreCase on this value, so it must be non-null on the receiver;
	 * hashCode returns 0 for null.
	 */
	@Element(required = false)
	public String DeviceID = "";

	@Element(required = false)
	public int BlockAlarm;

	@Element(required = false)
	public int BlockIncomingCall;

	@Element(required = false)
	public int BlockAppNotification;

	@Element(required = false)
	public int BackgroundSync;

	public int AlarmInterval = 0;
	public int AlarmLevel = 0;
	/**
	 * Written as BandDoubleTap and takes ShakeBand (1) or PressButton (0).
	 */
	@Element(name = "BandDoubleTap", required = false)
	public int DoubleTapAction = 1;
	public static final int ShakeBand = 1;

	public static final int PressButton = 0;
	@Element(required = false)
	public int RemoteControl = 0;

	public static final int REMOTE_CONTROL_APP_CAMERA = 0;
	public static final int REMOTE_CONTROL_APP_MUSIC = 1;
	/**
	 * Default 1 selects REMOTE_CONTROL_APP_MUSIC.
	 */
	@Element(required = false)
	public int RemoteControlApp = 1;

	public static final int REMOTE_CONTROL_ACTION_SNAP_PHOTO = 0;
	public static final int REMOTE_CONTROL_ACTION_PLAY_PAUSE = 1;
	public static final int REMOTE_CONTROL_ACTION_NEXT_TRACK = 2;
	public static final int REMOTE_CONTROL_ACTION_PREVIOUS_TRACK = 3;
	/**
	 * Default 2 selects REMOTE_CONTROL_ACTION_NEXT_TRACK.
	 */
	@Element(required = false)
	public int RemoteControlAction = 2;
	public static final int Low = 1;
	public static final int Medium = 2;
	public static final int High = 3;

	@Element(required = false)
	public Alarms Alarms;

	@Element(required = false)
	public long LastSyncTime;

	@Element(required = false)
	public int AutomaticTimeSync;

	@Element(required = false)
	public int WatchTimeFormat = 1;

	@Element(required = false)
	public int WatchChime = 0;


	public static final int RED = 1;
	public static final int GREEN = 2;
	public static final int BLUE = 3;

	@Element(required = false)
	public City city;

	@Element(name = "Menu", required = false)
	private Menu menu = new Menu();

	/**
	 * Sets the defaults that remain for any element missing from the XML.
	 */
	public NabuSettings() {
		menu = new Menu();
		// false keeps the clock enabled at position 1 of the menu.
		menu.setDefaultMenu(false);
		// Right_Hand and Gesture are declared at the end of the class; the constants are static
		// and Gesture has no initializer, so the assignments here are the values they start with.
		WristPlacement = Right_Hand;
		Brightness = Medium;
		Gesture = On;
		ScreenTimeOut = 3;
		Vibration = 3;
		Handshake = 0;
		DataTracking = 0;
		FitnessDataTracking = 1;
		Biodata = 1;
		DNDStart = "23:30";
		DNDEnd = "06:00";
		ShakeToDismiss = 0;
		Pulse = 0;
		ClockFormat = 0;
		ScrollingSpeed = fast;
		ClockReturn = clock;
		DND = 0;
		SleepMode = Off;
		AutomaticSleepTracking = On;
		DisplayUnit = Metric;
		AlarmLight = 1;
		NotificationLight = 2;
		IncomingCallLight = 3;
		DoubleTapAction = 1;
		BlockAlarm = 0;
		BlockIncomingCall = 1;
		BlockAppNotification = 1;
		BackgroundSync = 1;
		Alarms = new Alarms();
		LastSyncTime = 0;
		AutomaticTimeSync = 0;
		WatchTimeFormat = _12_Hr;
		WatchChime = 0;
		city = new City();
	}

	@Override
	public String toString() {
		return "NabuSettings{" +
				"WristPlacement=" + WristPlacement +
				", Brightness=" + Brightness +
				", Gesture=" + Gesture +
				", ScreenTimeOut=" + ScreenTimeOut +
				", Vibration=" + Vibration +
				", SerialNumber='" + SerialNumber + '\'' +
				", Handshake=" + Handshake +
				", FitnessDataTracking=" + FitnessDataTracking +
				", DataTracking=" + DataTracking +
				", Biodata=" + Biodata +
				", ScrollingSpeed=" + ScrollingSpeed +
				", DNDStart='" + DNDStart + '\'' +
				", DNDEnd='" + DNDEnd + '\'' +
				", ShakeToDismiss=" + ShakeToDismiss +
				", Pulse=" + Pulse +
				", ClockFormat=" + ClockFormat +
				", ClockReturn=" + ClockReturn +
				", DisplayUnit=" + DisplayUnit +
				", DND=" + DND +
				", AutomaticSleepTracking=" + AutomaticSleepTracking +
				", SleepMode=" + SleepMode +
				", AlarmLight=" + AlarmLight +
				", NotificationLight=" + NotificationLight +
				", IncomingCallLight=" + IncomingCallLight +
				", Model='" + Model + '\'' +
				", DeviceID='" + DeviceID + '\'' +
				", BlockAppNotification=" + BlockAppNotification +
				", BlockIncomingCall=" + BlockIncomingCall +
				", BlockAlarm=" + BlockAlarm +
				", BackgroundSync=" + BackgroundSync +
				", AlarmInterval=" + AlarmInterval +
				", AlarmLevel=" + AlarmLevel +
				", DoubleTapAction=" + DoubleTapAction +
				", Alarms=" + Alarms +
				", LastSyncTime=" + LastSyncTime +
				", menu=" + menu +
				", City=" + city + '}';
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof NabuSettings) {
			// DeviceID alone decides equality, ignoring case.
			return DeviceID.equalsIgnoreCase(((NabuSettings)other).DeviceID);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds each character to upper and then lower case so that IDs equal under
		// equalsIgnoreCase hash alike; for "Ab" the result is 31*97 + 98 = 3105.
		if (DeviceID == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < DeviceID.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(DeviceID.charAt(i)));
		}
		return h;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields one by one, so the copy shares the same Menu, Alarms and City
		// objects.
		return super.clone();
	}

	@Override
	public int compareTo(NabuSettings another) {
		// Every settings object compares as equal.
		return 0;
	}

	public static final int Left_Hand = 0;
	public static final int Right_Hand = 1;

	@Element(name = "Gestures", required = false)
	public int Gesture;
}
