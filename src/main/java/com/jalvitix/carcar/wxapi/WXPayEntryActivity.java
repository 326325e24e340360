/*
 * Receives WeChat's payment result intents and shows the pay_result layout while handling them. It
 * reports success or failure to the WXPay singleton, then closes itself.
 */
package com.jalvitix.carcar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.WXPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity by name with the result of a payment sent by WXPay, and the
 * result goes back to WXPay's listener.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, WXPay.AppID);
		// Hands the launching intent to the API, which calls back onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A result that arrives while the activity is still alive comes through here; setIntent
		// keeps getIntent current.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as paid; a cancel or any other error code reports false.
		WXPay.getInstances().payStatus(resp.errCode == BaseResp.ErrCode.ERR_OK);
		finish();
	}
}
