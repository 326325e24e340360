// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer to a
// request, handed to the app's IWXAPIEventHandler.onResp by the stand-in IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * Only three codes; the SDK also defines ERR_SENT_FAILED, ERR_AUTH_DENIED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;
}
