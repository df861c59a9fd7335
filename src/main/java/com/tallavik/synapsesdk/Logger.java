/*
 * Sends SDK log output to android.util.Log, and XML to the imported orhanobut logger. Every method
 * except longInfo checks the package-private enableLOG flag first, which defaults to false, so
 * nothing is logged until it is set. Most methods pass the message through Utility.buildString
 * before logging.
 */
package com.tallavik.synapsesdk;

import android.util.Log;

public class Logger 
{
    static boolean enableLOG;

    public static void i(String tag, String message)
    {
        if(enableLOG) 
        {
            Log.i(tag, Utility.buildString(message));
        }
    }

    public static void e(String tag, String message, Throwable e)
    {
        if(enableLOG) 
        {
            Log.e(tag, Utility.buildString(message), e);
        }
    }
    
    public static void xml(String tag, String message)
    {
        if(enableLOG) {
            com.orhanobut.logger.Logger.t(tag).xml(message);
        }
    }


    public static void e(String message)
    {
        if(enableLOG) 
        {
            Log.e("LOG", Utility.buildString(message));
        }
    }
    
    /**
     * Splits text into 4000-character pieces and logs each at error level, recursing on the
     * remainder: 9000 characters give pieces of 4000, 4000 and 1000. It does not check enableLOG
     * or call buildString itself.
     */
    public static void longInfo(String tag, String str) {
		if (str.length() > 4000) {
			Log.e(tag, str.substring(0, 4000));
			longInfo(tag, str.substring(4000));
		} else
			Log.e(tag, str);
	}
	
	/**
	 * The only overload that splits long messages, by delegating to longInfo after the enableLOG
	 * check.
	 */
	public static void e(String tag, String message)
	{
        if(enableLOG) 
        {
            longInfo(tag, Utility.buildString(message));
        }
	}

    public static void e(String tag, boolean message)
    {
        if(enableLOG) 
        {
            Log.e(tag, Utility.buildString(message+""));
        }
    }

    public static void e(String tag, int message)
    {
        if(enableLOG) 
        {
            Log.e(tag, Utility.buildString(message));
        }
    }

    public static void d(String tag, String message)
    {
        if(enableLOG) 
        {
            Log.d(tag, Utility.buildString(message));
        }
    }

    public static void e(int message)
    {
        if(enableLOG) 
        {
            Log.e("LOG", Utility.buildString(message));
        }
    }
}
