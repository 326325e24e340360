// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the IWXAPI that
// plays WeChat on this machine. After registerApp, sendReq answers as WeChat would, by starting the
// app's own activity with the answer in the Intent: a sign-in (SendAuth.Req) goes to
// <package>.wxapi.WXEntryActivity with a new random auth code, as if the user had agreed; a payment
// (PayReq) goes to <package>.wxapi.WXPayEntryActivity unpaid (ERR_USER_CANCEL), unless a test has
// called WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_OK). handleIntent turns that Intent
// into a SendAuth.Resp or PayResp for the activity's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.security.SecureRandom;
import java.util.Locale;

public final class WXAPIFactory {

    private static final String KIND = "com.tencent.mm.sdk.kind";
    private static final String KIND_AUTH = "auth";
    private static final String KIND_PAY = "pay";
    private static final String ERR_CODE = "com.tencent.mm.sdk.errCode";
    private static final String TRANSACTION = "com.tencent.mm.sdk.transaction";
    private static final String AUTH_CODE = "com.tencent.mm.sdk.code";
    private static final String AUTH_STATE = "com.tencent.mm.sdk.state";
    private static final String PREPAY_ID = "com.tencent.mm.sdk.prepayId";

    private static final SecureRandom random = new SecureRandom();
    private static volatile int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    /**
     * checkSignature is ignored, unlike the SDK, where true makes it verify the WeChat app's
     * signature before talking to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    /** For tests only: the errCode later payments answer with (ERR_OK = paid). */
    public static void setPayResultForTest(int errCode) {
        payResult = errCode;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.length() == 0) {
                return false;
            }
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // There is no check that WeChat is installed, unlike the SDK, whose sendReq fails
            // without it; the answer is started from this app itself.
            if (appId == null || req == null || !req.checkArgs()) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            if (req instanceof SendAuth.Req) {
                answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                answer.putExtra(KIND, KIND_AUTH);
                answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(AUTH_CODE, String.format(Locale.US, "%016x%016x", random.nextLong(), random.nextLong()));
                answer.putExtra(AUTH_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                answer.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                answer.putExtra(KIND, KIND_PAY);
                answer.putExtra(ERR_CODE, payResult);
                answer.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
            } else {
                return false;
            }
            answer.putExtra(TRANSACTION, req.transaction);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(answer);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            String kind = intent.getStringExtra(KIND);
            BaseResp resp;
            if (KIND_AUTH.equals(kind)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(AUTH_CODE);
                auth.state = intent.getStringExtra(AUTH_STATE);
                resp = auth;
            } else if (KIND_PAY.equals(kind)) {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(PREPAY_ID);
                resp = pay;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
