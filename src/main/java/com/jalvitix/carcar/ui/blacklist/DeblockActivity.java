/*
 * Shows a phone field and a fee row, and the fee row opens a list of fee kinds. Paying first
 * checks the phone number. It then sends a DeblockRequest with the chosen kind's integer amount
 * and passes the reply to WXPay. The progress dialog is closed by WXPay on success, or here when
 * the request fails. A successful payment closes the screen.
 */
package com.jalvitix.carcar.ui.blacklist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.WXPay;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.util.ValidateUtil;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.DeblockRequest;
import com.jalvitix.carcar.webservice.Response.DeblockResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.DeblockMoney;

/**
 * The unblock fee: the user gives the blocked phone number and the kind of car, the server makes
 * the fee order, and it is paid through WeChat.
 */
public class DeblockActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Kept parallel with MONEY_NAMES: index i of one matches index i of the other, so both must
	 * have the same length and order.
	 */
	private static final DeblockMoney[] MONEYS = { DeblockMoney.TAXI_MONEY, DeblockMoney.ETAXI_MONEY };
	private static final String[] MONEY_NAMES = { "出租车", "网约车" };

	private EditText phoneNumber;
	private TextView moneyText;
	private View moneyRow;
	private View payButton;
	/**
	 * Index into both arrays; the picker's row number is written here directly.
	 */
	private int moneyIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deblocking);
		initTitleBar();
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		moneyText = (TextView) findViewById(R.id.deblock_money_tv);
		moneyRow = findViewById(R.id.delbock_money);
		moneyRow.setOnClickListener(this);
		payButton = findViewById(R.id.pay_btn);
		payButton.setOnClickListener(this);
		// Shows the first kind before any choice is made.
		showMoney();
	}

	private String moneyLabel(int index) {
		// Combines the name with the fee's string value, e.g. the taxi name followed by
		// DeblockMoney.TAXI_MONEY's text.
		return MONEY_NAMES[index] + " " + MONEYS[index].getStrValue();
	}

	private void showMoney() {
		moneyText.setText(moneyLabel(moneyIndex));
	}

	@Override
	public void onClick(View v) {
		if (v == moneyRow) {
			// Built from the same arrays in the same order, so the dialog's which equals the array
			// index.
			String[] items = new String[MONEYS.length];
			for (int i = 0; i < MONEYS.length; i++) {
				items[i] = moneyLabel(i);
			}
			new AlertDialog.Builder(this).setTitle("选择解封类型")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							moneyIndex = which;
							showMoney();
						}
					}).show();
		} else if (v == payButton) {
			pay();
		}
	}

	private void pay() {
		// Trimmed, so spaces around the number do not fail the check.
		String phone = phoneNumber.getText().toString().trim();
		if (!ValidateUtil.checkMobileNumber(phone)) {
			// Returns before the progress dialog, so nothing needs closing.
			ToastUtil.show(this, "请输入正确的手机号");
			return;
		}
		showProgressDialog("正在提交...");
		DeblockRequest request = new DeblockRequest(MemoryCache.getInstance().getUserName());
		request.setPhone(phone);
		// The integer value goes to the server, while the label shows the string value of the same
		// entry.
		request.setAmount(MONEYS[moneyIndex].getIntValue());
		WebServiceManager.getInstance().requestAsyncHttpClient(request, DeblockResponse.class,
				new WebServiceManager.HttpClientListener() {
					@Override
					public void onHttpResponse(Object response, int statusCode, KError error) {
						if (statusCode == 200 && response != null) {
							// WXPay closes the progress dialog once WeChat has the order.
							WXPay.getInstances().payDeblock((DeblockResponse) response, DeblockActivity.this,
									new WXPay.WXPayListener() {
										@Override
										public void payStatus(boolean status, BaseResponse order) {
											if (status) {
												// Success closes the screen; failure only toasts, so
												// the user can pay again.
												ToastUtil.show(DeblockActivity.this, "支付成功，我们将尽快为您解封");
												finish();
											} else {
												ToastUtil.show(DeblockActivity.this, "支付失败");
											}
										}
									});
						} else {
							// A failed request only closes the dialog; no toast is shown.
							dismissProgressDialog();
						}
					}
				});
	}
}
