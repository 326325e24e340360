/*
 * A lazily created singleton around a WeChat SDK IWXAPI, registered with AppID and used to start
 * WeChat authorization. loginByWeixin checks for a launch intent for the WeChat package. Without
 * one it offers to open the download page; with one it sends a SendAuth request with the user-info
 * scope. The given listener is stored and later called through loginStatus, which whatever
 * receives the authorization reply must call. Only one listener is held at a time.
 */
package com.jalvitix.carcar.ui.car;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jalvitix.carcar.CarApplication;
import com.jalvitix.carcar.util.CommonUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXLogin{

    private static WXLogin instance;
    public static final String AppID = "YOUR_WX_APP_ID";
    public static String WXPackageName = "com.tencent.mm";
    public static String WXDownloadUrl = "http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=www.baidu.com&lang=zh_CN&check=false&t=w_down";

    private final IWXAPI wxApi;

    public interface WXLoginListener {
        void loginStatus(boolean statues,Object obj);
    }
    private WXLoginListener loginListener;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WXLogin getInstance() {
        if (instance == null) {
            instance = new WXLogin();
        }
        return instance;
    }

    private WXLogin() {
        // Built on the application context, so the API object does not depend on any single
        // activity.
        wxApi = WXAPIFactory.createWXAPI(CarApplication.getApplication(), null);
        wxApi.registerApp(AppID);
    }

    public void loginByWeixin(final Context context,WXLoginListener ls) {
        // A null launch intent is taken to mean the app is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WXPackageName);
        if (intent == null){
            CommonUtil.showAlertDialog("提示:", "检测到您未安装微信，是否前去安装？","确定", "取消", context, new CommonUtil.AlertButtonClickListener() {
                @Override
                public void positiveClicked() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(WXDownloadUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }

                @Override
                public void negativeClicked() {

                }
            });
        }else{
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value is sent with the request and comes back with the reply.
            req.state = "wechat_sdk_demo_test";
            login(req,context,ls);
        }
    }

    private void login(SendAuth.Req req, Context context,WXLoginListener ls) {
        // Replaces any earlier listener, so a second login started before a reply sends the status
        // to the newer listener.
        loginListener = ls;
        wxApi.registerApp(AppID);
        wxApi.sendReq(req);
    }

    /**
     * Called by the reply handler; with no listener stored it only shows a toast.
     */
    public void loginStatus(boolean status, Object obj){
        if (loginListener != null)
            loginListener.loginStatus(status,obj);
        else
            Toast.makeText(CarApplication.getApplication(),"loginListener is null",Toast.LENGTH_SHORT).show();
    }

}
