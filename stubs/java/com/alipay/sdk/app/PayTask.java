// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): plays the Alipay checkout on this
// machine (no checkout is shown). pay() answers at once with
// "resultStatus={6001};memo={...};result={}": unpaid, as when the user leaves the checkout, unless
// a test has called PayTask.setResultStatusForTest("9000") (paid; result then holds the order and
// success="true"). An empty order is refused with 4000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String resultStatus = "6001";

    /**
     * The activity is ignored; the real PayTask opens its checkout from it.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus later payments answer with ("9000" = paid). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * isShowPayLoading is ignored; the real one shows a loading indicator.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = orderInfo == null || orderInfo.trim().length() == 0 ? "4000" : resultStatus;
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={" + result + "}";
    }

    private static String memo(String status) {
        if ("9000".equals(status)) {
            return "支付成功";
        } else if ("8000".equals(status)) {
            return "支付结果确认中";
        } else if ("6001".equals(status)) {
            return "用户中途取消";
        } else if ("4000".equals(status)) {
            return "订单支付失败";
        }
        return "支付未完成";
    }
}
