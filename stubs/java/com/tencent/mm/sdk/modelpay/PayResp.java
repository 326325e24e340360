// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayResp): the answer to a PayReq, handed
// to the app's wxapi.WXPayEntryActivity; errCode ERR_OK only when paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    /**
     * The SDK's PayResp also has extData and returnKey.
     */
    public String prepayId;
}
