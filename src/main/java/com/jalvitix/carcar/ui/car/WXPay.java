/*
 * A singleton that turns a charge, car-order or deblock response into a pay request to the app
 * server, then passes the signed reply to the WeChat SDK. Each pay* method stores its response in
 * order, sets the amount in hundredths, a type code and a name, then calls pay. pay stores the
 * listener and posts the request asynchronously; a 200 string reply is parsed into a PayReq and
 * sent, while a bad reply or JSON error reports payStatus(false). payStatus reports the last
 * stored order to the last listener, so overlapping payments share this state.
 */
package com.jalvitix.carcar.ui.car;

import android.widget.Toast;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.WXPayRequest;
import com.jalvitix.carcar.webservice.Response.ChargeResponse;
import com.jalvitix.carcar.webservice.Response.DeblockResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {

    public static final String AppID = "YOUR_WX_APP_ID";

    private static WXPay instance;
    private final IWXAPI wxApi;
    private WXPayListener listener;

    /**
     * The response from the latest pay* call, handed back through payStatus.
     */
    private BaseResponse order;

    public static synchronized WXPay getInstances() {
        if (instance == null) {
            instance = new WXPay();
        }
        return instance;
    }

    private WXPay(){
        wxApi = WXAPIFactory.createWXAPI(CarApplication.getApplication(), null);
        wxApi.registerApp(AppID);
    }

    public interface WXPayListener {
        void payStatus(boolean statues, BaseResponse order);
    }

    // 转码
    public static String utf8Togb2312(String str) {
        // Decodes URL-style escapes: '+' becomes a space and "%21" becomes char 0x21, so "a+b%21"
        // gives "a b!". A non-hex pair throws IllegalArgumentException.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '+':
                    sb.append(' ');
                    break;
                case '%':
                    try {
                        sb.append((char) Integer.parseInt(
                                str.substring(i + 1, i + 3), 16));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException();
                    }
                    // Skips the two hex digits just consumed.
                    i += 2;
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        String result = sb.toString();
        String res = null;
        try {
            // The decoded text is encoded as GBK and the bytes are read back as UTF-8; if this
            // throws, res stays null and null is returned.
            byte[] inputBytes = result.getBytes("GBK");
            res = new String(inputBytes, "UTF-8");
        } catch (Exception e) {
        }
        return res;
    }

    public void payCharge(ChargeResponse order, final CommonActivity context,WXPayListener ls) {
        this.order = order;
        WXPayRequest request = new WXPayRequest();
        // Amount is sent in hundredths as an int, rounded to the nearest cent: 12.5 becomes 1250
        // and 19.99 becomes 1999.
        request.setAmount((int) Math.round(order.getAmount() * 100.0));
        request.setType("TR");
        request.setName("充值");
        request.setPay_id(order.getId());
        pay(request,context,ls);
    }

    public void payCarOrder(QueryOrderResponse order,final CommonActivity context,WXPayListener ls){
        this.order = order;
        WXPayRequest request= new WXPayRequest();
        // The amount comes from the order's prepay part, not the order itself, with the same
        // rounding as payCharge.
        request.setAmount((int) Math.round(order.getPrePay().getAmount() * 100.0));
        // The name is the string value of the enum matching the order type.
        request.setName(CarPoolType.getEnumByInt(order.getType()).getStrValue());
        request.setType("TP");
        request.setPay_id(order.getPrePay().getId());
        pay(request,context,ls);
    }

    public void payDeblock(DeblockResponse order,final CommonActivity context,WXPayListener ls){
        this.order = order;
        WXPayRequest request = new WXPayRequest();
        request.setAmount((int) Math.round(order.getAmount() * 100.0));
        request.setName("解封");
        request.setType("TU");
        request.setPay_id(order.getId());
        pay(request,context,ls);
    }

    private void pay(WXPayRequest request, final CommonActivity context, WXPayListener ls){
        listener = ls;
        // A null response class means the raw reply arrives and is cast to String below.
        WebServiceManager.getInstance().requestAsyncHttpClient(request, null, new WebServiceManager.HttpClientListener() {
            public void onHttpResponse(Object jsonObject, int statusCode, KError error) {
                if (statusCode == 200 && jsonObject != null) {
                    try {
                        JSONObject json = new JSONObject((String)jsonObject);
                        PayReq request = new PayReq();
                        // Every field except packageValue comes from the server JSON; a missing
                        // key throws JSONException, which is handled below.
                        request.appId = json.getString("appid");
                        request.partnerId = json.getString("partnerid");
                        request.prepayId = json.getString("prepayid");
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr = json.getString("noncestr");
                        request.timeStamp = json.getString("timestamp");
                        request.sign = json.getString("sign");
                        // Registers the app id from the server reply before sending the request.
                        wxApi.registerApp(request.appId);
                        wxApi.sendReq(request);
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(context, "支付错误！", Toast.LENGTH_SHORT).show();
                        // After a successful sendReq no status is reported here; the outcome has
                        // to arrive later through payStatus.
                        payStatus(false);
                    }
                }else
                    payStatus(false);
                // dismissProgressDialog runs on success and on both failure paths alike.
                context.dismissProgressDialog();
            }
        });
    }

    /**
     * Uses the listener stored by the latest pay call and the order stored by the latest pay*
     * method.
     */
    public void payStatus(boolean status){
        listener.payStatus(status,order);
    }


}
