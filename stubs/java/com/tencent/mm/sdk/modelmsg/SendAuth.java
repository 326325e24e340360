// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the WeChat sign-in request
// and its answer, which carries the auth code the app's server exchanges for the user.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0;
        }
    }

    /**
     * The SDK's Resp also carries url, lang and country; only code and state here.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
