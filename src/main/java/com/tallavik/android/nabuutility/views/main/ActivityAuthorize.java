/*
 * Shows an authorize/cancel prompt for a token request described by intent extras: refresh token,
 * client id, scope and a session string. Authorize runs AuthorizeProcessor. Success, failure and
 * cancel each send a local EXTRA_ACTION broadcast and then reply through the Messenger held by
 * MessengerHelper. The reply is a TE message carrying the token fields or a TE_ERROR message
 * carrying error text, and both echo the session string. After a successful send, the stored
 * messenger is removed and the activity finishes; with no messenger held, nothing is sent and the
 * screen stays open.
 */
package com.tallavik.android.nabuutility.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.AuthorizeProcessor;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.controller.utils.MessengerHelper;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.splash.ActivitySplash;

public class ActivityAuthorize extends AppCompatActivity {
    public static final String EXTRA_ACTION = "com.tallavik.android.nabu.auth.broadcast";
    /**
     * Message what codes that let the receiving side tell a token reply (TE) from an error reply
     * (TE_ERROR).
     */
    private static final int TE = 299;
    private static final int TE_ERROR = 300;
    public static final String REFRESHTOKEN = "REFRESH_TOKEN";
    public static final String CLIENTID = "CLIENT_ID";
    public static final String SCOPE = "SCOPE";
    /**
     * Reply Bundle keys: RESP1 to RESP4 carry access token, refresh token, expiry and scope; RESP5
     * carries the error text.
     */
    private static final String RESP_DATA = "RESP1";
    private static final String RESP2_DATA = "RESP2";
    private static final String RESP3_DATA = "RESP3";
    private static final String RESP4_DATA = "RESP4";
    private static final String RESP5_DATA = "RESP5";
    /**
     * Used both as the incoming intent extra key and as the reply Bundle key, so the receiver gets
     * back the same value it sent.
     */
    private static final String RAND_STRING = "sessionToken";


    Button btnAuthorize, btnCancel;

    String randString, refreshToken, clientId, scope;
    /**
     * Gate for the Logger calls; false unless changed in code.
     */
    boolean enableLog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When relaunched from recents, this screen goes to the splash activity instead, but only
        // if it is the task root. It then finishes, although onCreate still runs to the end.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Intent intent1 = new Intent(this, ActivitySplash.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (isTaskRoot())
                startActivity(intent1);
            finish();
        }
        Intent intent = getIntent();
        refreshToken = intent.getStringExtra(REFRESHTOKEN);
        clientId = intent.getStringExtra(CLIENTID);
        scope = intent.getStringExtra(SCOPE);
        randString = intent.getStringExtra(RAND_STRING);

        setContentView(R.layout.a_authorize);

        btnAuthorize = (Button) findViewById(R.id.btnAuthorize);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnAuthorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both callbacks broadcast EXTRA_ACTION first, so listeners are told the prompt is
                // done before the reply goes out.
                new AuthorizeProcessor().request(ActivityAuthorize.this, refreshToken, clientId, scope, new RequestCallback<Token>() {
                    @Override
                    public void onRequestSuccess(Token response) {
                        try {
                            if (enableLog)
                                Logger.e("authorize client success");
                            LocalBroadcastManager.getInstance(ActivityAuthorize.this).sendBroadcast(new Intent(EXTRA_ACTION));
                            // sendResponse catches its own exceptions internally, so this
                            // RemoteException handler only satisfies the declared throws clause.
                            sendResponse(MessengerHelper.getHelper().getMessenger(), randString, response);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFailed(String errorMessage) {
                        LocalBroadcastManager.getInstance(ActivityAuthorize.this).sendBroadcast(new Intent(EXTRA_ACTION));
                        sendError(errorMessage);
                    }
                });


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalBroadcastManager.getInstance(ActivityAuthorize.this).sendBroadcast(new Intent(EXTRA_ACTION));

                // Cancel is reported through the same error path as a failed request, with fixed
                // text as the message.
                sendError("User Cancelled");
            }
        });

    }

    /**
     * Returns silently when no messenger is held. If building or sending the message throws, the
     * exception is printed and removeMessenger and finish are skipped, so the messenger stays
     * stored and the activity stays open.
     */
    private void sendResponse(Messenger sender, String randString, Token response) throws RemoteException {
        if (sender == null)
            return;

        try {
            if (enableLog)
                Logger.e("sending to client");
            Message resp = Message.obtain(null, TE);
            Bundle b = new Bundle();
            b.putString(RAND_STRING, randString);
            b.putString(RESP_DATA, response.accessToken);
            b.putString(RESP2_DATA, response.refreshToken);
            b.putLong(RESP3_DATA, response.expiry);
            b.putString(RESP4_DATA, response.scope);
            resp.setData(b);
            if (sender != null)
                sender.send(resp);
            MessengerHelper.getHelper().removeMessenger();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendResponse, but the message carries only the session string and the error
     * text under RESP5.
     */
    private void sendErrorResponse(Messenger sender, String randString, String error) throws RemoteException {
        if (sender == null)
            return;

        try {
            if (enableLog)
                Logger.e("sending to client");
            Message resp = Message.obtain(null, TE_ERROR);
            Bundle b = new Bundle();
            b.putString(RAND_STRING, randString);
            b.putString(RESP5_DATA, error);
            resp.setData(b);
            if (sender != null)
                sender.send(resp);
            MessengerHelper.getHelper().removeMessenger();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the messenger currently held by MessengerHelper and the session string from the
     * launching intent.
     */
    private void sendError(String error) {
        try {
            sendErrorResponse(MessengerHelper.getHelper().getMessenger(), randString, error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
