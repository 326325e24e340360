/*
 * Activity that receives WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent
 * to IWXAPI.handleIntent, which calls onReq or onResp. On a successful auth response the returned
 * code is sent to the web service. Every outcome is reported through
 * WXLogin.getInstance().loginStatus, and the activity finishes on every path.
 */
package com.jalvitix.carcar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.WXLogin;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.WXLoginRequest;
import com.jalvitix.carcar.webservice.Response.WXLoginResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "com.jalvitix.carcar.wxapi.WXLoginEntryActivity";

	private IWXAPI api;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_login);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, WXLogin.AppID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent when the running activity is reused,
		// before handing that intent to the SDK again.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Bundle bundle = new Bundle();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast assumes the response belongs to a SendAuth request; only its code is
			// forwarded, inside a WXLoginRequest.
			String code = ((SendAuth.Resp) resp).code;
			System.out.println("code is " + code);
			WXLoginRequest wxlog = new WXLoginRequest();
			wxlog.setCode(code);
			sendHttp(wxlog);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			System.out.println("user canceled auth");
			WXLogin.getInstance().loginStatus(false, "用户取消微信登陆");
			finish();
			break;

		default:
			WXLogin.getInstance().loginStatus(false, "微信登陆失败");
			finish();
			break;
		}

	}

	/**
	 * 发送微信登录WebService请求
	 */
	private void sendHttp(WXLoginRequest message) {

		WebServiceManager.getInstance().requestAsyncHttpClient(message, WXLoginResponse.class,
				new WebServiceManager.HttpClientListener() {

					@Override
					public void onHttpResponse(Object response, int statusCode, KError error) {

						// Success needs both HTTP 200 and a parsed body; for example, a 200 with a
						// null response still reports "service error!".
						if (statusCode == 200 && response != null) {

							WXLoginResponse resultResponse = (WXLoginResponse) response;
							WXLogin.getInstance().loginStatus(true,resultResponse);
						} else {
							WXLogin.getInstance().loginStatus(false, "service error!");

						}
					}
				});
		// Runs right after the request is handed over, without waiting for onHttpResponse; only
		// the listener delivers the result to WXLogin.
		finish();
	}
}
