/*
 * Wraps a single Badge object, passed at construction and returned unchanged by getBadge.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.controller.models.Badge;

public class BadgeAchievedEvent {

    private Badge badge;

    public BadgeAchievedEvent(Badge badge) {
        this.badge = badge;
    }

    public Badge getBadge() {
        return badge;
    }

}
