// Stand-in for the WeChat SDK (no registry serves this package): the WeChat app's answer to a
// request; errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
