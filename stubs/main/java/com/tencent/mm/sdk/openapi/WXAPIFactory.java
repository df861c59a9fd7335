// Stand-in for the WeChat SDK (no registry serves this package): the WeChat app is played by the
// stand-in, which grants every sign-in with a random auth code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context);
    }

    private static class LocalWXAPI implements IWXAPI {

        private static final String EXTRA_ERR_CODE = "wxapi_err_code";
        private static final String EXTRA_CODE = "wxapi_code";
        private static final String EXTRA_STATE = "wxapi_state";
        /** Version the stand-in reports; the sign-in screen asks for at least 0x21020001. */
        private static final int SUPPORT_API = 0x21020001;

        private final Context mContext;

        LocalWXAPI(Context context) {
            mContext = context;
        }

        @Override
        public void registerApp(String appId) {
            // nothing to register with: the stand-in is the WeChat app
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public void sendReq(SendAuth.Req req) {
            // As the WeChat app does after the user agrees: start <app package>.wxapi.WXEntryActivity
            // with the answer.
            Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            intent.putExtra(EXTRA_STATE, req.state);
            mContext.startActivity(intent);
        }

        @Override
        public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_CODE))
                return;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
        }
    }
}
