/*
 * A bound service that takes sign-in and notification requests from other apps over a Messenger
 * and answers device-list broadcasts. Messages reach ConvertHanlder. An auth request saves the
 * message with MessengerHelper and starts AsyncAutoLogin2. When the network is up, that task opens
 * an authorization screen with the stored refresh token, or a splash screen if no one is logged
 * in. A later successful sign-in event from the BLE bus reruns the task with the last saved client
 * id, scope and session string. A notification request is checked against the sender's uid, parsed
 * from JSON, and sent to the tray and to the band. Error replies go to the saved Messenger, which
 * is then dropped before the service stops itself.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.tallavik.android.nabu.controller.system.events.NabuOpenSDKSignInEvent;
import com.tallavik.android.nabu.controller.tape.notification.NotificationTaskUtils;
import com.tallavik.android.nabu.controller.utils.BLENotificationUtils;
import com.tallavik.android.nabu.controller.utils.MessengerHelper;
import com.tallavik.android.nabu.controller.utils.NotificationUtils;
import com.tallavik.synapsesdk.HttpUtility;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NabuAuthenticatorService extends Service{
    /**
     * Message codes: ConvertHanlder matches the two request codes, and TE and TE_ERROR tag the
     * replies sent back to the client.
     */
    public static final int CLIENT_AUTH_REQ = 199;
    private static final int CLIENT_SEND_NOTIFICATION = 200;
    private static final int TE = 299;
    private static final int TE_ERROR = 300;

    /**
     * Bundle keys read from incoming requests; the RESP keys carry reply fields, the token parts
     * in sendResponse and the error text in sendErrorResponse.
     */
    private static final String CLIENT_ID = "clientId";
    private static final String REQUEST_SCOPE = "scope";
    private static final String RESP_DATA = "RESP1";
    private static final String RESP2_DATA = "RESP2";
    private static final String RESP3_DATA = "RESP3";
    private static final String RESP4_DATA = "RESP4";
    private static final String RESP5_DATA = "RESP5";
    private static final String NOTIFICATION = "notification";
    private static final String PACKAGE_NAME = "packageName";

    public static final String EXTRA_ACTION = "com.tallavik.android.nabu.auth.broadcast";

    /**
     * The handler is built when the service object is constructed, so it runs on the main thread's
     * looper and handles every bound client's messages one at a time.
     */
    private Messenger messenger = new Messenger(new ConvertHanlder());
    /**
     * The same key is read from the request and written into every reply, so a client can match a
     * reply to its request by the echoed string.
     */
    private static final String RAND_STRING = "sessionToken";
    private static final String TAG = "NabuAuthenticatorService";

    /**
     * LiveDataRequestReceiver listens for the device-list action and answers with the band-list
     * action.
     */
    private static final String COM_RAZER_ANDROID_NABUOPENSDK_BAND_LIST = "com.razer.android.nabuopensdk.band.list";
    private static final String COM_TALLAVIK_ANDROID_NABUOPENSDK_LAST_RESET_TIME_DATA_BROADCAST = "com.tallavik.android.nabuopensdk.last.reset.time.data.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABUOPENSDK_SLEEP_DATA_BROADCAST = "com.tallavik.android.nabuopensdk.sleep.data.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABUOPENSDK_FITNESS_DATA_BROADCAST = "com.tallavik.android.nabuopensdk.fitness.data.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABU_LAST_RESET_TIME_DATA_BROADCAST = "com.tallavik.android.nabu.last.reset.time.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABU_SLEEP_DATA_BROADCAST = "com.tallavik.android.nabu.sleep.data.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABU_FITNESS_DATA_BROADCAST = "com.tallavik.android.nabu.fitness.data.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABU_FITNESS_BROADCAST = "com.tallavik.android.nabu.fitness.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABU_DEVICE_LIST_BROADCAST = "com.tallavik.android.nabu.devicelist.broadcast";
    private static final String COM_TALLAVIK_ANDROID_NABU_GOAL_BROADCAST = "com.tallavik.android.nabu.goal.broadcast";
    private static final String ENABLE_FITNESS = "ENABLE_FITNESS";
    private static final String NABU_MODEL = "NABU_MODEL";
    private static final String NABU_BAND_ID = "NABU_BAND_ID";
    private static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    private static final String EXTRA_NABU_GOAL = "EXTRA_NABU_GOAL";
    private static final String EXTRA_BAND_ID = "EXTRA_BAND_ID";

    boolean enableLog = true;

    /**
     * Values from the most recent auth request; a newer request overwrites them, and
     * authorizeThirdParty and sendError read them rather than taking parameters.
     */
    String clientId, scope, randString;
    SynapseService synapseService;

    NotificationManager notificationManager;

    BleEventBus bleEventBus = BleEventBus.getInstance();

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind returns the same Messenger binder.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets onEventMainThread receive sign-in events; the matching unregister
        // is in onDestroy.
        bleEventBus.register(this);
        // Created lazily; doInBackground repeats this check because onDestroy clears the field.
        if(synapseService==null)
            synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    public void onDestroy() {
        bleEventBus.unregister(this);
        synapseService = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(notificationManager==null)
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return Service.START_STICKY;
    }

    /**
     * The no-argument constructor captures the saved fields, so the request that led to the splash
     * screen resumes with the same client id, scope and session string once the user signs in.
     */
    public void onEventMainThread(NabuOpenSDKSignInEvent event)
    {
        if (event.isLoginSuccess())
            new AsyncAutoLogin2().execute();
    }

    private class AsyncAutoLogin2 extends AsyncTask<Void,Void,Void>
    {
        /**
         * Copies are taken when the task is constructed on the calling thread, before
         * doInBackground runs.
         */
        private final String reqClientId, reqScope, reqRandString;

        AsyncAutoLogin2() {
            this(clientId, scope, randString);
        }

        AsyncAutoLogin2(String reqClientId, String reqScope, String reqRandString) {
            this.reqClientId = reqClientId;
            this.reqScope = reqScope;
            this.reqRandString = reqRandString;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the copies back to the shared fields because authorizeThirdParty and
            // sendError read the fields, not these copies.
            clientId = reqClientId;
            scope = reqScope;
            randString = reqRandString;
            try{
                if(Utility.isNetworkConnected(getApplicationContext())) {
                    if(synapseService==null)
                        synapseService = APIModule.getInstance().provideSynapseService();

                    // If the user is logged in but the refresh token is empty, no screen opens and
                    // nothing is sent back.
                    if(synapseService.isLoggedin(NabuAuthenticatorService.this)) {
                        String refreshToken = synapseService.getRefreshToken(NabuAuthenticatorService.this);
                        if(!TextUtils.isEmpty(refreshToken))
                            authorizeThirdParty(refreshToken);
                    }
                    else {
                        try {
                            // The activity is resolved by name at run time; if the class is
                            // absent, the stack trace is printed and the client gets no reply.
                            Intent inty = new Intent(getApplicationContext(), Class.forName("com.tallavik.android.nabuutility.views.splash.ActivitySplash"));
                            // NEW_TASK is needed to start an activity from a service context, and
                            // CLEAR_TASK with it clears any existing task first.
                            inty.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            inty.putExtra("EXTRA_TARGET", "TARGET_NABUSDK");
                            startActivity(inty);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // This is the only branch that replies with an error; it uses the saved
                    // Messenger and the current randString.
                    sendError("NOT CONNECTED TO INTERNET");
                }
            }
            catch(Exception ex)
            {
                // Any other failure is only printed; the client gets no reply.
                ex.printStackTrace();
            }
            return null;
        }
    }

    private void authorizeThirdParty(String refreshToken)
    {
        // Both clientId and scope must be non-empty; if either is null or "", the method only logs
        // and returns, with no screen and no reply.
        if(TextUtils.isEmpty(clientId)) {
            if(enableLog) Logger.e("ClientId is empty");
            return;
        }
        else if(TextUtils.isEmpty(scope)) {
            if(enableLog) Logger.e("Scope is empty");
            return;
        }

        try {
            // CLEAR_TOP with SINGLE_TOP hands the intent to an existing instance on top of the
            // stack instead of creating a second one.
            Intent intent = new Intent(this,Class.forName("com.tallavik.android.nabuutility.views.main.ActivityAuthorize"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CLIENT_ID",clientId);
            intent.putExtra("REFRESH_TOKEN", refreshToken);
            intent.putExtra("SCOPE", scope);
            intent.putExtra(RAND_STRING, randString);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public class ConvertHanlder extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case CLIENT_AUTH_REQ:
                {
                    try {
                        if(enableLog) Logger.e("received_client_auth_req");
                        // Saving the message lets sendError fetch a Messenger later, once the
                        // background task has run.
                        MessengerHelper.getHelper().saveMessenger(msg);
                        // Values come from this message, not the fields; a missing key gives null,
                        // which authorizeThirdParty then rejects as empty.
                        new AsyncAutoLogin2(msg.getData().getString(CLIENT_ID),
                                msg.getData().getString(REQUEST_SCOPE),
                                msg.getData().getString(RAND_STRING)).execute();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    break;
                }
                case CLIENT_SEND_NOTIFICATION:
                {

                    String clientId = msg.getData().getString(CLIENT_ID);

                    String packageName = msg.getData().getString(PACKAGE_NAME);

                    // The package named must be the sender's own (Message carries the sender's uid from API 22).
                    if (Build.VERSION.SDK_INT >= 22) {
                        // If the package list is null or lacks the named package, the request is
                        // dropped without any reply.
                        String[] senderPackages = getPackageManager().getPackagesForUid(msg.sendingUid);
                        if (senderPackages == null || !Arrays.asList(senderPackages).contains(packageName))
                            break;
                    }

                    String notificationString = msg.getData().getString(NOTIFICATION);

                    try {
                        // Every key read with getString or getBoolean must be present, or a
                        // JSONException skips the whole notification; only activity_name is
                        // optional and defaults to "".
                        JSONObject jsonObject = new JSONObject(notificationString);
                        String title = jsonObject.getString("title");
                        String message = jsonObject.getString("message");

                        String badgeIcon = jsonObject.getString("encoded_nabu_icon");

                        boolean showInTray = jsonObject.getBoolean("show_in_tray");

                        String smallIconData = jsonObject.getString("encoded_small_icon");
                        String largeIconData = jsonObject.getString("encoded_large_icon");
                        String contentType = jsonObject.getString("content_type");
                        String content = jsonObject.getString("content");

                        String activityName = jsonObject.has("activity_name")?jsonObject.getString("activity_name"):"";

                        // Base64.decode throws IllegalArgumentException on bad input, and a null
                        // string fails with NullPointerException; both are caught below, so one
                        // bad icon drops both the tray and band notifications.
                        byte[] smallIconBytes = getSmallIconBytes(smallIconData);
                        byte[] largeIconBytes = getLargeIconBytes(largeIconData);

                        // The tray notification appears only when show_in_tray is true, but the
                        // band notification below is always sent once parsing succeeds.
                        if(showInTray)
                            NotificationUtils.sendNotificationToTray(NabuAuthenticatorService.this,
                                HttpUtility.getInstance().getOkHttpClient(), packageName, clientId, title, message,contentType, activityName, content,
                                R.drawable.ic_stat_communication_message,
                                smallIconBytes, largeIconBytes);

                        // The badge icon is passed still Base64-encoded, unlike the small and
                        // large icons.
                        NabuNotification nabuNotification = BLENotificationUtils.getCustomNotification(NabuAuthenticatorService.this, packageName
                                , clientId, title, message, badgeIcon);
                        NotificationTaskUtils.getInstance().sendCustomNotification(NabuAuthenticatorService.this, nabuNotification);


                    } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                        // Failures are only printed; the sender gets no error message.
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    // Unknown codes go to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    }

    private void sendError(String error)
    {
        try {
            // Uses the Messenger saved when the auth request arrived and the latest randString; a
            // RemoteException is only printed.
            sendErrorResponse(MessengerHelper.getHelper().getMessenger(), randString,error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the token fields into the RESP keys under code TE, then clears the saved Messenger and
     * calls stopSelf, so each saved request gets one reply.
     */
    private void sendResponse(Messenger messenger,String randString ,Token token) throws RemoteException {
        // With no saved Messenger, nothing is sent, nothing is cleared and the service keeps
        // running.
        if(messenger==null) return;

        try
        {
            if(enableLog) Logger.e("sending to client");
            Message msg = Message.obtain(null, TE);
            Bundle bundle = new Bundle();
            bundle.putString(RAND_STRING, randString);
            bundle.putString(RESP_DATA,token.accessToken);
            bundle.putString(RESP2_DATA,token.refreshToken);
            bundle.putLong(RESP3_DATA, token.expiry);
            bundle.putString(RESP4_DATA,token.scope);

            msg.setData(bundle);
            if(messenger!=null) messenger.send(msg);
            // The Messenger is cleared only after a send; stopSelf does not destroy the service
            // while clients are still bound.
            MessengerHelper.getHelper().removeMessenger();
            stopSelf();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same sequence as sendResponse, but with code TE_ERROR and only the session string and error
     * text.
     */
    private void sendErrorResponse(Messenger messenger,String randString , String error) throws RemoteException {
        if(messenger==null) return;

        try
        {
            if(enableLog) Logger.e("sending to client");
            Message msg = Message.obtain(null, TE_ERROR);
            Bundle bundle = new Bundle();
            bundle.putString(RAND_STRING, randString);
            bundle.putString(RESP5_DATA,error);

            msg.setData(bundle);
            if(messenger!=null) messenger.send(msg);
            MessengerHelper.getHelper().removeMessenger();
            stopSelf();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private byte[] getSmallIconBytes(String base64){
        // Both icon decoders use Base64.DEFAULT, which accepts standard Base64 with or without
        // line breaks.
        return  Base64.decode(base64,Base64.DEFAULT);
    }

    private byte[] getLargeIconBytes(String base64){
        return  Base64.decode(base64,Base64.DEFAULT);
    }

    /**
     * Class to receive live data request from client apps
     */
    public static class LiveDataRequestReceiver extends BroadcastReceiver {

        Handler mHandler = new Handler(Looper.getMainLooper());
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("Live Data Request Receiver started");
            // Only the device-list action is handled; any other action is ignored.
            if(intent==null) return;
            if(COM_TALLAVIK_ANDROID_NABU_DEVICE_LIST_BROADCAST.equals(intent.getAction())) {
                Intent sendBandlist = new Intent(COM_RAZER_ANDROID_NABUOPENSDK_BAND_LIST);
                List<WearableDevice> lstBLEDevices1 = AppSingleton.getInstance().getPairedDeviceList(context);

                // One NabuBand per paired device, copied field by field; with no paired devices
                // the array is empty and serializes to "[]".
                NabuBand addresses[] = new NabuBand[lstBLEDevices1.size()];
                for(int i = 0;i<addresses.length;i++)
                {
                    addresses[i] = new NabuBand();
                    addresses[i].bandId = lstBLEDevices1.get(i).mDeviceId;
                    addresses[i].serialNumber = lstBLEDevices1.get(i).mSerialNumber;
                    addresses[i].hardwareVersion = lstBLEDevices1.get(i).mHardwareVersion;
                    addresses[i].softwareVersion = lstBLEDevices1.get(i).mSoftwareVersion;
                    addresses[i].model = lstBLEDevices1.get(i).mModel;
                }
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    // The JSON array goes in the ADDRESSES extra of an implicit broadcast; if
                    // serialization fails, no broadcast is sent.
                    String bandListStr = mapper.writeValueAsString(addresses);
                    Logger.e("Band list", bandListStr);
                    sendBandlist.putExtra("ADDRESSES", bandListStr);
                    context.sendBroadcast(sendBandlist);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
