/*
 * Acts as a factory for the processor objects in the miso, oAuth and thirdparty processor
 * packages, with one method per processor type. Every method takes no arguments and returns the
 * result of a no-argument constructor call, so each call yields a new instance and this class
 * caches nothing. The class has no fields, so the order of calls does not matter here, and
 * whatever state a processor carries lives only in the object handed back. Callers reach these
 * methods through the MisoService interface that the class implements.
 */
package com.tallavik.android.nabu.api.concrete;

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
import com.tallavik.android.nabu.api.interfaces.MisoService;

/**
 * Holds no state of its own. Each returned processor belongs to the caller, who can configure and
 * run it without affecting, through this class, any processor returned by another call.
 */
public class MisoServiceImpl implements MisoService {

    /**
     * The first methods, up to the band and settings processors, return types imported from the
     * miso package unless the imports show otherwise.
     */
    public AppPermissionQuerySettingProcessor newAppPermissionQuerySettingProcessor() {
        return new AppPermissionQuerySettingProcessor();
    }

    public AppPermissionSettingProcessor newAppPermissionSettingProcessor() {
        return new AppPermissionSettingProcessor();
    }

    public AssociatedBandQueryProcessor newAssociatedBandQueryProcessor() {
        return new AssociatedBandQueryProcessor();
    }

    public SleepDeleteProcessor newSleepDeleteProcessor() {
        return new SleepDeleteProcessor();
    }

    /**
     * Returns a processor from the oAuth package, although it sits among the miso ones; the
     * imports show which package each returned type comes from.
     */
    public AuthorizeProcessor newAuthorizeProcessor() {
        return new AuthorizeProcessor();
    }

    public BandAssociateProcessor newBandAssociateProcessor() {
        return new BandAssociateProcessor();
    }

    public BandAssociateStatusProcessor newBandAssociateStatusProcessor() {
        return new BandAssociateStatusProcessor();
    }

    public BandDissociateProcessor newBandDissociateProcessor() {
        return new BandDissociateProcessor();
    }

    public BandListProcessor newBandListProcessor() {
        return new BandListProcessor();
    }

    /**
     * Both connected-app methods here return oAuth-package processors, again as a new object per
     * call.
     */
    public ConnectedAppRevokeProcessor newConnectedAppRevokeProcessor() {
        return new ConnectedAppRevokeProcessor();
    }

    public ConnectedAppsListProcessor newConnectedAppsListProcessor() {
        return new ConnectedAppsListProcessor();
    }

    public DataPermissionQuerySettingProcessor newDataPermissionQuerySettingProcessor() {
        return new DataPermissionQuerySettingProcessor();
    }

    public DataPermissionSettingProcessor newDataPermissionSettingProcessor() {
        return new DataPermissionSettingProcessor();
    }

    public DeviceTokenProcessor newDeviceTokenProcessor() {
        return new DeviceTokenProcessor();
    }

    public DownloadSettingsHeadRequestProcessor newDownloadSettingsHeadRequestProcessor() {
        return new DownloadSettingsHeadRequestProcessor();
    }

    public DownloadSettingsProcessor newDownloadSettingsProcessor() {
        return new DownloadSettingsProcessor();
    }

    public UploadSettingsProcessor newUploadSettingsProcessor() {
        return new UploadSettingsProcessor();
    }

    /**
     * The Facebook and Google email processors come from the oAuth package, not the miso one.
     */
    public FacebookEmailProcessor newFacebookEmailProcessor() {
        return new FacebookEmailProcessor();
    }

    public GoogleEmailProcessor newGoogleEmailProcessor() {
        return new GoogleEmailProcessor();
    }

    public HandShakeProcessor newHandShakeProcessor() {
        return new HandShakeProcessor();
    }

    public MergeBandProcessor newMergeBandProcessor() {
        return new MergeBandProcessor();
    }

    public NabuAddSettingProcessor newNabuAddSettingProcessor() {
        return new NabuAddSettingProcessor();
    }

    public NabuQuerySettingProcessor newNabuQuerySettingProcessor() {
        return new NabuQuerySettingProcessor();
    }

    public NotifySyncProcessor newNotifySyncProcessor() {
        return new NotifySyncProcessor();
    }

    public QQTokenProcessor newQQTokenProcessor() {
        return new QQTokenProcessor();
    }

    public RemoveBandProcessor newRemoveBandProcessor() {
        return new RemoveBandProcessor();
    }

    /**
     * Token revocation returns an oAuth-package processor, while the neighbouring band, sync and
     * settings methods return miso-package ones.
     */
    public RevokeTokenProcessor newRevokeTokenProcessor() {
        return new RevokeTokenProcessor();
    }

    public SupportedAppListProcessor newSupportedAppListProcessor() {
        return new SupportedAppListProcessor();
    }

    public TimeZoneChangeProcessor newTimeZoneChangeProcessor() {
        return new TimeZoneChangeProcessor();
    }

    /**
     * The five methods from here through newPulseDataProcessor return processors from the
     * thirdparty package, each as a new object per call.
     */
    public FitnessHistoryProcessor newFitnessHistoryProcessor() {
        return new FitnessHistoryProcessor();
    }

    public FitnessProcessor newFitnessProcessor() {
        return new FitnessProcessor();
    }

    public SleepHistoryProcessor newSleepHistoryProcessor() {
        return new SleepHistoryProcessor();
    }

    public SleepProcessor newSleepProcessor() {
        return new SleepProcessor();
    }

    public PulseDataProcessor newPulseDataProcessor() {
        return new PulseDataProcessor();
    }

    @Override
    public GoalProcessor newGoalProcessor() {
        return new GoalProcessor();
    }

    @Override
    public GoalUpdateProcessor newGoalUpdateProcessor() {
        return new GoalUpdateProcessor();
    }

    @Override
    public SleepAddProcessor newSleepAddProcessor() {
        return new SleepAddProcessor();
    }

    @Override
    public SleepUpdateProcessor newSleepUpdateProcessor() {
        return new SleepUpdateProcessor();
    }
    /**
     * Comes from the miso package, unlike the token refresh, validation and revoke-all processors
     * below, which come from the oAuth package.
     */
    @Override
    public FacebookTokenProcessor newFacebookTokenProcessor() {
        return new FacebookTokenProcessor();
    }

    @Override
    public MigrateNabuXDataProcessor newMigrateNabuXDataProcessor() {
        return new MigrateNabuXDataProcessor();
    }

    @Override
    public TokenRefreshProcessor newTokenRefreshProcessor() {
        return new TokenRefreshProcessor();
    }

    @Override
    public TokenValidationProcessor newTokenValidationProcessor() {
        return new TokenValidationProcessor();
    }

    @Override
    public RevokeAllTokenProcessor newRevokeAllTokenProcessor() {
        return new RevokeAllTokenProcessor();
    }

    /**
     * Returns a new miso-package processor like the others, with nothing reused between calls.
     */
    @Override
    public NotificationIconDownloadProcessor newNotificationIconDownloadProcessor() {
        return new NotificationIconDownloadProcessor();
    }
}
