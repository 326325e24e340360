/*
 * Base activity for a single car order's detail screen, handling cancellation and prepayment. The
 * order and view fields are not assigned here and must be set before refreshPayStatus runs or any
 * view is clicked. refreshPayStatus sets the action label and the pay controls from the order's
 * state. A tap on the action view reaches onClick and then cancelOrder. A tap on the pay view or
 * the title's right item reaches payOrder. A successful cancel or payment changes the in-memory
 * order and sets an activity result holding the order and an op_type: 1 for a cancel, 2 for a
 * payment.
 */
package com.jalvitix.carcar.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.OrderPayStatus;
import com.jalvitix.carcar.ui.car.constans.OrderStatus;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarOrderCancelRequest;
import com.jalvitix.carcar.webservice.Request.PayUseBalanceRequest;
import com.jalvitix.carcar.webservice.Request.QuitCarPoolRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.CarPassenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity registers itself as the click listener on orderAction, so onClick below is where
 * taps on that view arrive.
 */
public class CarOrderBaseActivity extends CommonActivity implements View.OnClickListener {

    protected View.OnClickListener orderJoinAction;
    /**
     * The order this screen acts on. It is read by every action and changed in place when a cancel
     * or payment succeeds.
     */
    protected QueryOrderResponse order;
    /**
     * The view that acts as the cancel or contact-service button. Its label is held separately in
     * orderActionTextView.
     */
    protected View orderAction;
    protected TextView orderActionTextView;
    protected View payView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The first block chooses the action label in priority order: cancellable, then not yet
     * expired (cancel only through customer service), then expired. The second block shows the pay
     * controls when the order is payable. When the order is not payable and not expired, the pay
     * views are left as they were.
     */
    public void refreshPayStatus() {
        if (order.canCancel()) {
            orderActionTextView.setText("取消订单");
            orderAction.setVisibility(View.VISIBLE);
            // With this as the listener, taps go to onClick and then cancelOrder, which shows the
            // right dialog for the order's state.
            orderAction.setOnClickListener(this);
        }
        else if (!order.isOutOfDate()) {
            orderActionTextView.setText("联系客服取消订单");
            orderAction.setVisibility(View.VISIBLE);
            orderAction.setOnClickListener(this);
        }
        else {
            // No click listener is set in the expired branch.
            orderActionTextView.setText("订单已过期");
            orderAction.setVisibility(View.VISIBLE);
        }

        if (order.canPay()) {
            // The right title item and payView both end in rightBtnClick, so there is a single
            // path into payOrder.
            setRightItemString("支付");
            payView.setVisibility(View.VISIBLE);
            payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightBtnClick();
                }
            });
        }
        else {
            if (order.isOutOfDate()) {
                orderActionTextView.setText("已过期");
                orderAction.setVisibility(View.VISIBLE);
                // In the expired, unpayable case the right item text is set to null and payView is
                // hidden together.
                setRightItemString(null);
                payView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancellable or expired orders get a confirmation dialog. All other orders only get an offer
     * to phone the service number. The dialog text depends on whether the user is a paying carpool
     * passenger, but the request sent on confirm depends only on the order type.
     */
    public void cancelOrder() {
        if (order.canCancel() || order.isOutOfDate()) {

            String message = null;
            String sureButton = null;
            String atitle = null;
            // The carpool refund notice is skipped for free passengers. For example, a free
            // passenger on an ORDER_SHARE order sees the plain cancel text, yet confirming still
            // sends QuitCarPoolRequest.
            if (!order.isFreePassenger() && ((order.getType() == CarPoolType.ORDER_SHARE.getIntVaule()) || (order.getType() == CarPoolType.ORDER_SHARE_PLANE_TO.getIntVaule()))) {  //拼车订单
                message = "拼车时，如只有您一位乘客，退单时预付款将全额退回。如有多位乘客，则预付款根据当前政策需扣除一定费用";
                sureButton = "确定退单";
                atitle = "拼车退单须知";
            } else {
                message = "确定取消订单吗？";
                sureButton = "确定";
                atitle = "取消订单";
            }

            // A null negative listener means 取消 only closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(
                    message)
                    .setNegativeButton("取消", null)
                    .setPositiveButton(sureButton,

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if ((order.getType() == CarPoolType.ORDER_SHARE.getIntVaule()) || (order.getType() == CarPoolType.ORDER_SHARE_PLANE_TO.getIntVaule())) {
                                        showProgressDialog("正在退出拼车...");
                                        // Leaving a carpool needs the order id plus the current
                                        // user name from MemoryCache.
                                        QuitCarPoolRequest request = new QuitCarPoolRequest(order.getId(), MemoryCache.getInstance().getUserName());
                                        WebServiceManager.getInstance().requestAsyncHttpClient(request,
                                                BaseResponse.class,
                                                new WebServiceManager.HttpClientListener() {
                                                    public void onHttpResponse(
                                                            Object result,
                                                            int resultCode, KError error) {
                                                        // Only resultCode 200 counts as success. The order
                                                        // is marked cancelled locally and handed back to the
                                                        // caller with op_type 1, and then the screen closes.
                                                        if (resultCode == 200) {
                                                            dismissProgressDialog();
                                                            Toast.makeText(CarOrderBaseActivity.this, "退出拼车成功！", Toast.LENGTH_SHORT).show();

                                                            order.setStatus(OrderStatus.ORDER_HAS_CANCEL.getIntVaule());
                                                            Intent intent = new Intent();
                                                            intent.putExtra("order", order);
                                                            intent.putExtra("op_type", 1);
                                                            setResult(RESULT_OK, intent);
                                                            finish();

                                                        } else {
                                                            dismissProgressDialog();
                                                            // A failure with no KError shows no toast. The
                                                            // progress dialog is still closed just above.
                                                            if (error != null) {
                                                                Toast.makeText(CarOrderBaseActivity.this, error.message, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                    }
                                                });
                                    } else {
                                        showProgressDialog("正在取消订单...");

                                        // A plain cancel sends only the order id.
                                        CarOrderCancelRequest request = new CarOrderCancelRequest(order.getId());
                                        WebServiceManager.getInstance().requestAsyncHttpClient(request,
                                                BaseResponse.class,
                                                new WebServiceManager.HttpClientListener() {
                                                    public void onHttpResponse(
                                                            Object result,
                                                            int resultCode, KError error) {
                                                        if (resultCode == 200) {
                                                            Toast.makeText(CarOrderBaseActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();

                                                            order.setStatus(OrderStatus.ORDER_HAS_CANCEL.getIntVaule());
                                                            Intent intent = new Intent();
                                                            intent.putExtra("order", order);
                                                            intent.putExtra("op_type", 1);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        } else {
                                                            if (error != null) {
                                                                Toast.makeText(CarOrderBaseActivity.this, error.message, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                        // Here the progress dialog is closed once, after
                                                        // both outcomes, rather than inside each branch.
                                                        dismissProgressDialog();
                                                    }
                                                });
                                    }
                                }
                            }).setTitle(atitle).create();
            alertDialog.show();
        } else {
            // This is the phone-only path for orders that are neither cancellable nor expired.
            // Confirming dials R.string.dial_number through CommonUtil.telCall.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(
                    R.string.customer_service_dial)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定",

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    CommonUtil.telCall(CarOrderBaseActivity.this, getResources().getString(R.string.dial_number));
                                }
                            }).create();
            alertDialog.show();
        }
    }

    /**
     * Overrides the base activity's right title button so that it pays the current order.
     */
    @Override
    public void rightBtnClick() {
        payOrder(order);
    }

    /**
     * Payment requires a bound phone number. The dialog's item index then picks the channel: 0 is
     * Alipay, 1 is WeChat and 2 is balance. Index 2 exists only when the balance check below adds
     * that item.
     */
    public void payOrder(final QueryOrderResponse carOrder) {
        String myPhone = MemoryCache.getInstance().getUser().getProfile().getPhone();
        // A null or empty phone is treated as not bound, and payment stops at the binding prompt.
        if (myPhone == null || myPhone.equals(""))
        {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("为了更好的为您服务，需要您先绑定手机号才能进行支付")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The binding screen gets the account, password and the
                            // BEFORE_PAY_ORDER type. It is started without waiting for a result,
                            // so the user has to start payment again after binding.
                            Intent intent = new Intent();
                            intent.setClass(CarOrderBaseActivity.this, RegistSuccessActivity.class);
                            intent.putExtra("account", MemoryCache.getInstance().getUserName());
                            intent.putExtra("password", MemoryCache.getInstance().getUser().getUser_password());
                            intent.putExtra("type", VerifyPhoneType.BEFORE_PAY_ORDER.getIntVaule());
                            CarOrderBaseActivity.this.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
            dialog.show();
        } else {
            List<CharSequence> ditems = new ArrayList<CharSequence>();
            // Balance payment is offered when the balance covers the prepay amount. With amount
            // 30.0 and balance 29.9, only the first two items appear.
            if (carOrder.getPrePay().getAmount() <= MemoryCache.getInstance().getCash().getBalance()) {
                String[] items = {"支付宝支付", "微信支付", "余额支付"};
                ditems.addAll(Arrays.asList(items));
            } else {
                String[] items = {"支付宝支付", "微信支付"};
                ditems.addAll(Arrays.asList(items));
            }

            // The empty array only gives toArray its type, so the items come back as a String[]
            // for setItems.
            String[] it = {};

            // The title shows the order field's prepay amount to one decimal place: an amount of
            // 30 gives 需支付30.0元.
            String message = String.format("需支付%.1f元", order.getPrePay().getAmount());

            new AlertDialog.Builder(this).setItems(
                    ditems.toArray(it),

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == 0) {
                                Alipay.getInstances().payOrder(carOrder, CarOrderBaseActivity.this, new Alipay.PayListener() {
                                    @Override
                                    public void payDidComplete(Object order,
                                                               PayResult result) {
                                        String resultStatus = result.getResultStatus();

                                        // resultStatus 为“9000”代表支付成功
                                        if (TextUtils.equals(resultStatus,
                                                "9000")) {
                                            // The callback's order is cast back, and the user's own
                                            // passenger's prepay is set to status 1.
                                            // refreshPayStatus then reads this activity's order
                                            // field.
                                            QueryOrderResponse rsp = (QueryOrderResponse) order;
                                            rsp.selfPassenger()
                                                    .get_prepay().setStatus(OrderPayStatus.ORDER_PAYED.getIntValue());
                                            Toast.makeText(
                                                    CarOrderBaseActivity.this,
                                                    "支付成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            refreshPayStatus();

                                            // The result carries op_type 2 for a payment. Unlike a
                                            // cancel, the screen stays open so the refreshed
                                            // controls are visible.
                                            Intent intent = new Intent();
                                            intent.putExtra("op_type", 2);
                                            intent.putExtra("order", CarOrderBaseActivity.this.order);
                                            setResult(RESULT_OK, intent);
                                        } else if (TextUtils.equals(resultStatus,
                                                "8000")) {
                                            // “8000”代表支付结果还在等待确认
                                            Toast.makeText(
                                                    CarOrderBaseActivity.this,
                                                    "支付结果确认中", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            // 其他状态视为支付失败
                                            Toast.makeText(
                                                    CarOrderBaseActivity.this,
                                                    "支付失败", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });
                            } else if (which == 1) {//微信支付
                                // The progress dialog is closed in the callback whether or not the
                                // payment succeeded.
                                showProgressDialog("正在加载...");
                                // The WeChat path passes the activity's order field, and the
                                // callback's response is cast back to QueryOrderResponse before
                                // the user's passenger prepay is marked paid.
                                WXPay.getInstances().payCarOrder(order, CarOrderBaseActivity.this, new WXPay.WXPayListener() {
                                    @Override
                                    public void payStatus(boolean status,
                                                          BaseResponse order) {
                                        if (status) {
                                            QueryOrderResponse cOrder = (QueryOrderResponse) order;
                                            cOrder.selfPassenger().get_prepay().setStatus(OrderPayStatus.ORDER_PAYED.getIntValue());
                                            refreshPayStatus();
                                            Toast.makeText(CarOrderBaseActivity.this, "支付成功",
                                                    Toast.LENGTH_SHORT).show();

                                            Intent intent = new Intent();
                                            // This branch puts the callback's response object in
                                            // the result, where the other channels put the order
                                            // field.
                                            intent.putExtra("order", order);
                                            intent.putExtra("op_type", 2);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Toast.makeText(CarOrderBaseActivity.this, "支付失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        dismissProgressDialog();
                                    }
                                });

                            } else if (which == 2) {
                                showProgressDialog("正在支付...");

                                PayUseBalanceRequest request =
                                        new PayUseBalanceRequest(MemoryCache.getInstance().getUserName());
                                request.setType(0);
                                // The prepay id tells the server which prepayment the balance
                                // should settle.
                                request.setPrepay_id(carOrder.getPrePay().getId());
                                WebServiceManager.getInstance().requestAsyncHttpClient(request,
                                        BaseResponse.class,
                                        new WebServiceManager.HttpClientListener() {

                                            @Override
                                            public void onHttpResponse(Object result, int resultCode, KError error) {
                                                // Codes other than 200 show the server's message,
                                                // or 支付失败 when none came back.
                                                if (resultCode == 200) {
                                                    // The balance path sets the status on
                                                    // carOrder.getPrePay() directly, not through
                                                    // selfPassenger() as the other two channels do.
                                                    carOrder.getPrePay().setStatus(OrderPayStatus.ORDER_PAYED.getIntValue());
                                                    refreshPayStatus();
                                                    Toast.makeText(
                                                            CarOrderBaseActivity.this,
                                                            "支付成功", Toast.LENGTH_SHORT)
                                                            .show();

                                                    // The cached balance is lowered locally rather than
                                                    // fetched again. A balance of 50.0 and an amount of
                                                    // 30.0 leave 20.0 in MemoryCache.
                                                    double cash = MemoryCache.getInstance().getCash().getBalance();
                                                    MemoryCache.getInstance().getCash().setBalance(cash - carOrder.getPrePay().getAmount());
                                                    Intent intent = new Intent();
                                                    intent.putExtra("op_type", 2);
                                                    intent.putExtra("order", CarOrderBaseActivity.this.order);
                                                    setResult(RESULT_OK, intent);
                                                } else {
                                                    Toast.makeText(CarOrderBaseActivity.this, error != null ? error.message : "支付失败",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                                dismissProgressDialog();
                                            }
                                        });

                            }
                        }
                    }).setTitle(message)
                    .show();
        }
    }

    /**
     * Only the orderAction view is handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == orderAction) {
            cancelOrder();
        }
    }
}
