/*
 * Takes a recharge amount, checks it and the account's bound phone, then places a server order and
 * runs a third-party payment. The button handler parses the amount and rejects anything under
 * 0.01. Users without a phone are sent to the phone-binding screen; the rest pick Alipay or WeChat
 * Pay. The chosen index decides which payment wrapper gets the charge response the server returns.
 * On a successful payment the amount is added to the balance held in MemoryCache and the screen
 * closes. Each callback branch dismisses the progress dialog shown before the request.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.Alipay;
import com.jalvitix.carcar.ui.car.PayResult;
import com.jalvitix.carcar.ui.car.WXPay;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.RechargeRequest;
import com.jalvitix.carcar.webservice.Response.ChargeResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

/**
 * 充值界面
 */
public class IMRechargeDetailActivity extends CommonActivity {
    private TextView editText;
    private Button nextButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imrecharge_detail);
        initTitleBar();

        editText = (EditText) findViewById(R.id.edit_text);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hiddenKeyBoard(IMRechargeDetailActivity.this, v);
                // Empty input shows the same invalid-amount toast as text that fails to parse.
                final String string = editText.getEditableText().toString();
                if (string.length() > 0) {

                    try {
                        // parseDouble accepts forms such as "12", "12.5" or "1e2"; anything else
                        // throws NumberFormatException, which is caught at the end of this block.
                        final double amount = Double.parseDouble(string);
                        // Zero and negative amounts land here too; e.g. "0.005" is rejected while
                        // "0.01" passes.
                        if (amount < 0.01) {
                            Toast.makeText(IMRechargeDetailActivity.this, "输入金额最小为0.01元", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            //订单验证手机号 充值验证手机号

                            String myPhone = MemoryCache.getInstance().getUser().getProfile().getPhone();
                            if (myPhone != null && !myPhone.equals("")) {

                                AlertDialog.Builder alert = new AlertDialog.Builder(IMRechargeDetailActivity.this);
                                alert.setTitle("选择支付方式");
                                // Item order matters: which is 0 for Alipay and 1 for WeChat Pay,
                                // and the response callback matches on those values.
                                String[] items = { "支付宝支付", "微信支付" };
                                alert.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Copied to a final local so the nested HTTP and payment
                                        // callbacks can read the chosen method.
                                        final int index = which;

                                        showProgressDialog("正在处理...");

                                        // The parsed double is sent as the amount. The server's
                                        // ChargeResponse is what both payment wrappers consume.
                                        RechargeRequest request = new RechargeRequest(amount, MemoryCache.getInstance().getUserName());
                                        WebServiceManager.getInstance().requestAsyncHttpClient(request, ChargeResponse.class, new WebServiceManager.HttpClientListener() {
                                            @Override
                                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                                if (statusCode == 200) {

                                                    if (index == 0) {

                                                        Alipay.getInstances().payCharge((ChargeResponse) response, IMRechargeDetailActivity.this, new Alipay.PayListener() {
                                                            @Override
                                                            public void payDidComplete(Object order, PayResult payResult) {

                                                                String resultStatus = payResult.getResultStatus();

                                                                // Only this status adds to the balance and closes
                                                                // the screen. "8000" shows a pending-confirmation
                                                                // toast and any other status a failure toast; both
                                                                // leave the screen open.
                                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                                    // Only the in-memory balance changes here.
                                                                    // IMShowChargeActivity reads it again in onResume,
                                                                    // so the new total appears when the user returns.
                                                                    MemoryCache.getInstance().getCash().setBalance(MemoryCache.getInstance().getCash().getBalance()+amount);
                                                                    Toast.makeText(IMRechargeDetailActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                                                                    try {
                                                                        IMRechargeDetailActivity.this.finish();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    dismissProgressDialog();

                                                                } else {
                                                                    if (TextUtils.equals(resultStatus, "8000")) {
                                                                        Toast.makeText(IMRechargeDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                                                        dismissProgressDialog();
                                                                    } else {
                                                                        Toast.makeText(IMRechargeDetailActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                                                                        dismissProgressDialog();
                                                                    }

                                                                }
                                                            }
                                                        });

                                                    } else if (index == 1) {
                                                        // A second progress call before the WeChat flow; the
                                                        // single dismiss in payStatus runs once the wrapper
                                                        // reports back.
                                                        showProgressDialog("正在加载...");
                                                        WXPay.getInstances().payCharge((ChargeResponse) response, IMRechargeDetailActivity.this, new WXPay.WXPayListener() {
                                                            @Override
                                                            public void payStatus(boolean status, BaseResponse order) {
                                                                // A true status adds the amount and closes the
                                                                // screen the same way the Alipay success path does,
                                                                // but without a success toast.
                                                                if (status) {
                                                                    MemoryCache.getInstance().getCash().setBalance(MemoryCache.getInstance().getCash().getBalance()+amount);
                                                                    IMRechargeDetailActivity.this.finish();
                                                                } else {
                                                                    //显示错误
                                                                    Toast.makeText(IMRechargeDetailActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                                                                }
                                                                dismissProgressDialog();
                                                            }
                                                        });
                                                    }

                                                } else {
                                                    // Falls back to a fixed message when the server gave
                                                    // no error object or no error text.
                                                    if (error != null && error.message != null) {
                                                        ToastUtil.show(IMRechargeDetailActivity.this, error.message);
                                                    } else {
                                                        ToastUtil.show(IMRechargeDetailActivity.this, "服务器出错，请联系客服");
                                                    }
                                                    dismissProgressDialog();
                                                }
                                            }
                                        });


                                    }
                                });
                                alert.show();


                            } else {
                                // Users without a bound phone must bind one before any payment, so
                                // this dialog offers that route instead of the method picker.
                                AlertDialog dialog = new AlertDialog.Builder(IMRechargeDetailActivity.this)
                                        .setMessage("为了更好的为您服务，需要您先绑定手机号才能进行支付")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.setClass(IMRechargeDetailActivity.this, RegistSuccessActivity.class);
                                                // RegistSuccessActivity receives the account, the
                                                // stored password and the BEFORE_PAY_ORDER type
                                                // value.
                                                intent.putExtra("account", MemoryCache.getInstance().getUserName()); // 加参数
                                                intent.putExtra("password", MemoryCache.getInstance().getUser().getUser_password());
                                                intent.putExtra("type", VerifyPhoneType.BEFORE_PAY_ORDER.getIntVaule());
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false)
                                        .create();
                                dialog.show();
                            }


                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(IMRechargeDetailActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IMRechargeDetailActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }
}
