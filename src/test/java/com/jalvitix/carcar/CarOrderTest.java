/*
 * Checks the car-sharing trip forms and the order screens under Robolectric. Trips start from a
 * hub menu reached through menu and startOff. Their places, airports, car types and times are
 * filled in with the pickers shared with CarCoreTest. Each trip is then checked through the
 * BaseCarRequest or QueryOrderResponse handed to the next screen and through the server's own
 * records. Order tests create orders on the server with post, sign in, and open the first order
 * from the my-orders list to pay or cancel it. The Alipay and WeChat hooks are set inside tests
 * and restored after each.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarPoolingMaxActivity;
import com.jalvitix.carcar.ui.car.CarSelectAirPortAcitvity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.StartOffActivity;
import com.jalvitix.carcar.ui.car.share.CarDetailOption;
import com.jalvitix.carcar.ui.car.share.CarPoolOrderActivity;
import com.jalvitix.carcar.ui.car.share.LaunchCarPoolingActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialCarActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialSchedule;
import com.jalvitix.carcar.ui.im.IMMyOrderActivity;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseCarRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalvitix.carcar.CarCoreTest.PASSWORD;
import static com.jalvitix.carcar.CarCoreTest.click;
import static com.jalvitix.carcar.CarCoreTest.clickDialog;
import static com.jalvitix.carcar.CarCoreTest.home;
import static com.jalvitix.carcar.CarCoreTest.message;
import static com.jalvitix.carcar.CarCoreTest.pickAirport;
import static com.jalvitix.carcar.CarCoreTest.pickPlace;
import static com.jalvitix.carcar.CarCoreTest.pickTime;
import static com.jalvitix.carcar.CarCoreTest.text;
import static com.jalvitix.carcar.CarCoreTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarOrderTest extends JobTest {

    /**
     * Milliseconds. Used for the earliest departure each trip type allows and for the offsets of
     * departures created on the server.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE;

    @After
    public void payStandInsAnswerUnpaidAgain() {
        PayTask.setResultStatusForTest("6001");
        WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    @Test
    public void carPoolTripsGoToTheOptionsWithTheTaxiOrTheChosenCarType() throws Exception {
        // The hub's TableRow1 leads to car pooling. Its tableRow1 is the in-city trip, which has
        // no time row and ignores the car type row.
        LaunchCarPoolingActivity menu = menu(home(false), R.id.TableRow1, LaunchCarPoolingActivity.class);
        StartOffActivity inCity = startOff(menu, R.id.tableRow1);
        assertEquals(View.GONE, inCity.findViewById(R.id.row_select_time).getVisibility());
        click(inCity, R.id.row_select_car_type);
        assertNull(shadowOf(inCity).getNextStartedActivity());
        click(inCity, R.id.tableRow1);
        pickPlace(inCity, 0);
        click(inCity, R.id.tableRow2);
        pickPlace(inCity, 2);
        // The right bar button moves on to CarDetailOption with a request built from the form:
        // type 1, vehicle 3, and the start name shown in text1.
        right(inCity);
        BaseCarRequest request = (BaseCarRequest) waitForStarted(inCity, CarDetailOption.class).getSerializableExtra("request");
        assertEquals(1, (int) request.getType());
        assertEquals(3, (int) request.getVehicle());
        assertEquals(text(inCity, R.id.text1), request.getOrigin_name());

        // tableRow2 is the airport car pool: the end comes from the airport picker, and the car
        // type picker's 商务车 maps to vehicle 1 with trip type 7.
        StartOffActivity airport = startOff(menu, R.id.tableRow2);
        click(airport, R.id.tableRow1);
        pickPlace(airport, 0);
        click(airport, R.id.tableRow2);
        pickAirport(airport, 0);
        click(airport, R.id.row_select_car_type);
        choose(airport, "商务车");
        assertEquals("商务车", text(airport, R.id.car_type));
        right(airport);
        request = (BaseCarRequest) waitForStarted(airport, CarDetailOption.class).getSerializableExtra("request");
        assertEquals(7, (int) request.getType());
        assertEquals(1, (int) request.getVehicle());
        // The destination x is the longitude of airport row 0, following the same x-is-longitude
        // convention as compare/distance in CarCoreTest.
        assertEquals(120.4292, request.getDestination_gps_x(), 1e-6);
    }

    @Test
    public void specialCarTripsTakeTheirAirportEndsAndEarliestTimes() throws Exception {
        // The hub's TableRow2 leads to the special-car menu. Its tableRow3 is send-off, the only
        // trip here that shows the allow_free toggle.
        CarSpecialSchedule menu = menu(home(false), R.id.TableRow2, CarSpecialSchedule.class);
        StartOffActivity sendOff = startOff(menu, R.id.tableRow3);
        assertEquals(View.VISIBLE, sendOff.findViewById(R.id.allow_free_view).getVisibility());
        // Turning the toggle on asks for confirmation; the positive button keeps it on, so the
        // request later carries allow_free 1.
        sendOff.findViewById(R.id.allow_free_toggle).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        click(sendOff, R.id.tableRow1);
        pickPlace(sendOff, 0);
        click(sendOff, R.id.tableRow2);
        pickAirport(sendOff, 1);
        // Send-off allows a departure no earlier than ten hours ahead, and pickTimeFrom checks
        // that the picker opens at that earliest time.
        long picked = pickTimeFrom(sendOff, 10 * HOUR);
        right(sendOff);
        BaseCarRequest request = (BaseCarRequest) waitForStarted(sendOff, CarSpecialCarActivity.class)
                .getSerializableExtra("request");
        assertEquals(6, (int) request.getType());
        assertEquals(1, request.getAllow_free());
        assertEquals("上海虹桥国际机场", request.getDestination_name());
        // Type 6 is send-off. The destination is airport row 1, and the departure is exactly the
        // picked time.
        assertEquals(picked, request.getDeparture_time());

        // tableRow2 is pick-up: the start opens the airport picker and the end opens the place
        // picker. The pickers are only checked as started, not run.
        StartOffActivity pickUp = startOff(menu, R.id.tableRow2);
        assertEquals(View.GONE, pickUp.findViewById(R.id.allow_free_view).getVisibility());
        click(pickUp, R.id.tableRow1);
        waitForStarted(pickUp, CarSelectAirPortAcitvity.class);
        click(pickUp, R.id.tableRow2);
        waitForStarted(pickUp, CarLocationActivity.class);
        pickTimeFrom(pickUp, 10 * HOUR);

        // tableRow4 opens the airport picker from its end row, and its earliest time is twelve
        // hours ahead.
        StartOffActivity both = startOff(menu, R.id.tableRow4);
        click(both, R.id.tableRow2);
        waitForStarted(both, CarSelectAirPortAcitvity.class);
        pickTimeFrom(both, 12 * HOUR);
    }

    @Test
    public void specialCarOrderIsPlacedAndOneSoonToLeaveOffersTheServiceCall() throws Exception {
        CarSpecialSchedule menu = menu(home(false), R.id.TableRow2, CarSpecialSchedule.class);
        // tableRow1 is the ordinary special-car trip. It is placed directly from the right bar
        // button, and its earliest departure is 45 minutes ahead.
        StartOffActivity trip = startOff(menu, R.id.tableRow1);
        assertEquals("下单", text(trip, R.id.rightBarItemButton));
        click(trip, R.id.tableRow1);
        pickPlace(trip, 0);
        click(trip, R.id.tableRow2);
        pickPlace(trip, 3);
        long picked = pickTimeFrom(trip, 45 * MINUTE);
        right(trip);
        // Placing the order goes straight to CarSpecialOrderActivity, and the server's record of
        // the order holds the picked departure.
        Intent placed = waitForStarted(trip, CarSpecialOrderActivity.class);
        QueryOrderResponse order = (QueryOrderResponse) placed.getSerializableExtra("order");
        assertEquals(2, order.getType());
        assertEquals(picked, new JSONObject(get("orders/refine/" + order.getId())).getLong("departure_time"));

        // Built from the same Intent, so the screen shows this order. With the departure 45
        // minutes away, cancelling offers to dial the service number. The order two hours ahead in
        // the payment test below is cancelled in the app instead.
        CarSpecialOrderActivity screen = Robolectric.buildActivity(CarSpecialOrderActivity.class, placed).setup().get();
        assertEquals("联系客服取消订单", text(screen, R.id.order_action_text_view));
        click(screen, R.id.cancel_order_view);
        assertEquals(screen.getString(R.string.customer_service_dial), message(clickDialog(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("tel:4001234567", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void groupAppointmentNeedsAPhoneThenIsMadeAndAllAreCancelled() throws Exception {
        LaunchCarPoolingActivity menu = menu(home(false), R.id.TableRow1, LaunchCarPoolingActivity.class);
        String user = MemoryCache.getInstance().getUserName();
        // group_purchase_plan opens the group appointment form, which has no car type row; the
        // luggage count comes from the single-choice picker.
        StartOffActivity group = startOff(menu, R.id.group_purchase_plan);
        assertEquals("预约详情", text(group, R.id.title_text));
        assertEquals(View.GONE, group.findViewById(R.id.row_select_car_type).getVisibility());
        click(group, R.id.tableRow1);
        pickPlace(group, 0);
        click(group, R.id.tableRow2);
        pickAirport(group, 0);
        pickTimeFrom(group, 12 * HOUR);
        click(group, R.id.group_luggle_num);
        choose(group, "2");
        assertEquals("2", text(group, R.id.take_luggle_num));

        // The account has no phone yet, so the right bar button asks to bind one and then starts
        // RegistSuccessActivity with type 2. The phone is then bound directly on the server.
        right(group);
        waitForDialog("为了更好的为您服务，需要您先绑定手机号才能进行预约");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, waitForStarted(group, RegistSuccessActivity.class).getIntExtra("type", 0));
        bindPhone(user);

        click(group, R.id.make_appointment_view);
        waitForDialog("您的团购预约已经提交，我们会尽快为您进行人工拼单。");
        // The server's delete reports 1, so exactly one appointment was stored by the submission,
        // and none is left afterwards.
        assertEquals(1, new JSONObject(post("preappoints/delete", "user_id=" + user)).getInt("deleted"));
        // Clears the recorded dialogs, because waitForDialog would otherwise match the earlier
        // dialog with the same message before the second submission answers.
        ShadowAlertDialog.reset();
        click(group, R.id.make_appointment_view);
        waitForDialog("您的团购预约已经提交，我们会尽快为您进行人工拼单。");
        // Cancelling all asks for confirmation first. The neutral button on the result dialog
        // closes the form, and the server then has nothing left to delete.
        click(group, R.id.cancel_all_appointment_view);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("历史预约申请删除成功。");
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(group.isFinishing());
        assertEquals(0, new JSONObject(post("preappoints/delete", "user_id=" + user)).getInt("deleted"));
    }

    @Test
    public void orderIsAnsweredUnpaidByAlipayAndWeChatThenPaidFromTheBalanceAndCancelled() throws Exception {
        String user = account();
        // A recharge order for 500 is marked paid through test/pay. A special order two hours
        // ahead is then created on the server before sign-in, so the my-orders list already holds
        // it.
        post("test/pay", "order=" + new JSONObject(post("accounts/recharge/" + user, "amount=500")).getString("id"));
        post("orders/special", "user_id=" + user + "&type=2&origin_name=" + encode("玄妙观")
                + "&origin_gps_x=120.6262&origin_gps_y=31.3101&destination_name=" + encode("苏州火车站")
                + "&destination_gps_x=120.6108&destination_gps_y=31.3302&departure_time=" + (System.currentTimeMillis() + 2 * HOUR));
        signIn(user, PASSWORD);
        // Sign-in loads the profile and the cash asynchronously, and both must be present before
        // the order screen opens.
        waitFor("the phone and the balance", () -> MemoryCache.getInstance().getUser().getProfile().getPhone() != null
                && MemoryCache.getInstance().getCash().getBalance() == 500);
        CarSpecialOrderActivity screen = openOrder(CarSpecialOrderActivity.class);
        QueryOrderResponse order = (QueryOrderResponse) screen.getIntent().getSerializableExtra("order");
        // test/pay reports on this prepay id, and the balance payment must take exactly this
        // amount.
        String prepay = order.getPrePay().getId();
        double amount = order.getPrePay().getAmount();

        // Alipay's answer here is an unpaid one: the screen shows 支付失败 and the server still
        // reports UNPAID.
        pay(screen, 0);
        waitFor("the Alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("UNPAID", new JSONObject(get("test/pay?order=" + prepay)).getString("status"));
        // Resetting the toast keeps the WeChat wait below from passing on the Alipay toast.
        ShadowToast.reset();
        pay(screen, 1);
        // The WeChat answer is delivered by opening WXPayEntryActivity, the screen its SDK reports
        // to. A cancelled answer also shows 支付失败 and sets no result on the order screen.
        open(screen, WXPayEntryActivity.class);
        waitFor("the WeChat answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("UNPAID", new JSONObject(get("test/pay?order=" + prepay)).getString("status"));
        assertNull(shadowOf(screen).getResultIntent());

        // Paying from the balance sets a result with op_type 2 and marks the prepay PAID. For
        // example, a prepay of 38.5 leaves a balance of 461.5.
        pay(screen, 2);
        waitFor("the balance payment", () -> shadowOf(screen).getResultIntent() != null);
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("op_type", 0));
        assertEquals("PAID", new JSONObject(get("test/pay?order=" + prepay)).getString("status"));
        assertEquals(500 - amount, balance(user), 0.001);

        // After a confirm dialog, the paid order is cancelled in the app: the result has op_type
        // 1, the server status is 8, and the balance is back at 500, so the prepay was returned.
        click(screen, R.id.cancel_order_view);
        assertEquals("确定取消订单吗？", message(clickDialog(DialogInterface.BUTTON_POSITIVE)));
        waitFor("the cancel", () -> screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("op_type", 0));
        assertEquals(8, new JSONObject(get("orders/refine/" + order.getId())).getInt("status"));
        assertEquals(500, balance(user), 0.001);
    }

    @Test
    public void paidAnswerMarksTheUsersOwnPassengerAndQuittingACarPoolReturnsOpType1() throws Exception {
        // creator owns the car pool and user joins it as a passenger. Both are set up on the
        // server before sign-in, so the order is in user's my-orders list.
        String creator = newAccount();
        createAccount(creator, PASSWORD);
        String user = account();
        long start = System.currentTimeMillis() + 3 * HOUR;
        String id = new JSONObject(post("orders/carpool", "user_id=" + creator + "&type=1&origin_name=" + encode("观前街")
                + "&origin_gps_x=120.6282&origin_gps_y=31.3098&destination_name=" + encode("苏州北站")
                + "&destination_gps_x=120.6378&destination_gps_y=31.4195&departure_time_start=" + start
                + "&departure_time_end=" + (start + HOUR))).getString("id");
        post("orders/add_passenger", "user_id=" + user + "&order_id=" + id);
        post("orders/quit", "order_id=" + id + "&user_id=" + creator); // the user rides on as the second passenger
        signIn(user, PASSWORD);
        waitFor("the phone", () -> MemoryCache.getInstance().getUser().getProfile().getPhone() != null);

        // This time WeChat answers success, so opening WXPayEntryActivity completes the payment.
        WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_OK);
        CarPoolOrderActivity screen = openOrder(CarPoolOrderActivity.class);
        pay(screen, 1);
        open(screen, WXPayEntryActivity.class);
        assertOwnPassengerPaid(screen);

        // Switches the Alipay hook to the status that this test shows ends in a paid answer, and
        // pays again from a fresh order screen opened from the list.
        PayTask.setResultStatusForTest("9000");
        CarPoolOrderActivity again = openOrder(CarPoolOrderActivity.class);
        pay(again, 0);
        waitFor("the Alipay answer", () -> shadowOf(again).getResultIntent() != null);
        assertOwnPassengerPaid(again);

        // action_row quits the car pool. The positive button of the dialog titled 拼车退单须知 confirms,
        // the screen finishes with op_type 1, and the server keeps only creator as a passenger.
        click(again, R.id.action_row);
        assertEquals("拼车退单须知", shadowOf(clickDialog(DialogInterface.BUTTON_POSITIVE)).getTitle().toString());
        waitFor("the quit", () -> again.isFinishing());
        assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("op_type", 0));
        JSONArray riders = new JSONObject(get("orders/refine/" + id)).getJSONArray("_passengers");
        assertEquals(1, riders.length());
        assertEquals(creator, riders.getJSONObject(0).getString("user"));
    }

    @Test
    public void weChatIsAskedForTheWholePrepayInFen() throws Exception {
        String user = account();
        post("orders/special", "user_id=" + user + "&type=2&origin_name=" + encode("玄妙观")
                + "&origin_gps_x=120.6262&origin_gps_y=31.3101&destination_name=" + encode("东方之门")
                + "&destination_gps_x=120.6452&destination_gps_y=31.3302&departure_time=" + (System.currentTimeMillis() + 2 * HOUR));
        signIn(user, PASSWORD);
        waitFor("the phone", () -> MemoryCache.getInstance().getUser().getProfile().getPhone() != null);
        CarSpecialOrderActivity screen = openOrder(CarSpecialOrderActivity.class);
        double amount = ((QueryOrderResponse) screen.getIntent().getSerializableExtra("order")).getPrePay().getAmount();
        // Math.round gives the fen the whole prepay is worth, while a cast drops the fraction. For
        // example, 0.29 * 100 is 28.999999999999996 as a double, which rounds to 29 but casts to
        // 28.
        long fen = Math.round(amount * 100);
        // Requires the order's price to be such a value. Otherwise rounding and truncation give
        // the same fen, and the check below could not tell them apart.
        assertTrue(amount + " is a price whose hundredfold falls just below its fen", (int) (amount * 100) < fen);
        // The amount the WeChat request carries is read from the printed output and must equal the
        // rounded fen.
        assertEquals(String.valueOf(fen), weChatAmount(() -> {
            pay(screen, 1);
            return open(screen, WXPayEntryActivity.class);
        }));
    }

    // ------------------------------------------------------------------ helpers

    /** The amount of the WeChat pay request sent while the action runs, as WebServiceManager prints each request. */
    static String weChatAmount(Callable<?> action) throws Exception {
        // System.out is swapped for a buffer while the action runs and restored in finally, even
        // if the action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        // Returns the first printed line that starts with request:, contains pay_id= and has an
        // amount parameter, e.g. "…&amount=2900" gives "2900". trim strips a trailing \r so that $
        // still matches, and \b keeps a name such as total_amount= from matching, because _ is a
        // word character.
        for (String line : printed.toString().split("\n")) {
            Matcher amount = Pattern.compile("\\bamount=(\\d+)(&|$)").matcher(line.trim());
            if (line.startsWith("request:") && line.contains("pay_id=") && amount.find()) {
                return amount.group(1);
            }
        }
        // If no line matches, the test fails and shows everything that was printed.
        throw new AssertionError("no WeChat pay request in " + printed);
    }

    /** A new account with a bound phone. */
    static String account() throws Exception {
        // Each call makes a new account with the shared password and a bound phone, so every order
        // test starts with an empty history.
        String user = newAccount();
        createAccount(user, PASSWORD);
        bindPhone(user);
        return user;
    }

    static void bindPhone(String user) throws Exception {
        // The phone is URL-encoded because a raw + in a form body decodes as a space.
        post("users/update", "username=" + user + "&phone=" + encode("+86" + newPhone()));
    }

    /** Opens a menu of the car-sharing hub, from the home screen. */
    static <T extends Activity> T menu(HomeActivity home, int row, Class<T> menu) throws Exception {
        // Opens the hub from home and clicks the row; the menu comes back as an activity of the
        // requested class.
        click(home, R.id.to_car_view);
        Activity hub = open(home, CarShareHome.class);
        click(hub, row);
        return open(hub, menu);
    }

    static StartOffActivity startOff(Activity menu, int row) throws Exception {
        // Every trip form is a StartOffActivity; which trip it is depends only on the menu row
        // clicked.
        click(menu, row);
        return open(menu, StartOffActivity.class);
    }

    static void right(Activity activity) {
        click(activity, R.id.rightBarItemButton);
    }

    /** Opens the time picker of the trip and takes its earliest time, which must lie the given time ahead. */
    static long pickTimeFrom(StartOffActivity trip, long ahead) {
        // earliest is taken before the click, and the picker's first time must lie within two
        // minutes of it. With ten hours ahead at 09:00, for example, the picker must open between
        // 18:58 and 19:02.
        long earliest = System.currentTimeMillis() + ahead;
        click(trip, R.id.send_car_time);
        long picked = pickTime();
        assertTrue("earliest time " + picked + " for " + earliest, Math.abs(picked - earliest) < 2 * MINUTE);
        return picked;
    }

    /** Runs the single-choice picker the activity started: taps the row with the value. */
    static void choose(Activity from, String value) throws Exception {
        // Clicks every row whose item equals the value. The picker's result is then handed back
        // with receiveResult, because the activities were built separately.
        Intent started = waitForStarted(from, CarPoolingMaxActivity.class);
        CarPoolingMaxActivity picker = Robolectric.buildActivity(CarPoolingMaxActivity.class, started).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.listView);
        for (int i = 0; i < rows.getCount(); i++) {
            if (value.equals(rows.getItemAtPosition(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Opens the user's first order from the my-orders list, as the app does. */
    static <T extends Activity> T openOrder(Class<T> screen) throws Exception {
        // The list activity is built fresh on each call, so it loads from the server and shows
        // orders created since the last call.
        IMMyOrderActivity orders = Robolectric.buildActivity(IMMyOrderActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.listview)).getRefreshableView();
        // Header and footer views count as rows, so the wait needs at least one data row. With one
        // header, the first order is at position 1.
        waitFor("my orders", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        return open(orders, screen);
    }

    /** Pays through the order screen's pay button: 0 Alipay, 1 WeChat, 2 balance. */
    static void pay(Activity screen, int way) {
        // pay_order_view shows a list dialog of payment methods, and clickOnItem picks one by
        // index.
        click(screen, R.id.pay_order_view);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
    }

    static void assertOwnPassengerPaid(Activity screen) throws Exception {
        // The order in the result Intent must mark the signed-in user's own passenger as paid
        // (prepay status 1) while passenger 0 stays at 0, so the answer is not applied to the
        // first passenger.
        waitFor("the paid answer", () -> shadowOf(screen).getResultIntent() != null);
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("op_type", 0));
        QueryOrderResponse order = (QueryOrderResponse) shadowOf(screen).getResultIntent().getSerializableExtra("order");
        assertEquals(1, order.selfPassenger().get_prepay().getStatus());
        assertEquals(0, order.get_passengers().get(0).get_prepay().getStatus());
    }

    static double balance(String user) throws Exception {
        // Reads cash.balance from the server's account view rather than from MemoryCache.
        return new JSONObject(get("accounts/view/" + user)).getJSONObject("cash").getDouble("balance");
    }
}
