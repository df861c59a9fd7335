/*
 * Declares factory methods that take no arguments and each return one processor type, drawn from
 * three processor packages: miso, oAuth and thirdparty. The methods mix packages rather than
 * grouping them by package. Because the methods take no parameters, this interface passes no
 * request data to the processors it returns. Callers reach it through
 * APIModule.provideMisoService, which gives every caller the same MisoServiceImpl object.
 */
package com.tallavik.android.nabu.api.interfaces;

import com.tallavik.android.nabu.api.concrete.processor.miso.AppPermissionQuerySettingProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.AppPermissionSettingProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.AssociatedBandQueryProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.BandAssociateProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.BandAssociateStatusProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.BandDissociateProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.BandListProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.DataPermissionQuerySettingProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.DataPermissionSettingProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.DeviceTokenProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.DownloadSettingsHeadRequestProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.DownloadSettingsProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.FacebookTokenProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.GoalProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.GoalUpdateProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.HandShakeProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.MergeBandProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.MigrateNabuXDataProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.NabuAddSettingProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.NabuQuerySettingProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.NotificationIconDownloadProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.NotifySyncProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.QQTokenProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.RemoveBandProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.SleepAddProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.SleepDeleteProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.SleepUpdateProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.SupportedAppListProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.TimeZoneChangeProcessor;
import com.tallavik.android.nabu.api.concrete.processor.miso.UploadSettingsProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.AuthorizeProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.ConnectedAppRevokeProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.ConnectedAppsListProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.FacebookEmailProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.GoogleEmailProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.RevokeAllTokenProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.RevokeTokenProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.TokenRefreshProcessor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.TokenValidationProcessor;
import com.tallavik.android.nabu.api.concrete.processor.thirdparty.FitnessHistoryProcessor;
import com.tallavik.android.nabu.api.concrete.processor.thirdparty.FitnessProcessor;
import com.tallavik.android.nabu.api.concrete.processor.thirdparty.PulseDataProcessor;
import com.tallavik.android.nabu.api.concrete.processor.thirdparty.SleepHistoryProcessor;
import com.tallavik.android.nabu.api.concrete.processor.thirdparty.SleepProcessor;

/**
 * Declares 44 methods, one per imported processor type: 30 return miso types, 9 return oAuth types
 * and 5 return thirdparty types.
 */
public interface MisoService {
    /**
     * Returns a miso-package type, as do the methods down to newGoalUpdateProcessor.
     */
    HandShakeProcessor newHandShakeProcessor();

    DownloadSettingsProcessor newDownloadSettingsProcessor();

    /**
     * A separate type from the download-settings processor above, though both come from the miso
     * package.
     */
    DownloadSettingsHeadRequestProcessor newDownloadSettingsHeadRequestProcessor();

    GoalProcessor newGoalProcessor();

    /**
     * The Facebook and QQ token processors are miso-package types, unlike the Facebook and Google
     * email processors further down.
     */
    FacebookTokenProcessor newFacebookTokenProcessor();

    QQTokenProcessor newQQTokenProcessor();

    SupportedAppListProcessor newSupportedAppListProcessor();

    BandListProcessor newBandListProcessor();

    UploadSettingsProcessor newUploadSettingsProcessor();

    GoalUpdateProcessor newGoalUpdateProcessor();

    /**
     * Return type comes from the thirdparty package, unlike the miso-package methods before it.
     */
    SleepProcessor newSleepProcessor();

    /**
     * Also a thirdparty-package type, and the only pulse-data processor declared here.
     */
    PulseDataProcessor newPulseDataProcessor();

    /**
     * This method and the next two return miso-package sleep types, distinct from the thirdparty
     * SleepProcessor above.
     */
    SleepAddProcessor newSleepAddProcessor();

    SleepDeleteProcessor newSleepDeleteProcessor();

    SleepUpdateProcessor newSleepUpdateProcessor();

    TimeZoneChangeProcessor newTimeZoneChangeProcessor();

    MergeBandProcessor newMergeBandProcessor();

    RemoveBandProcessor newRemoveBandProcessor();

    BandAssociateProcessor newBandAssociateProcessor();

    BandAssociateStatusProcessor newBandAssociateStatusProcessor();

    MigrateNabuXDataProcessor newMigrateNabuXDataProcessor();

    /**
     * The Nabu setting query and add processors form a pair, both from the miso package.
     */
    NabuQuerySettingProcessor newNabuQuerySettingProcessor();

    NabuAddSettingProcessor newNabuAddSettingProcessor();

    /**
     * Permission processors come in query and setting pairs here, one pair for app permissions and
     * one for data permissions, all miso-package types.
     */
    AppPermissionQuerySettingProcessor newAppPermissionQuerySettingProcessor();

    AppPermissionSettingProcessor newAppPermissionSettingProcessor();

    DataPermissionQuerySettingProcessor newDataPermissionQuerySettingProcessor();

    DataPermissionSettingProcessor newDataPermissionSettingProcessor();

    BandDissociateProcessor newBandDissociateProcessor();

    /**
     * Starts a run of seven methods, ending with newAuthorizeProcessor, whose return types come
     * from the oAuth package.
     */
    TokenValidationProcessor newTokenValidationProcessor();

    TokenRefreshProcessor newTokenRefreshProcessor();

    RevokeTokenProcessor newRevokeTokenProcessor();

    RevokeAllTokenProcessor newRevokeAllTokenProcessor();

    ConnectedAppsListProcessor newConnectedAppsListProcessor();

    ConnectedAppRevokeProcessor newConnectedAppRevokeProcessor();

    AuthorizeProcessor newAuthorizeProcessor();

    /**
     * Returns a miso-package type, breaking the oAuth run above.
     */
    DeviceTokenProcessor newDeviceTokenProcessor();

    /**
     * This method and the next two return thirdparty-package types.
     */
    FitnessProcessor newFitnessProcessor();

    FitnessHistoryProcessor newFitnessHistoryProcessor();

    SleepHistoryProcessor newSleepHistoryProcessor();

    /**
     * These two email processors are oAuth-package types.
     */
    FacebookEmailProcessor newFacebookEmailProcessor();

    GoogleEmailProcessor newGoogleEmailProcessor();

    /**
     * The last three methods return miso-package types again.
     */
    NotificationIconDownloadProcessor newNotificationIconDownloadProcessor();

    NotifySyncProcessor newNotifySyncProcessor();

    AssociatedBandQueryProcessor newAssociatedBandQueryProcessor();

}
