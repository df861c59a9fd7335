package com.tallavik.synapsesdk;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Locale;

/**
 * Helper class to retrieve low level details on the system.
 */
public class SystemInfo {
	
	/**
	 * Retrieves the OS version of the device
	 * @return
	 */
	public static String GetOsVersion()
	{
		return Build.VERSION.RELEASE; 
	}

	/**
	 * Retrieves culture info list
	 * @return Culture info, i.e., ja-JP, en-US, etc.
	 */
	public static String GetLocale( ) 
	{
		Locale currentLocale	= Locale.getDefault();
		String cultureInfo		= currentLocale.toString();
		// Replaces every underscore, so ja_JP becomes ja-JP and a variant such as en_US_POSIX
		// becomes en-US-POSIX.
		cultureInfo				= cultureInfo.replace('_', '-');
		
		return cultureInfo;
	}

	/**
	 * Retrieve the CPU architecture of the device
	 * @return x86, arm, etc...
	 */
	public static String GetArchitecture()
	{
		// Null when the property is not set.
		String architecture = System.getProperty("os.arch");
		return architecture;
	}
	
	/**
	 * Retrieves the device's manufacturer information
	 * @return Manufacturer
	 */
	public static String GetManufacturer( )
	{
		return Build.MANUFACTURER;
	}
	
	/**
	 * Retrieves the device's model name
	 * @return Model name
	 */
	public static String GetModel()
	{
		return Build.MODEL;
	}
	
	/**
	 * Retrieves the device's serial number
	 * @return serial number (Gingerbread or higher), otherwise a generic string
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String GetSerial() 
	{
		// Build.SERIAL exists from Gingerbread on, so older releases get a fixed placeholder
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Build.SERIAL;
		}
		else
		{
			return "SNO-Undefined";
		}
	}

	/**
	 * @return Android
	 */
	public static String GetOsName() {
		return "Android";
	}
	
	/**
	 * @return Android SKU
	 */
	public static String GetSku() {
		return "SKU-Undefined";
	}
}
