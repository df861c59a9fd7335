/*
 * Carries no data; its type alone signals that the notification service connected.
 */
package com.tallavik.android.nabu.controller.device.events;

public class NotificationServiceConnectedEvent {
    public NotificationServiceConnectedEvent() {

    }
}
