/*
 * Verifies a phone number by SMS code and then does one of several things with it, chosen by a
 * type read from the launching intent: after sign-up it registers the account, binds the phone and
 * logs in; for a lost password it finds the account by phone and opens the password-reset screen;
 * otherwise it saves the phone on the current account's profile. The SMS library reports results
 * through an event callback. That callback only forwards message codes to a Handler, and the
 * Handler's callback starts the matching web requests. Registration runs as a chain of
 * asynchronous callbacks: web sign-up, an optional avatar upload, chat-server account creation,
 * phone binding, web login, chat login, local database save, and finally the home screen.
 */
package com.jalvitix.carcar.ui.usermanage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.User;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.model.CarcarErrorType;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.im.model.ForgetPassType;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.util.ValidateUtil;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarLoginRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserByPhoneRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Request.RegistRequest;
import com.jalvitix.carcar.webservice.Request.UserProfileUpdateRequest;
import com.jalvitix.carcar.webservice.Request.UserUploadImageRequest;
import com.jalvitix.carcar.webservice.Response.CarLoginResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserByPhoneResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册成功处理界面，根据传入参数，可以对手机验证等具体操作进行处理
 */
@SuppressLint("ResourceAsColor")
public class RegistSuccessActivity extends CommonActivity implements
        View.OnClickListener {

    /**
     * Confirm button; a click submits the typed phone and code for SMS verification.
     */
    private Button bindPhoneBtn;

    /**
     * Decides both the screen's labels in onCreate and which branch runs after a correct code.
     */
    private VerifyPhoneType type;
    /**
     * Sign-up payload taken from the intent; it is only read in the AFTER_REGISTE case, and regist
     * depends on it being set.
     */
    private RegistRequest requestData;
    /**
     * Account name from the intent; used for profile phone updates and as the owner of the
     * uploaded avatar.
     */
    private String account;
    /**
     * Password from the intent; reused for chat-server registration and for both logins after
     * sign-up.
     */
    private String password;
    /**
     * SMS library callback built in onCreate; it is registered only between onResume and onPause,
     * so results arriving while paused are not handled here.
     */
    private EventHandler handler;
    //获取验证码按钮
    private Button getVerifyCode;
    //时间
    private TimeCount time;
    //电话号码
    private EditText phoneNumber;
    /**
     * Progress dialog shown while an SMS request is pending; it may be null when the dialog
     * resources cannot be found, so every use checks for null first.
     */
    private Dialog pd;
    //验证码
    private EditText verifyCode;

    /**
     * Message codes sent from the SMS callback to mHandler, so that toasts, timers and web
     * requests start from the handler rather than from the library's callback.
     */
    private static final int ERROR_VERIFY_CODE = 1;
    private static final int RIGHT_VERIFY_CODE = 2;
    private static final int AFTER_SEND_VERIFY_CODE = 3;

    /**
     * Avatar picked on another screen and kept in a static field so it outlives activity
     * instances; regist uploads it only when it is non-null, and this class never resets it.
     */
    private static Bitmap currentSelectBitmap;

    /**
     * Must be called before regist runs for the avatar to be uploaded along with the sign-up.
     */
    public static void setHeadImage(Bitmap bitmap){
        currentSelectBitmap = bitmap;
    }

    /**
     * Created when the activity instance is built, so messages are handled on that thread's looper
     * and UI calls here are allowed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_VERIFY_CODE:
                    Toast.makeText(RegistSuccessActivity.this, "验证码不正确，请重新输入",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RIGHT_VERIFY_CODE:
                    // The country code is fixed, so a typed 13812345678 becomes +8613812345678;
                    // this full form is what the server queries and stores.
                    final String fullPhone = "+86" + phoneNumber.getText().toString();
                    // Lost password: look up which account owns this phone, then open the reset
                    // screen with that username. When no row comes back the user only gets a
                    // toast, and a non-200 reply is ignored silently.
                    if (type == VerifyPhoneType.FORGET_PASSWORD) {
                        QueryUserByPhoneRequest request = new QueryUserByPhoneRequest();
                        request.setPhone(fullPhone);
                        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryUserByPhoneResponse.class, new WebServiceManager.HttpClientListener() {
                            @Override
                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                if (statusCode == 200 && response != null) {
                                    QueryUserByPhoneResponse rsp = (QueryUserByPhoneResponse) response;
                                    // Only the first matching row is used; any other accounts on
                                    // the same phone are ignored.
                                    if (rsp.getRows().size() > 0) {
                                        String userName = rsp.getRows().get(0).getUsername();
                                        Intent intent = new Intent(RegistSuccessActivity.this, ForgotPassWordActivity.class);
                                        intent.putExtra("type", ForgetPassType.FORGET.getIntVaule());
                                        intent.putExtra("account", userName);
                                        startActivity(intent);
                                    } else {
                                        ToastUtil.show(RegistSuccessActivity.this, "查找用户失败");
                                    }
                                }
                            }
                        });
                    } else if (type == VerifyPhoneType.AFTER_REGISTE) {
                        Toast.makeText(RegistSuccessActivity.this, "验证成功",
                                Toast.LENGTH_SHORT).show();

                        showProgressDialog("正在检测电话是否被绑定...");
                        QueryUserByPhoneRequest request = new QueryUserByPhoneRequest();
                        request.setPhone(fullPhone);
                        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryUserByPhoneResponse.class, new WebServiceManager.HttpClientListener() {
                            @Override
                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                if (statusCode == 200 && response != null) {
                                    // The progress dialog is closed in both branches so it cannot
                                    // stay on screen whatever the reply.
                                    dismissProgressDialog();
                                    QueryUserByPhoneResponse rsp = (QueryUserByPhoneResponse) response;
                                    if (rsp.getRows().size() > 0) {
                                        final String zhuanzhuanId = rsp.getRows().get(0).getUsername();
                                        CommonUtil.showAlertDialog("提示",
                                                "该手机已绑定其他账号，继续绑定将会解绑账号：" + zhuanzhuanId, "确定", "取消",
                                                RegistSuccessActivity.this, new CommonUtil.AlertButtonClickListener() {
                                                    @Override
                                                    public void positiveClicked() {
                                                        regist(fullPhone);
                                                    }

                                                    @Override
                                                    public void negativeClicked() {

                                                    }
                                                });
                                    } else {
                                        regist(fullPhone);
                                    }

                                } else {
                                    dismissProgressDialog();
                                    Toast.makeText(RegistSuccessActivity.this, "获取用户信息失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        UserProfileUpdateRequest request = new UserProfileUpdateRequest(account);
                        request.setPhone(fullPhone);
                        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
                            @Override
                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                if (statusCode == 200 && response != null) {
                                    Toast.makeText(RegistSuccessActivity.this, "验证成功",
                                            Toast.LENGTH_SHORT).show();
                                    if (type == VerifyPhoneType.BEFORE_PAY_ORDER || type == VerifyPhoneType.CHANGE_PHONE) {
                                        // Memory cache and database are both updated so that the
                                        // logged-in user and the stored copy agree without a
                                        // reload.
                                        MemoryCache.getInstance().getUser().getProfile().setPhone(fullPhone);
                                        User user = DBManager.getInstance().queryUserByUserName(account);
                                        if (user != null) {
                                            Profile profile = user.getProfile();
                                            if (profile != null) {
                                                profile.setPhone(fullPhone);
                                                DBManager.getInstance().updateProfile(profile);
                                            }
                                        }

                                        finish();
                                    }

                                } else {
                                    if (error != null) {
                                        ToastUtil.show(RegistSuccessActivity.this, error.message);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case AFTER_SEND_VERIFY_CODE:
                    Toast.makeText(RegistSuccessActivity.this, "获取验证码成功",
                            Toast.LENGTH_LONG).show();
                    time.start();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_success);

        initTitleBar();

        bindPhoneBtn = (Button) findViewById(R.id.bindphonebtn);
        bindPhoneBtn.setOnClickListener(this);

        // Values the caller must put in the intent; the type falls back to 1 when it is missing.
        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        int verifyType = getIntent().getIntExtra("type", 1);
        type = VerifyPhoneType.getEnumByInt(verifyType);
        // Each type sets its own title, right-hand button text and confirm label; AFTER_REGISTE
        // keeps the layout defaults but must receive the serialized sign-up request.
        if (type == VerifyPhoneType.BEFORE_PAY_ORDER) {
            setRightItemString(null);
            setTitle("绑定手机号");
        } else if (type == VerifyPhoneType.AFTER_REGISTE) {
            requestData = (RegistRequest) getIntent().getSerializableExtra("request");
        } else if (type == VerifyPhoneType.FORGET_PASSWORD) {
            setTitle("忘记密码");
            setRightItemString("人工客服");
            bindPhoneBtn.setText("验证并修改密码");
        } else if (type == VerifyPhoneType.CHANGE_PHONE) {
            setTitle("更换手机号");
            setRightItemString(null);
        }

        handler = new EventHandler() {
            // Results from the SMS library are turned into message codes for mHandler. Dismissing
            // the progress dialog here makes sure it closes on both success and failure.
            public void afterEvent(final int event, int result, Object data) {
                super.afterEvent(event, result, data);
                // A complete result for code submission counts as a correct code; a non-complete
                // one for submission counts as a wrong code.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // 验证成功
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            mHandler.sendEmptyMessage(RIGHT_VERIFY_CODE);
                        } else {
                            mHandler.sendEmptyMessage(ERROR_VERIFY_CODE);
                        }

                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        mHandler.sendEmptyMessage(AFTER_SEND_VERIFY_CODE);

                    }
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        mHandler.sendEmptyMessage(ERROR_VERIFY_CODE);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // Posted to mHandler rather than shown directly, so the toast is created
                        // from the handler's thread.
                        mHandler.post(new Runnable() {
                            public void run() {
                                ToastUtil.show(RegistSuccessActivity.this, "获取验证码失败");
                            }
                        });
                    }
                    ((Throwable) data).printStackTrace();

                }
            }
        };
        bindPhoneBtn = (Button) findViewById(R.id.bindphonebtn);
        bindPhoneBtn.setOnClickListener(this);

        // The watcher turns the get-code button on only while the text is a valid mobile number.
        phoneNumber = (EditText) findViewById(R.id.phonenumber);
        // 为输入框加入监听
        phoneNumber.addTextChangedListener(watcher);

        verifyCode = (EditText) findViewById(R.id.verifyCode);
        getVerifyCode = (Button) findViewById(R.id.getVerifyCode);
        // A 60-second countdown ticking every second; it starts only after the library confirms
        // that a code was sent.
        time = new TimeCount(60000, 1000);
        // Sets the button's starting state from any text already in the field, since the watcher
        // fires only on later edits.
        if (phoneNumber.getText().toString().equals("")) {
            disableVerifyBtn();
        } else {
            enableVerifyBtn();
        }
    }

    /**
     * Continues after a verified AFTER_REGISTE code. The web sign-up in requestData comes first; a
     * successful reply supplies the IDs used by every later step.
     */
    public void regist(final String fullPhone) {
        showProgressDialog("正在注册...");
        WebServiceManager.getInstance().requestAsyncHttpClient(requestData, QueryUserResponse.class,
                new WebServiceManager.HttpClientListener() {
                    @Override
                    public void onHttpResponse(Object response, int statusCode, KError error) {
                        if (statusCode == 200) {
                            // Note the crossed names: the reply's username becomes zhuanzhuanId,
                            // used for chat and login, and its id becomes userName, used for the
                            // phone update.
                            QueryUserResponse rspData = (QueryUserResponse) response;
                            final String zhuanzhuanId = rspData.getUsername();
                            final String userName = rspData.getId();
                            // The avatar upload is started but not waited on; its result is only a
                            // toast, and registration goes on at once.
                            if (RegistSuccessActivity.currentSelectBitmap != null) {
                                UserUploadImageRequest rdata = new UserUploadImageRequest(account);
                                InputStream inputStream = ImageUtil.getInputStreamFromBitMap(RegistSuccessActivity.currentSelectBitmap);
                                WebServiceManager.getInstance().uploadFileHttpClient(rdata, "content", inputStream, BaseResponse.class, new WebServiceManager.HttpClientListener() {
                                    @Override
                                    public void onHttpResponse(Object response, int statusCode, KError error) {
                                        if (statusCode == 200) {
                                            Toast.makeText(RegistSuccessActivity.this, "上传头像成功",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            ToastUtil.show(RegistSuccessActivity.this, error != null ? error.message : "上传头像失败");
                                        }

                                    }
                                });
                            }
                            // The chat-server account is created with the same password and
                            // nickname as the web sign-up; phone binding starts only after this
                            // succeeds.
                            IMXMPPManagerImpl.getInstance().registAccount(zhuanzhuanId,
                                    password, requestData.getNick_name(), new IMXMPPManagerImpl.IMXMPPRegistAccountListener() {
                                        @Override
                                        public void XMPPDidRegistAccountSuccess() {
                                            dismissProgressDialog();
                                            ToastUtil.show(RegistSuccessActivity.this, "注册成功");
                                            showProgressDialog("正在绑定手机号码...");
                                            UserProfileUpdateRequest request = new UserProfileUpdateRequest(userName);
                                            request.setPhone(fullPhone);
                                            WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
                                                @Override
                                                public void onHttpResponse(Object response, int statusCode, KError error) {
                                                    dismissProgressDialog();
                                                    if (statusCode == 200 && response != null) {
                                                        ToastUtil.show(RegistSuccessActivity.this, "绑定成功");
                                                        // Login happens whether binding succeeded or not, so
                                                        // a binding failure does not leave a new user
                                                        // without a session.
                                                        doLoginAction(zhuanzhuanId, password);
                                                    } else {
                                                        ToastUtil.show(RegistSuccessActivity.this, "绑定手机号失败");
                                                        doLoginAction(zhuanzhuanId, password);
                                                    }

                                                }
                                            });


                                        }

                                        @Override
                                        public void XMPPDidRegistAccountFailure(CarcarErrorType error) {
                                            // Uses the error's detail when one is given, and
                                            // otherwise a generic sign-up failure message.
                                            String hints = "注册失败";
                                            if(error != null){
                                                hints = error.getDetail();
                                            }
                                            dismissProgressDialog();
                                            Toast.makeText(RegistSuccessActivity.this, hints,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        } else {
                            // The web sign-up failed, so no later step runs.
                            dismissProgressDialog();
                            Toast.makeText(RegistSuccessActivity.this, "Regist failure!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void rightBtnClick() {

        // Only the lost-password screen shows its right-hand button (labelled for manual customer
        // service); tapping it asks for confirmation before dialing the support number.
        if (type == VerifyPhoneType.FORGET_PASSWORD) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.customer_service_dial)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    telCall(getString(R.string.dial_number));
                                }
                            })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }

        // The parent handler runs for every type, including after the dialog has been shown.
        super.rightBtnClick();
    }

    private void telCall(String phone) {
        // ACTION_CALL places the call without showing the dialer, so the app needs the call-phone
        // permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(callIntent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause so the library never keeps a handler for a paused
        // activity.
        SMSSDK.registerEventHandler(handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(handler);
    }

    // 用于监控电话号码输入框的，如果不为空，切换获取验证码按钮为可点击的
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text and text that fails the mobile-number check both disable the button;
            // ValidateUtil decides what is valid.
            String text = s.toString();

            if (text != null && !text.equals("")) {
                //判断电话号码是否符合规范
                if(ValidateUtil.checkMobileNumber(text)){
                    enableVerifyBtn();
                }else{
                    disableVerifyBtn();
                }
            } else {
                disableVerifyBtn();
            }
        }
    };

    // 把获取验证码按钮设置为不可点击的，并修改相关的背景样式
    @SuppressLint("ResourceAsColor")
    public void disableVerifyBtn() {
        // Removing the click listener, not only clearing clickable, means clicks on the greyed
        // button reach no handler.
        getVerifyCode.setClickable(false);
        getVerifyCode.setBackground(getResources().getDrawable(
                R.drawable.long_grey_button));
        getVerifyCode.setOnClickListener(null);
    }

    // 把获取验证码按钮设置为可点击的，并加入点击事件
    @SuppressLint("ResourceAsColor")
    public void enableVerifyBtn() {
        getVerifyCode.setClickable(true);
        getVerifyCode.setBackground(getResources().getDrawable(
                R.drawable.long_blue_button));
        // Listener and blue background are restored together, so the button's look matches whether
        // it responds.
        getVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Get-code path: all whitespace is stripped first, so "138 1234 5678" becomes
        // "13812345678" before the pattern check.
        if (v == getVerifyCode) {
            String inputNum = phoneNumber.getText().toString().trim().replaceAll("\\s*", "");
            String countryCode = "+86";
            checkPhoneNum(inputNum, countryCode);

        } else if (v == bindPhoneBtn) {
            // Confirm path: both fields must be non-empty. The code is then submitted with country
            // code 86 and the phone text as typed; the answer comes back through the SMS callback.
            KeyBoardUtil.hiddenKeyBoard(this, bindPhoneBtn);
            if (phoneNumber.getText().toString() != null
                    && !phoneNumber.getText().toString().equals("")) {
                if (verifyCode.getText().toString() != null
                        && !verifyCode.getText().toString().equals("")) {
                    String phone = phoneNumber.getText().toString();
                    String code = "86";
                    String verifyCodeNum = verifyCode.getText().toString();
                    // 提交发送验证码到第三方服务器中
                    SMSSDK.submitVerificationCode(code, phone, verifyCodeNum);

                } else {
                    ToastUtil.show(this, "请输入验证码");
                }

            } else {
                ToastUtil.show(this, "请输入电话号码！");
            }

        }
    }

    /**
     * 校验手机号码
     */
    private void checkPhoneNum(String phone, String code) {

        // The library expects the country code without the plus sign, so "+86" becomes "86".
        if (code.startsWith("+")) {
            code = code.substring(1);
        }

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Accepts exactly 11 digits: a 1, then one of 3, 5, 7, 8 or 4, then nine more digits.
        // matches() needs the whole string to fit, so extra characters are rejected.
        String rule = "^1(3|5|7|8|4)\\d{9}";
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(phone);

        if (!m.matches()) {
            Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The code is not sent yet; the user must confirm the number in the dialog first.
        showDialog(phone, code);
    }

    /**
     * 显示一个验证码将要发送至的目标号码的提示对话框
     */
    public void showDialog(final String phone, final String code) {
        final RegistSuccessActivity activity = this;
        // Style, layout, view and string resources are looked up by name at runtime through the
        // SMS library's helper, which returns 0 or less when a name is missing. If the style or
        // layout is missing, no dialog appears and no code is requested.
        int resId = com.mob.tools.utils.R.getStyleRes(this, "CommonDialog");
        if (resId > 0) {
            // Shows the number grouped for reading, e.g. "+86 138 1234 5678".
            String phoneNum = "+" + code + " " + splitPhoneNum(phone);
            final Dialog dialog = new Dialog(this, resId);
            resId = com.mob.tools.utils.R.getLayoutRes(this,
                    "smssdk_send_msg_dialog");
            if (resId > 0) {
                dialog.setContentView(resId);
                resId = com.mob.tools.utils.R.getIdRes(this, "tv_phone");
                ((TextView) dialog.findViewById(resId)).setText(phoneNum);
                resId = com.mob.tools.utils.R.getIdRes(this, "tv_dialog_hint");
                TextView tv = ((TextView) dialog.findViewById(resId));
                resId = com.mob.tools.utils.R.getStringRes(this,
                        "smssdk_make_sure_mobile_detail");
                if (resId > 0) {
                    String text = getString(resId);
                    tv.setText(Html.fromHtml(text));
                }
                resId = com.mob.tools.utils.R.getIdRes(this, "btn_dialog_ok");
                if (resId > 0) {
                    ((Button) dialog.findViewById(resId))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Any earlier progress dialog is closed before a new one
                                    // replaces it in pd, so at most one stays on screen.
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    pd = createProgressDialog(activity);
                                    if (pd != null) {
                                        pd.show();
                                    }
                                    Log.e("verification phone ==>>", phone);
                                    // The request result comes back asynchronously through the SMS
                                    // callback, which closes pd and starts the countdown.
                                    SMSSDK.getVerificationCode(code,
                                            phone.trim());
                                }
                            });
                }
                resId = com.mob.tools.utils.R.getIdRes(this,
                        "btn_dialog_cancel");
                if (resId > 0) {

                    ((Button) dialog.findViewById(resId))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
                // Tapping outside or pressing cancel only closes the dialog, and no code is
                // requested.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    /**
     * Groups digits in fours from the right. Reversing lets insertion start at the end; len is
     * read once, and a step of 5 covers four digits plus the space just added. For 13812345678:
     * reversed 87654321831, spaces at 4 and 9 give "8765 4321 831", reversed back "138 1234 5678".
     */
    private String splitPhoneNum(String phone) {
        StringBuilder builder = new StringBuilder(phone);
        builder.reverse();
        for (int i = 4, len = builder.length(); i < len; i += 5) {
            builder.insert(i, ' ');
        }
        builder.reverse();
        return builder.toString();
    }

    /**
     * Returns null if the dialog style or layout cannot be found, so callers must check for null
     * before calling show.
     */
    public final static Dialog createProgressDialog(Context context) {
        Dialog pd = null;
        int resId = com.mob.tools.utils.R.getStyleRes(context, "CommonDialog");
        if (resId > 0) {
            pd = new Dialog(context, resId);
            resId = com.mob.tools.utils.R.getLayoutRes(context,
                    "smssdk_progress_dialog");
            if (resId > 0) {
                pd.setContentView(resId);
            } else {
                return null;
            }

        } else {
            return null;
        }
        return pd;
    }

    /**
     * 验证码
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs every second: 59500 ms left shows 59, because integer division drops the
            // fraction.
            getVerifyCode.setClickable(false);
            getVerifyCode.setBackground(getResources().getDrawable(
                    R.drawable.long_grey_button));
            getVerifyCode.setText("已发送(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again but leaves the click listener as the watcher last
            // set it.
            getVerifyCode.setText("获取验证码");
            getVerifyCode.setBackground(getResources().getDrawable(
                    R.drawable.long_blue_button));
            getVerifyCode.setClickable(true);
        }
    }

    /**
     * 验证成功后登陆账号
     */
    private void doLoginAction(final String zhuanzhuanId, final String password){

        // Web login comes first and its session id is saved. Chat login follows, and only after it
        // succeeds is the user stored locally and the home screen opened.
        KeyBoardUtil.hiddenKeyBoard(this, getCurrentFocus());

        showProgressDialog("登陆中...");

        CarLoginRequest requestData = new CarLoginRequest();
        requestData.setUser_id(zhuanzhuanId);
        requestData.setPassword(password);
        WebServiceManager.getInstance().requestAsyncHttpClient(requestData, CarLoginResponse.class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object response, int statusCode, KError error) {
                if(statusCode == 200 && response != null){
                    final CarLoginResponse myResponse = (CarLoginResponse)response;
                    String sessionId = myResponse.getSession_id();
                    // The session id is stored under the "session_id" key so other screens can
                    // reuse it.
                    SharedPreferencesUtil.writePreferenceStringByKey(sessionId, "session_id", RegistSuccessActivity.this);

                    IMXMPPManagerImpl.getInstance().login(zhuanzhuanId,password, new IMXMPPManagerImpl.IMXMPPLoginListener() {
                        @Override
                        public void XMPPDidLoginSuccess() {
                            // A local user row is created from the login reply's user id and
                            // flagged as the current login, with a profile created when it has
                            // none, and is then saved and cached.
                            User user = DBManager.getInstance().insertUser(myResponse.getUser().getId());
                            user.setZhuanzhuan_id(zhuanzhuanId);
                            user.setUser_password(password);
                            user.setCurrent_login(true);
                            Profile profile = user.getProfile();
                            if (profile == null) {
                                profile = DBManager.getInstance().insertUserProfile(user.getUser_name());
                                user.setProfile(profile);
                            }
                            user.update();
                            MemoryCache.getInstance().updateUser(user);

                            final User pUser = user;
                            //再请求一次用户信息。
                            QueryUserRequest rdata = new QueryUserRequest(user.getZhuanzhuan_id());
                            dismissProgressDialog();
                            WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
                                @Override
                                public void onHttpResponse(Object response, int statusCode, KError error) {
                                    if(statusCode == 200 && response != null){
                                        QueryUserResponse rsp = (QueryUserResponse)response;
                                        Profile profile = pUser.getProfile();
                                        DBManager.getInstance().updateProfileWithResponse(profile, rsp);
                                    }else{
                                        String hints = "登陆失败";
                                        if(error != null){
                                            hints = error.message;
                                        }
                                        ToastUtil.show(RegistSuccessActivity.this, hints);
                                    }

                                }
                            });


                            Intent intent = new Intent(RegistSuccessActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // Finishes this activity and the ones below it in the task, so Back
                            // from the home screen does not return to sign-up.
                            finishAffinity();
                        }

                        //失败
                        @Override
                        public void XMPPDidLoginFailure() {
                            // A chat login failure keeps the web session id already saved, and the
                            // user stays on this screen.
                            dismissProgressDialog();
                            Toast.makeText(RegistSuccessActivity.this, "登陆失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{
                    dismissProgressDialog();
                    // The web login failed, so the chat login is skipped; the server's message is
                    // shown when one is given.
                    String hints = "登陆失败";
                    if(error != null){
                        hints = error.message;
                    }
                    ToastUtil.show(RegistSuccessActivity.this, hints);
                }
            }
        });
    }
}
