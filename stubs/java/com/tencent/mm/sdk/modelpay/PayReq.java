// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq): a WeChat payment request, the
// fields the app's server signed for the order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's PayReq also has extData, which this one lacks.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public boolean checkArgs() {
        for (String field : new String[]{appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign}) {
            if (field == null || field.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
