/*
 * Awards distance badges as background work: it converts lifetime distance to miles, adds today's
 * live device distance when that data is ahead of stored totals, and, if push notifications are
 * enabled, posts a tray notification for the highest threshold passed. addLiveData must run after
 * totalDistance is first set because it adds to that value. Each badge is notified at most once,
 * tracked by a shared-preferences flag keyed by the badge's hashCode.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.Badge;
import com.tallavik.android.nabu.controller.utils.BadgeBuilder;
import com.tallavik.android.nabu.controller.utils.NotificationUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.util.List;

public class BadgeIntentService extends JobIntentService {
    AppSingleton appSingleton;
    /**
     * Lifetime distance in miles, recomputed from scratch on every run by checkBadge.
     */
    double totalDistance;


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        appSingleton = AppSingleton.getInstance();
        checkBadge();
    }

    private void checkBadge() {
        // The stored lifetime distance is divided by 1000 and then passed to convertKmToMiles.
        totalDistance = Utility.convertKmToMiles(DbModule.getInstance().provideFitnessHistoryTableHelper(this).getLifeTimeDistance() / 1000.0);
        addLiveData();
        // Missing user data or disabled push stops badge work, although distance has already been
        // computed.
        if (appSingleton.getSDKUserData(this) != null) {
            if (appSingleton.getSDKUserData(this).IsPushNotificationEnabled()) {
                // pick the highest distance threshold passed, defaulting to 50
                Badge badge = BadgeBuilder.build(50, totalDistance);
                // Thresholds use strict greater-than: 600 miles gives the 500 badge, but exactly
                // 500 gives the 250 badge. At 50 miles or less no badge is earned, so none is sent.
                if (totalDistance > 6000)
                    badge = BadgeBuilder.build(6000, totalDistance);
                else if (totalDistance > 5000)
                    badge = BadgeBuilder.build(5000, totalDistance);
                else if (totalDistance > 3000)
                    badge = BadgeBuilder.build(3000, totalDistance);
                else if (totalDistance > 2000)
                    badge = BadgeBuilder.build(2000, totalDistance);
                else if (totalDistance > 1000)
                    badge = BadgeBuilder.build(1000, totalDistance);
                else if (totalDistance > 750)
                    badge = BadgeBuilder.build(750, totalDistance);
                else if (totalDistance > 500)
                    badge = BadgeBuilder.build(500, totalDistance);
                else if (totalDistance > 250)
                    badge = BadgeBuilder.build(250, totalDistance);
                else if (totalDistance > 50)
                    badge = BadgeBuilder.build(50, totalDistance);
                if (totalDistance > 50)
                    sendNotification(badge);
            }
        }
    }

    private void sendNotification(Badge badge) {
        // The badge's hashCode, as a string, is the preference key, so any later badge with the
        // same hashCode is treated as already notified.
        int hashCode = badge.hashCode();
        Log.e("Has Notified Before", String.valueOf(hashCode));
        if (!SharedPrefHelper.getBooleanData(this, String.valueOf(hashCode))) {
            NotificationUtils.sendBadgeEarnedNotificationToTray(BadgeIntentService.this, badge);
            // The flag is saved only after the notification is posted.
            SharedPrefHelper.saveData(this, String.valueOf(hashCode), true);
        }
    }

    private void addLiveData() {
        List<FitnessHistory> list = DbModule.getInstance().provideFitnessHistoryTableHelper(this).getFitnessHistoryTotals(TimeUtils.getStartOfToday(this), TimeUtils.getEndOfToday(this));
        NabuFitnessDetails liveData = appSingleton.getCurrentDeviceLiveFitnessData();
        // An empty result for today falls back to a freshly constructed FitnessHistory.
        FitnessHistory currentFitnessHistory = list.size() > 0 ? list.get(0) : new FitnessHistory();
        int liveSteps = 0;
        // Stays 0 when there is no live data, which the check below relies on.
        if (liveData != null)
            liveSteps = liveData.steps + liveData.distanceWalked + liveData.calories + liveData.activeMinutes;

        // Sums the four stored totals so they can be compared as one number with the live sum.
        int cloudSteps = currentFitnessHistory.steps + currentFitnessHistory.distanceWalked + currentFitnessHistory.calories + currentFitnessHistory.activeMins;


        // Example: live 5000+3000+200+30 = 8230 beats stored 7000+2800+180+25 = 8005, so if the
        // last live timestamp is after today's start, today's live distance is added. A nonzero
        // liveSteps also guarantees liveData is not null on the next line.
        if (liveSteps != 0 && liveSteps > cloudSteps && (appSingleton.getLastLiveTimeStamp() > TimeUtils.getStartOfToday(this))) {
            totalDistance += Utility.convertKmToMiles(liveData.distanceWalked) / 1000.0;
        }
    }
}
