/*
 * Drives the sign-in screen. It reads an account and password, and if the entry looks like a phone
 * number it first looks up the matching server username. It then runs a two-stage login: an HTTP
 * login request followed by an XMPP login. Only when both succeed does it store the user and
 * profile locally, start a profile refresh request, and open HomeActivity while closing the
 * activities behind it. onClick shows the progress dialog and every ending branch inside login
 * dismisses it, so each login call must come after showProgressDialog. The WXLogin path supplies
 * its own credentials to the same login method.
 */
package com.jalvitix.carcar.ui.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.User;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.WXLogin;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.util.StringUtil;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarLoginRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserByPhoneRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.CarLoginResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserByPhoneResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.Response.WXLoginResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class SigninActivity extends CommonActivity implements View.OnClickListener{

    private EditText userNameText;
    private EditText passWordText;
    private Button signinButton;
    private Button backButton;
    private Button findPassButton;
    /**
     * A plain View rather than a Button, compared by reference in onClick just like the buttons.
     */
    private View wxLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_signin);

        signinButton = (Button)findViewById(R.id.login_button);
        signinButton.setOnClickListener(this);

        backButton = (Button)findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        findPassButton = (Button)findViewById(R.id.find_password);
        findPassButton.setOnClickListener(this);

        wxLoginView = findViewById(R.id.wx_login);
        wxLoginView.setOnClickListener(this);

        userNameText = (EditText)findViewById(R.id.user_name_edit_text);
        passWordText = (EditText)findViewById(R.id.password_edit_text);

    }

    /**
     * All results arrive through asynchronous listeners, so this method returns before any of them
     * run. Every failure branch and the final success branch dismiss the progress dialog, so
     * callers must show it first.
     */
    private void login(String tempAccount, final String password)
    {
        // The HTTP request below sends tempAccount unchanged. Only the XMPP login and the stored
        // user record use this lowercased copy.
        final String account = tempAccount.toLowerCase();
        CarLoginRequest request = new CarLoginRequest();
        request.setUser_id(tempAccount);
        request.setPassword(password);

        WebServiceManager.getInstance().requestAsyncHttpClient(request, CarLoginResponse.class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object response, int statusCode, KError error) {

                // Success needs both status 200 and a parsed body. A 200 with a null body falls
                // through to the error or generic-message branches below.
                if (statusCode == 200 && response != null)
                {

                    final CarLoginResponse myResponse = (CarLoginResponse) response;

                    String sessionId = myResponse.getSession_id();
                    // The session id is stored under the key "session_id" before the XMPP step, so
                    // it stays stored even if the XMPP login then fails.
                    SharedPreferencesUtil.writePreferenceStringByKey(sessionId, "session_id", SigninActivity.this);

                    // The XMPP login is a second gate: a successful HTTP response alone does not
                    // complete sign-in or open HomeActivity.
                    IMXMPPManagerImpl.getInstance().login(account, password, new IMXMPPManagerImpl.IMXMPPLoginListener() {
                        @Override
                        public void XMPPDidLoginSuccess() {

                            // The user record is keyed by the server user id from the login
                            // response. It is then marked as the current login and given the
                            // lowercased account and the password.
                            User user = DBManager.getInstance().insertUser(myResponse.getUser().getId());
                            user.setZhuanzhuan_id(account);
                            user.setUser_password(password);
                            user.setCurrent_login(true);
                            Profile profile = user.getProfile();
                            // A user with no stored profile gets one created from its user name,
                            // and the profile is attached before update() saves the record.
                            if (profile == null)
                            {
                                profile = DBManager.getInstance().insertUserProfile(user.getUser_name());
                                user.setProfile(profile);

                            }
                            user.update();
                            // The memory cache receives this user instance only after it has been
                            // saved to the database.
                            MemoryCache.getInstance().updateUser(user);

                            final User pUser = user;

                            // Fetches the user's details by account without waiting. Navigation
                            // below proceeds at once, and a failed response leaves the saved
                            // profile as it was.
                            QueryUserRequest rdata = new QueryUserRequest(user.getZhuanzhuan_id());
                            WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
                                @Override
                                public void onHttpResponse(Object response, int statusCode, KError error) {

                                    if (statusCode == 200 && response != null)
                                    {
                                        QueryUserResponse rsp = (QueryUserResponse) response;

                                        Profile profile = pUser.getProfile();
                                        DBManager.getInstance().updateProfileWithResponse(profile, rsp);
                                    }
                                }
                            });


                            // HomeActivity is started before finishAffinity, so a screen is
                            // already on its way when this activity and the others below it in the
                            // task are finished.
                            Intent intent = new Intent(SigninActivity.this, HomeActivity.class);
                            SigninActivity.this.startActivity(intent);
                            SigninActivity.this.dismissProgressDialog();
                            SigninActivity.this.finishAffinity();
                        }
                        @Override
                        public void XMPPDidLoginFailure() {
                            // An XMPP failure shows a fixed toast; the session id written earlier
                            // stays stored.
                            SigninActivity.this.dismissProgressDialog();

                            Toast.makeText(SigninActivity.this,"账号不存在或密码错误", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                else if (error != null)
                {
                    // A failed HTTP login that carries a KError shows the server's own message.
                    SigninActivity.this.dismissProgressDialog();

                    ToastUtil.show(SigninActivity.this, error.message);
                }
                else
                {
                    // With neither a usable response nor a KError, a fixed server-error toast is
                    // shown.
                    SigninActivity.this.dismissProgressDialog();

                    ToastUtil.show(SigninActivity.this, "服务器错误，请联系客服");
                }
            }
        });
    }

    /**
     * Picks a branch by comparing the clicked view against the stored references, so exactly one
     * branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (signinButton == v)
        {
            // The keyboard is hidden first. getCurrentFocus may be null, and hiddenKeyBoard then
            // does nothing.
            KeyBoardUtil.hiddenKeyBoard(this, this.getCurrentFocus());
            // Only the account field is checked for emptiness; an empty password is still sent to
            // the server.
            if (userNameText.getEditableText().toString().length() > 0)
            {
                // A phone-looking entry is first resolved to a server username. Any other entry
                // goes straight to login, lowercased.
                final boolean isPhone = StringUtil.isPhone(userNameText.getEditableText().toString());

                // The dialog shown here is dismissed only by login's callbacks, so every path
                // below ends in a login call.
                this.showProgressDialog("登陆中...");
                if (isPhone)
                {
                    // The typed text gets the +86 prefix before the lookup; for example, 1234 is
                    // sent as +861234.
                    String fullPhone = "+86" + userNameText.getText().toString();
                    QueryUserByPhoneRequest byPhoneRequest = new QueryUserByPhoneRequest();
                    byPhoneRequest.setPhone(fullPhone);
                    WebServiceManager.getInstance().requestAsyncHttpClient(byPhoneRequest,
                            QueryUserByPhoneResponse.class, new WebServiceManager.HttpClientListener() {
                                @Override
                                public void onHttpResponse(Object response, int statusCode, KError error) {
                                    if (statusCode == 200 && response != null)
                                    {
                                        QueryUserByPhoneResponse byPhoneResponse = (QueryUserByPhoneResponse) response;
                                        // The first matching row's username becomes the login
                                        // account. If there are no rows or the lookup fails, the
                                        // raw typed text is used instead, and login lowercases it
                                        // only for XMPP.
                                        if (byPhoneResponse.getRows().size() > 0)
                                        {
                                            String zhuanzhuanId = byPhoneResponse.getRows().get(0).getUsername();
                                            login(zhuanzhuanId, passWordText.getEditableText().toString());
                                        }
                                        else
                                        {
                                            login(userNameText.getEditableText().toString(), passWordText.getEditableText().toString());
                                        }
                                    }
                                    else
                                    {
                                        login(userNameText.getEditableText().toString(), passWordText.getEditableText().toString());
                                    }

                                }
                            });
                }
                else
                {
                    // Non-phone accounts are lowercased here, so the HTTP request also receives
                    // the lowercased form.
                    login(userNameText.getEditableText().toString().toLowerCase(), passWordText.getEditableText().toString());
                }


            }
            else
            {
                // An empty account shows a toast and makes no request, so no progress dialog is
                // opened.
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            }
        }
        else if (backButton == v)
        {
            this.finish();
        }
        else if (findPassButton == v)
        {
            Intent intent = new Intent();
            intent.setClass(this, RegistSuccessActivity.class);
            // The forgot-password flow reuses RegistSuccessActivity, selected by the
            // FORGET_PASSWORD value in the "type" extra.
            intent.putExtra("type", VerifyPhoneType.FORGET_PASSWORD.getIntVaule());
            this.startActivity(intent);
        }
        else if (wxLoginView == v)
        {
            // WXLogin reports through loginStatus. On success the response is a WXLoginResponse;
            // on failure it is an optional String message.
            WXLogin.getInstance().loginByWeixin(this, new WXLogin.WXLoginListener() {
                @Override
                public void loginStatus(boolean status, Object response) {
                    if (status)
                    {
                        Toast.makeText(SigninActivity.this, "微信验证成功", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SigninActivity.this, "准备登陆", Toast.LENGTH_SHORT).show();
                        WXLoginResponse loginResponse = (WXLoginResponse) response;

                        // The fields are filled with the nickname and password, but login receives
                        // the response's username, so the field contents are for display only.
                        userNameText.setText(loginResponse.getNick_name());
                        passWordText.setText(loginResponse.getPassword());
                        // The dialog is shown before login because login's callbacks dismiss it.
                        SigninActivity.this.showProgressDialog("登陆中...");
                        login(loginResponse.getUsername(), loginResponse.getPassword());

                    }
                    else
                    {
                        // A failure with no message shows nothing.
                        if (response != null)
                        {
                            Toast.makeText(SigninActivity.this, (String)response, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
