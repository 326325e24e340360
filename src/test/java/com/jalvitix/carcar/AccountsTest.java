/*
 * Drives the app's account screens under Robolectric against a web service reached by get and
 * post, and against an XMPP server. The flows covered are sign-up with photo and phone, its
 * refusals, sign-in by phone, account or WeChat, password reset and change, phone binding, and
 * sign-out. Each test makes fresh accounts and phones through JobTest helpers and clicks real
 * views. It then waits on toasts, started activities or server records. The private helpers at the
 * bottom fill forms, request and type SMS codes, open tabs and sign the same account in from a
 * second connection.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.CustomerUseCarActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMProfileActivity;
import com.jalvitix.carcar.ui.im.setting.IMSettingActivity;
import com.jalvitix.carcar.ui.im.setting.ServiceTermsActivity;
import com.jalvitix.carcar.ui.usermanage.ForgotPassWordActivity;
import com.jalvitix.carcar.ui.usermanage.RegistActivity;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.ui.usermanage.SelectRegistOrLoginActivity;
import com.jalvitix.carcar.ui.usermanage.SigninActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends JobTest {

    /** Screens left resumed by a test must not hear the next test's SMS events. */
    @After
    public void forgetSmsHandlers() throws Exception {
        // Reaches SMSSDK's static handlers list by reflection; clearing it drops every handler
        // registered during the test, not only those of screens still resumed.
        Field handlers = SMSSDK.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
    }

    @Test
    public void signUpWithAvatarAndPhoneSignsInToHome() throws Exception {
        // Starts from the welcome screen and follows its sign-up button, so the navigation into
        // RegistActivity is covered too.
        Activity welcome = Launcher.launch();
        welcome.findViewById(R.id.select_type).performClick();
        RegistActivity regist = open(welcome, RegistActivity.class);
        // The terms screen must start from the protocol link before the form is filled.
        regist.findViewById(R.id.protocal).performClick();
        waitForStarted(regist, ServiceTermsActivity.class);

        String account = newAccount();
        fillRegist(regist, account);
        regist.findViewById(R.id.select_photo).performClick();
        // Picks item 1 of the photo chooser; the next started intent is treated as the camera
        // request and answered with a 60x60 bitmap under the "data" extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(regist).getNextStartedActivity();
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // Returning the bitmap as the activity result gives the form an avatar, which is checked
        // on the server later.
        shadowOf(regist).receiveResult(camera, Activity.RESULT_OK, photo);
        regist.findViewById(R.id.rightBarItemButton).performClick();

        RegistSuccessActivity verify = open(regist, RegistSuccessActivity.class);
        String phone = newPhone();
        verifyPhone(verify, phone);
        waitForStarted(verify, HomeActivity.class);
        // Sign-up ends signed in: the cached user name is the new account and the XMPP session is
        // authenticated.
        assertEquals(account, MemoryCache.getInstance().getUserName());
        assertTrue(IMXMPPManagerImpl.getInstance().isAuthenticated());
        // The avatar upload can finish after Home opens, so the user record is polled until it has
        // an avatar field.
        waitFor("avatar upload", () -> get("users/username?username=" + account).contains("\"avatar\":\""));
        String user = get("users/username?username=" + account);
        // The phone is stored with a +86 prefix, and sex 2 follows from fillRegist picking item 1
        // of the sex dialog.
        assertTrue(user, user.contains("\"phone\":\"+86" + phone + "\"") && user.contains("\"sex\":2"));
    }

    @Test
    public void signUpRefusesBadAccountInvalidPhoneWrongCodeAndTakenAccount() throws Exception {
        String taken = newAccount();
        createAccount(taken, "secret1");
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // "12345678" is 8 characters, inside 6-15, yet it is refused with the invalid-account
        // toast because it has no letters.
        fillRegist(regist, "12345678");
        regist.findViewById(R.id.rightBarItemButton).performClick();
        assertEquals("请输入有效账号，6-15位英文或英文加数字", ShadowToast.getTextOfLatestToast());

        ((EditText) regist.findViewById(R.id.account)).setText(taken.toUpperCase());
        regist.findViewById(R.id.rightBarItemButton).performClick();
        RegistSuccessActivity verify = open(regist, RegistSuccessActivity.class);
        ((EditText) verify.findViewById(R.id.phonenumber)).setText("16612345678");
        verify.findViewById(R.id.getVerifyCode).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        requestCode(verify, phone);
        String code = SMSSDK.lastCodeFor(phone);
        ((EditText) verify.findViewById(R.id.verifyCode)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        verify.findViewById(R.id.bindphonebtn).performClick();
        waitFor("wrong code message", () -> "验证码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.verifyCode)).setText(code);
        verify.findViewById(R.id.bindphonebtn).performClick();
        // The right code now passes, but the server refuses to register the taken name, so no next
        // screen starts.
        waitFor("taken account message", () -> "Regist failure!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void signInWithPhoneKeepsSessionAndWrongPasswordIsRefused() throws Exception {
        String account = newAccount();
        String phone = newPhone();
        createAccount(account, "secret1");
        // Attaches the phone to the account on the server with the +86 prefix the app stores;
        // sign-in with the bare number must still find the account.
        post("users/update", "username=" + account + "&phone=" + encode("+86" + phone));

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.user_name_edit_text)).setText(phone);
        ((EditText) signin.findViewById(R.id.password_edit_text)).setText("wrong1");
        signin.findViewById(R.id.login_button).performClick();
        waitFor("failure message", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        signIn(phone, "secret1");
        assertEquals(account, MemoryCache.getInstance().getUserName());
        // The signed-in account is written both to MemoryCache and to the database's current user.
        assertEquals(account, DBManager.getInstance().queryCurrentUser().getZhuanzhuan_id());
        // The profile arrives from the web service after sign-in, so its phone is polled rather
        // than read at once.
        waitFor("profile from the web", () -> ("+86" + phone).equals(MemoryCache.getInstance().getUser().getProfile().getPhone()));
        // A non-empty session_id preference shows that the session is kept for later launches.
        assertTrue(SharedPreferencesUtil.readPreferenceByKey("session_id", app()).length() > 0);
    }

    @Test
    public void signInWritesNoXmppStreamToTheLog() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        signIn(account, "secret1");
        // Every captured log line is checked for an XMPP "<auth " element, so the login exchange
        // never reaches the log; null messages pass.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertTrue(item.msg, item.msg == null || !item.msg.contains("<auth "));
        }
    }

    /** WeChat is installed and the sign-in screen asks it to sign in; its answer is the next started screen. */
    private static SigninActivity askWeChat() {
        // Registers a launcher activity under WeChat's package so the package manager reports
        // WeChat as installed and launchable.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(weChat, main);

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        signin.findViewById(R.id.wx_login).performClick();
        return signin;
    }

    @Test
    public void signInWithWeChat() throws Exception {
        SigninActivity signin = askWeChat();
        // The app's request to WeChat comes back as an intent for WXEntryActivity, which the test
        // starts directly in WeChat's place.
        Intent answer = shadowOf(app()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitForStarted(signin, HomeActivity.class);
        // The account a WeChat sign-in maps to starts with "wx", and the IM session must be
        // authenticated as well.
        assertTrue(MemoryCache.getInstance().getUserName().startsWith("wx"));
        assertTrue(IMXMPPManagerImpl.getInstance().isAuthenticated());
    }

    @Test
    public void weChatSignInRefusedEndsTheWaitWithAMessage() throws Exception {
        askWeChat();
        // Adding the SDK's errCode extra as ERR_COMM turns the same answer into a refusal, so
        // WXEntryActivity must finish at once with the WeChat-login-failed toast.
        Intent answer = shadowOf(app()).getNextStartedActivity().putExtra("com.tencent.mm.sdk.errCode", BaseResp.ErrCode.ERR_COMM);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("微信登陆失败", ShadowToast.getTextOfLatestToast());
    }

    /** The web service refuses the sign-in that follows sign-up (its password changed meanwhile). */
    @Test
    public void signUpWhoseSignInIsRefusedStopsWaiting() throws Exception {
        String account = newAccount();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        fillRegist(regist, account);
        regist.findViewById(R.id.rightBarItemButton).performClick();
        RegistSuccessActivity verify = open(regist, RegistSuccessActivity.class);
        verifyPhone(verify, newPhone());
        // one main-thread task at a time, so that the password changes before the sign-in is sent
        for (long end = System.currentTimeMillis() + 20000; !"注册成功".equals(ShadowToast.getTextOfLatestToast()); ) {
            assertTrue("timed out waiting for sign-up", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // other11 no longer matches the secret1 typed into the form, so the automatic sign-in that
        // follows is refused.
        post("internal/password", "username=" + account + "&password=other11");
        waitFor("sign-in refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog must be gone and no Home screen started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsNewPasswordForNextSignIn() throws Exception {
        String account = newAccount();
        String phone = newPhone();
        createAccount(account, "secret1");
        post("users/update", "username=" + account + "&phone=" + encode("+86" + phone));

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Forgot-password reuses the phone verification screen; a verified phone leads to the
        // reset screen carrying the account it belongs to.
        signin.findViewById(R.id.find_password).performClick();
        RegistSuccessActivity verify = open(signin, RegistSuccessActivity.class);
        verifyPhone(verify, phone);
        Intent reset = waitForStarted(verify, ForgotPassWordActivity.class);
        assertEquals(account, reset.getStringExtra("account"));
        // The reset screen is built from the captured intent so that its "account" extra reaches
        // it.
        ForgotPassWordActivity forgot = Robolectric.buildActivity(ForgotPassWordActivity.class, reset).setup().get();
        ((EditText) forgot.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) forgot.findViewById(R.id.verify_new_password)).setText("newpass1");
        forgot.findViewById(R.id.rightBarItemButton).performClick();
        // The screen finishes on success, and the toast then confirms the reset.
        waitFor("reset", forgot::isFinishing);
        assertEquals("重设密码成功", ShadowToast.getTextOfLatestToast());

        signIn(account, "newpass1");
        assertEquals(account, MemoryCache.getInstance().getUserName());
    }

    @Test
    public void changePasswordFromSettingsIsUsedByNextSignIn() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        IMSettingActivity settings = settings(signIn(account, "secret1"));
        settings.findViewById(R.id.change_password).performClick();
        ForgotPassWordActivity change = open(settings, ForgotPassWordActivity.class);
        // wrong11 is not the current password, and the refusal toast is checked at once without
        // waiting.
        setPasswords(change, "wrong11", "newpass2");
        change.findViewById(R.id.rightBarItemButton).performClick();
        assertEquals("请输入正确的旧密码", ShadowToast.getTextOfLatestToast());

        setPasswords(change, "secret1", "newpass2");
        change.findViewById(R.id.rightBarItemButton).performClick();
        waitFor("change", change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password replaces the old one in MemoryCache and in the stored current user.
        assertEquals("newpass2", MemoryCache.getInstance().getUser().getUser_password());
        assertEquals("newpass2", DBManager.getInstance().queryCurrentUser().getUser_password());

        // Clearing singletons first makes the sign-in with newpass2 start from a fresh state.
        clearSingletons();
        signIn(account, "newpass2");
        assertEquals(account, MemoryCache.getInstance().getUserName());
    }

    @Test
    public void bindPhoneBeforePayingAndChangeItFromProfile() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        HomeActivity home = signIn(account, "secret1");
        home.findViewById(R.id.deBlocking).performClick();
        CustomerUseCarActivity custom = open(home, CustomerUseCarActivity.class);
        // With no bound phone, submitting the rental brings up a dialog whose positive button
        // leads to phone binding.
        custom.findViewById(R.id.submit_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The bind screen is built from the started intent, so the test holds its controller and
        // can pause it after it finishes.
        ActivityController<RegistSuccessActivity> bind = Robolectric.buildActivity(RegistSuccessActivity.class,
                waitForStarted(custom, RegistSuccessActivity.class)).setup();
        String phone = newPhone();
        verifyPhone(bind.get(), phone);
        waitFor("bound", bind.get()::isFinishing);
        bind.pause();
        // Binding stores the number with +86 in both the cache and the database.
        assertEquals("+86" + phone, MemoryCache.getInstance().getUser().getProfile().getPhone());
        assertEquals("+86" + phone, DBManager.getInstance().queryCurrentUser().getProfile().getPhone());

        IMHomeActivity im = meTab(home);
        im.findViewById(R.id.header_image).performClick();
        IMProfileActivity view = open(im, IMProfileActivity.class);
        // The profile viewer's right button opens a dialog whose neutral button leads to the
        // editable profile.
        view.findViewById(R.id.rightBarItemButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        IMProfileActivity profile = open(view, IMProfileActivity.class);
        ListView list = (ListView) profile.findViewById(R.id.listView);
        // Row 0 is skipped; the row whose map holds the phone-number key is clicked, which opens
        // phone verification again.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map && ((Map<?, ?>) row).containsKey("手机号")) {
                list.performItemClick(null, i, i);
            }
        }
        RegistSuccessActivity change = open(profile, RegistSuccessActivity.class);
        String newPhone = newPhone();
        verifyPhone(change, newPhone);
        // The server change is polled first, then the screen's finishing, and only then are the
        // local copies checked.
        waitFor("changed on the server", () -> get("users/username?username=" + account).contains("+86" + newPhone));
        waitFor("closed", change::isFinishing);
        assertEquals("+86" + newPhone, MemoryCache.getInstance().getUser().getProfile().getPhone());
        assertEquals("+86" + newPhone, DBManager.getInstance().queryCurrentUser().getProfile().getPhone());
    }

    @Test
    public void logOutAndKickedOffDialogReturnToWelcomeOrSignInAgain() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        HomeActivity home = signIn(account, "secret1");

        // A second connection with the same account and resource makes the server drop the app's
        // session, which shows the kicked-off dialog.
        XMPPTCPConnection other = signInElsewhere(account);
        // Positive button: the app signs in again, and that in turn pushes the other connection
        // off.
        kickedOffDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("signed in again", AccountsTest::xmppSignedIn);
        waitFor("other device kicked", () -> !other.isConnected());

        // Clears the recorded dialogs so kickedOffDialog waits for a new one instead of returning
        // the first.
        ShadowAlertDialog.reset();
        // This time the other connection closes at once, because only the dialog matters here.
        signInElsewhere(account).disconnect();
        // Negative button: the app returns to the welcome screen and clears the stored current
        // user.
        kickedOffDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForStarted(home, SelectRegistOrLoginActivity.class);
        assertEquals(null, DBManager.getInstance().queryCurrentUser());

        home = signIn(account, "secret1");
        IMSettingActivity settings = settings(home);
        // Logging out from settings must also close settings and clear the stored user.
        settings.findViewById(R.id.logout_button).performClick();
        waitForStarted(settings, SelectRegistOrLoginActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals(null, DBManager.getInstance().queryCurrentUser());
    }

    /**
     * Fills a valid sign-up form with password secret1 and nickname "小" plus the account, and
     * picks item 1 of the sex dialog, which the server later stores as sex 2.
     */
    private static void fillRegist(RegistActivity regist, String account) {
        ((EditText) regist.findViewById(R.id.account)).setText(account);
        ((EditText) regist.findViewById(R.id.password)).setText("secret1");
        ((EditText) regist.findViewById(R.id.verify_password)).setText("secret1");
        ((EditText) regist.findViewById(R.id.nickname)).setText("小" + account);
        regist.findViewById(R.id.regist_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    private static void requestCode(Activity verify, String phone) throws Exception {
        ((EditText) verify.findViewById(R.id.phonenumber)).setText(phone);
        verify.findViewById(R.id.getVerifyCode).performClick();
        // Confirms the dialog shown before the code is sent, then waits until SMSSDK records a
        // code for that number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor("SMS code", () -> SMSSDK.lastCodeFor(phone) != null);
    }

    /** Types the phone, asks for the code and types the code the SMS stand-in "texted". */
    private static void verifyPhone(Activity verify, String phone) throws Exception {
        requestCode(verify, phone);
        ((EditText) verify.findViewById(R.id.verifyCode)).setText(SMSSDK.lastCodeFor(phone));
        verify.findViewById(R.id.bindphonebtn).performClick();
    }

    private static void setPasswords(Activity screen, String old, String password) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.verify_new_password)).setText(password);
    }

    /** Home's personal-centre button, then the Me tab. */
    static IMHomeActivity meTab(HomeActivity home) throws Exception {
        home.findViewById(R.id.backLayout).performClick();
        IMHomeActivity im = open(home, IMHomeActivity.class);
        ((LinearLayout) im.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return im;
    }

    private static IMSettingActivity settings(HomeActivity home) throws Exception {
        IMHomeActivity im = meTab(home);
        im.findViewById(R.id.tableRowSetting).performClick();
        return open(im, IMSettingActivity.class);
    }

    /** The same account signing in on another phone running the app (same resource). */
    private static XMPPTCPConnection signInElsewhere(String account) throws Exception {
        // Connects straight to the host in the carcar.xmpp.host property on port 5222, outside the
        // app's manager.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(System.getProperty("carcar.xmpp.host")).setPort(5222)
                .setServiceName(IMXMPPManagerImpl.SERVER_NAME).build());
        connection.connect();
        // Logs in with the app's own RESOURCE so the server sees the same client and replaces the
        // app's session; the password is always secret1.
        connection.login(account, "secret1", IMXMPPManagerImpl.RESOURCE);
        return connection;
    }

    /** The manager has no connection between logout and the re-login's connect. */
    private static boolean xmppSignedIn() {
        try {
            // A NullPointerException here counts as not signed in yet, so the caller's polling
            // simply continues.
            return IMXMPPManagerImpl.getInstance().isAuthenticated();
        } catch (NullPointerException e) {
            return false;
        }
    }

    private static AlertDialog kickedOffDialog() throws Exception {
        // Checks for null first because no alert may have shown yet, then matches the kicked-off
        // prompt by its full message text.
        waitFor("kicked-off dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "您的账号在其他设备登陆，您已被迫下线，要重新登陆吗"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
