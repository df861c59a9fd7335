// Stand-in for the WeChat SDK (no registry serves this package): the app's handle on the WeChat
// app, played here by the stand-in itself (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

    void registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    /** Asks for sign-in; the answer arrives in the app's wxapi.WXEntryActivity. */
    void sendReq(SendAuth.Req req);

    /** Hands an answer carried by the intent to the handler. */
    void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
