// Stand-in for the WeChat SDK (no registry serves this package): the sign-in request and its
// answer, which carries the auth code the account server takes.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        /** The state of the request, handed back unchanged. */
        public String state;
    }
}
