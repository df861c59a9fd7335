/*
 * Lazily created holder for one Messenger, taken from the replyTo of the last Message given to
 * saveMessenger.
 */
package com.tallavik.android.nabu.controller.utils;

import android.os.Message;
import android.os.Messenger;

public class MessengerHelper {

    private static MessengerHelper instance = null;

    Messenger messenger;

    private MessengerHelper() {

    }

    public static synchronized MessengerHelper getHelper()
    {
        if(instance == null)
            instance = new MessengerHelper();

        return instance;
    }

    /**
     * Replaces any earlier messenger; getMessenger returns null before the first save and after
     * removeMessenger.
     */
    public void saveMessenger(Message msg) {
        this.messenger = msg.replyTo;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void removeMessenger() {
        this.messenger = null;
    }
}
