/*
 * Robolectric tests of the wallet screens, backed by a server that the tests prepare through
 * JobTest's post and get calls. Each test makes and funds a fresh account on the server. It then
 * drives the app from sign-in through the IM home's Me tab into the wallet, recharge, withdraw and
 * trade-record screens. Every screen change is followed by waitForStarted, and Robolectric builds
 * the next activity from the Intent that call returns, so the helpers only work in order: meTab,
 * wallet, recharge, then weChat. Payment outcomes come from the PayTask and WXAPIFactory test
 * setters. Each test checks both what the screens show and what the server's balance holds.
 */
package com.jalvitix.carcar;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMRechargeDetailActivity;
import com.jalvitix.carcar.ui.im.IMShowChargeActivity;
import com.jalvitix.carcar.ui.im.IMWithdrawActivity;
import com.jalvitix.carcar.ui.im.TradeRecordActivity;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends JobTest {

    @After
    public void unpaid() {
        PayTask.setResultStatusForTest("6001");
        WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    /** Signs in and opens the Me tab of the IM home (the home screen's back button), once the balance shows. */
    static IMHomeActivity meTab(String account, final String balance) throws Exception {
        HomeActivity home = signIn(account, "secret1");
        home.findViewById(R.id.backLayout).performClick();
        // waitForStarted returns the Intent the home screen launched, and building IMHomeActivity
        // from it takes the place of the real launch; every screen change below uses the same
        // pattern.
        final IMHomeActivity im = Robolectric.buildActivity(IMHomeActivity.class,
                waitForStarted(home, IMHomeActivity.class)).setup().get();
        ((ViewGroup) im.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
        // The balance arrives asynchronously, so callers pass the exact text expected, e.g.
        // "25.50" for account(25.5, null). Returning only after it matches means later clicks land
        // on a loaded screen.
        waitFor("balance " + balance, new Callable<Boolean>() {
            public Boolean call() {
                TextView cash = (TextView) im.findViewById(R.id.cash);
                return cash != null && cash.getText().toString().equals(balance);
            }
        });
        return im;
    }

    /**
     * Returns the controller rather than the activity, so a test can call pause().resume() later
     * to make the wallet show a fresh balance.
     */
    private static ActivityController<IMShowChargeActivity> wallet(String account, String balance) throws Exception {
        IMHomeActivity im = meTab(account, balance);
        im.findViewById(R.id.show_remains_ly).performClick();
        return Robolectric.buildActivity(IMShowChargeActivity.class, waitForStarted(im, IMShowChargeActivity.class)).setup();
    }

    /**
     * What follows the next button depends on the amount and the account: a minimum-amount toast,
     * a bind-phone dialog for an account without a phone, or the payment choice dialog. Callers
     * deal with whichever appears.
     */
    private static IMRechargeDetailActivity recharge(IMShowChargeActivity wallet, String amount) throws Exception {
        wallet.findViewById(R.id.charge_btn).performClick();
        IMRechargeDetailActivity recharge = Robolectric.buildActivity(IMRechargeDetailActivity.class,
                waitForStarted(wallet, IMRechargeDetailActivity.class)).setup().get();
        ((EditText) recharge.findViewById(R.id.edit_text)).setText(amount);
        recharge.findViewById(R.id.next_button).performClick();
        return recharge;
    }

    /** Recharges through the app's WeChat path and returns the pay order id WeChat was handed. */
    private static String weChat(IMRechargeDetailActivity recharge) throws Exception {
        // In the latest dialog, the payment choice, item 1 is taken as WeChat; the tests pick item
        // 0 for Alipay.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pay = waitForStarted(recharge, WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        // This prepay id is the server's pay order id, which tests pass to test/pay or query for
        // its status.
        return pay.getStringExtra("com.tencent.mm.sdk.prepayId");
    }

    /**
     * Creates an account with password secret1. A positive balance becomes a recharge order marked
     * paid through test/pay with source 3, which the trade records show as an Alipay recharge;
     * e.g. account(10, null) starts at 10.00. A balance of zero skips funding.
     */
    static String account(double balance, String phone) throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        if (balance > 0) {
            String charge = new JSONObject(post("accounts/recharge/" + account, "amount=" + balance)).getString("id");
            post("test/pay", "order=" + charge + "&source=3");
        }
        if (phone != null) {
            // The phone is URL-encoded because callers pass it with a leading +, which a form body
            // would otherwise read as a space.
            post("users/update", "username=" + account + "&phone=" + encode(phone));
        }
        return account;
    }

    private static double serverBalance(String account) throws Exception {
        // Reads cash.balance from the server's account view, so checks compare what the server
        // holds rather than what a screen shows.
        return new JSONObject(get("accounts/view/" + account)).getJSONObject("cash").getDouble("balance");
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text would
                // already satisfy it; tests call ShadowToast.reset() before waiting for a repeat.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void walletShowsTheBalanceFromTheServer() throws Exception {
        // The server holds 25.5, and the wallet shows it with a yuan sign and two decimals.
        IMShowChargeActivity wallet = wallet(account(25.5, null), "25.50").get();
        assertEquals("￥25.50", ((TextView) wallet.findViewById(R.id.cash_text_view)).getText().toString());
    }

    @Test
    public void rechargeRefusesTinyAmountsAndAsksForAPhoneFirst() throws Exception {
        IMShowChargeActivity wallet = wallet(account(0, null), "0.00").get();
        IMRechargeDetailActivity recharge = recharge(wallet, "0.001");
        // 0.001 is under the 0.01 minimum. The toast is asserted without waiting, so it must be
        // shown during the click itself.
        assertEquals("输入金额最小为0.01元", ShadowToast.getTextOfLatestToast());

        ((EditText) recharge.findViewById(R.id.edit_text)).setText("10");
        recharge.findViewById(R.id.next_button).performClick();
        // The account has no phone, so the valid amount 10 brings a dialog instead of the payment
        // choice; accepting it opens RegistSuccessActivity with type 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent bind = waitForStarted(recharge, RegistSuccessActivity.class);
        assertEquals(2, bind.getIntExtra("type", 0));
    }

    @Test
    public void unpaidRechargeIsReportedAndCreditsNothing() throws Exception {
        String account = account(0, "+86" + newPhone());
        IMShowChargeActivity wallet = wallet(account, "0.00").get();
        IMRechargeDetailActivity recharge = recharge(wallet, "10");
        // Alipay (item 0) under the not-paid PayTask result must end in the failure toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("充值失败");

        // Cleared so the second wait can only be satisfied by a toast from the WeChat attempt.
        ShadowToast.reset();
        ((EditText) recharge.findViewById(R.id.edit_text)).setText("8");
        recharge.findViewById(R.id.next_button).performClick();
        String payOrder = weChat(recharge);
        waitForToast("充值失败");
        // The server's pay order stays UNPAID, and nothing reaches the account.
        assertEquals("UNPAID", new JSONObject(get("test/pay?order=" + payOrder)).getString("status"));
        assertEquals(0.0, serverBalance(account), 0);
    }

    @Test
    public void paidRechargeRaisesTheBalance() throws Exception {
        String account = account(0, "+86" + newPhone());
        ActivityController<IMShowChargeActivity> wallet = wallet(account, "0.00");
        // Set before the recharge starts, so the WeChat step reports success.
        WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_OK);
        IMRechargeDetailActivity recharge = recharge(wallet.get(), "10");
        // The pay order is marked paid on the server through test/pay; after that the balance is
        // expected to be 10.
        post("test/pay", "order=" + weChat(recharge));
        assertTrue(recharge.isFinishing());
        assertEquals(10.0, serverBalance(account), 0);

        PayTask.setResultStatusForTest("9000");
        final IMRechargeDetailActivity alipay = recharge(wallet.get(), "5");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("Alipay paid", new Callable<Boolean>() {
            public Boolean call() {
                return alipay.isFinishing();
            }
        });
        // Pausing and resuming the wallet makes it show the server's balance again: 10 by WeChat
        // plus 5 by Alipay gives ￥15.00.
        wallet.pause().resume();
        assertEquals("￥15.00", ((TextView) wallet.get().findViewById(R.id.cash_text_view)).getText().toString());
    }

    @Test
    public void weChatTopUpAsksForTheWholeAmountInFen() throws Exception {
        String account = account(0, "+86" + newPhone());
        final IMRechargeDetailActivity recharge = recharge(wallet(account, "0.00").get(), "19.99");
        // 19.99 is a telling amount. In double arithmetic 19.99 * 100 is 1998.9999999999998, so a
        // conversion that truncates to whole fen would give 1998 instead of 1999.
        assertEquals("1999", CarOrderTest.weChatAmount(() -> weChat(recharge)));
    }

    @Test
    public void withdrawToBankCardOrAlipayWithinTheBalance() throws Exception {
        String account = account(25, null);
        IMShowChargeActivity wallet = wallet(account, "25.00").get();
        wallet.findViewById(R.id.withdraw_cash).performClick();
        IMWithdrawActivity withdraw = Robolectric.buildActivity(IMWithdrawActivity.class,
                waitForStarted(wallet, IMWithdrawActivity.class)).setup().get();
        EditText card = (EditText) withdraw.findViewById(R.id.cardid_edit_text);
        EditText money = (EditText) withdraw.findViewById(R.id.money_edit_text);
        View next = withdraw.findViewById(R.id.next_step_button);

        // A string of digits is taken as a bank card, which shows the holder and bank fields.
        card.setText("62220212345678901");
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.bank_card_view).getVisibility());
        // 30 is more than the balance of 25.
        money.setText("30");
        next.performClick();
        assertEquals("没有足够的余额", ShadowToast.getTextOfLatestToast());
        // 20 fits within the balance, but the holder and bank are still empty.
        money.setText("20");
        next.performClick();
        assertEquals("信息不全！", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.card_holder)).setText("张三");
        ((EditText) withdraw.findViewById(R.id.bank)).setText("工商银行");
        next.performClick();
        waitForToast("信息已提交，请等待客服联系！");
        // The withdrawal is taken off the server balance as soon as it is submitted: 25 - 20 = 5.
        assertEquals(5.0, serverBalance(account), 0);

        // Cleared because the next wait expects the same text as the first withdrawal.
        ShadowToast.reset();
        // Text with an @ is taken as an Alipay account, which hides the bank fields; withdrawing
        // the remaining 5 leaves 0.
        card.setText("someone@example.com");
        assertEquals(View.GONE, withdraw.findViewById(R.id.bank_card_view).getVisibility());
        money.setText("5");
        next.performClick();
        waitForToast("信息已提交，请等待客服联系！");
        assertEquals(0.0, serverBalance(account), 0);
    }

    @Test
    public void tradeRecordsNewestFirstWithSourceAmountAndOrder() throws Exception {
        // Three money records are created on the server, oldest first: a recharge of 10 by source
        // 3, a recharge of 5 by source 4, then a carpool order payment by source 3.
        String account = account(10, null);
        String charge = new JSONObject(post("accounts/recharge/" + account, "amount=5")).getString("id");
        post("test/pay", "order=" + charge + "&source=4");
        JSONArray passengers = new JSONObject(post("orders/carpool", "user_id=" + account + "&origin_name=" + encode("西站")
                + "&origin_gps_x=116.32&origin_gps_y=39.89&destination_name=" + encode("机场")
                + "&destination_gps_x=116.6&destination_gps_y=40.08")).getJSONArray("_passengers");
        // The first passenger's prepay order is paid by source 3 outside the wallet, so the wallet
        // below still reads 15.00 (10 + 5).
        post("test/pay", "order=" + passengers.getJSONObject(0).getJSONObject("_prepay").getString("id") + "&source=3");

        IMShowChargeActivity wallet = wallet(account, "15.00").get();
        wallet.findViewById(R.id.rightBarItemButton).performClick();
        TradeRecordActivity records = Robolectric.buildActivity(TradeRecordActivity.class,
                waitForStarted(wallet, TradeRecordActivity.class)).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.list_view);
        waitFor("records", new Callable<Boolean>() {
            public Boolean call() {
                // The list fills asynchronously, so the test waits for all three records.
                return list.getAdapter().getCount() == 3;
            }
        });
        // A null convertView makes the adapter build a fresh row. Index 0, the newest record, is
        // the order payment, with a negative amount and the order's car type and route.
        View paid = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝-订单支付", text(paid, R.id.pay_title));
        assertTrue(text(paid, R.id.amount).startsWith("-"));
        assertEquals("拼车 |", text(paid, R.id.car_type));
        assertEquals("西站", text(paid, R.id.start_point));
        assertEquals("机场", text(paid, R.id.end_point));
        View weChat = list.getAdapter().getView(1, null, list);
        assertEquals("微信-充值", text(weChat, R.id.pay_title));
        // A recharge shows its amount with a plus sign and one decimal.
        assertEquals("+5.0", text(weChat, R.id.amount));
        assertEquals("支付宝-充值", text(list.getAdapter().getView(2, null, list), R.id.pay_title));
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if the row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawTakesNoAmountThatIsNoNumber() throws Exception {
        IMShowChargeActivity wallet = wallet(account(5, null), "5.00").get();
        wallet.findViewById(R.id.withdraw_cash).performClick();
        IMWithdrawActivity withdraw = Robolectric.buildActivity(IMWithdrawActivity.class,
                waitForStarted(wallet, IMWithdrawActivity.class)).setup().get();
        ((EditText) withdraw.findViewById(R.id.cardid_edit_text)).setText("someone@example.com");
        ((EditText) withdraw.findViewById(R.id.money_edit_text)).setText(".");
        // The email-like account needs no bank fields, so the only fault is the amount: "." holds
        // no digits.
        withdraw.findViewById(R.id.next_step_button).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
    }
}
