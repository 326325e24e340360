/*
 * Robolectric tests for the special-car flows: the car-sharing hub's special menu and its trip
 * types, the extras screen that turns toggles into bonus services and opens the order screen,
 * special and custom orders reopened from my orders, and the date-time picker's minimum rule.
 * Sign-in, my-orders navigation, pay and cancel come from RentalTest's static helpers, so these
 * tests follow the same account-per-test pattern. Orders are created through post with URL-encoded
 * fields, and dialogs are confirmed with a looper idle so their posted work runs before the
 * asserts.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.CarWebViewActivity;
import com.jalvitix.carcar.ui.car.StartOffActivity;
import com.jalvitix.carcar.ui.car.custom.CarCustomOrderActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialCarActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialSchedule;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Request.CarSpecialRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.model.BonusService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.jalvitix.carcar.RentalTest.cancelReturnsOpType1;
import static com.jalvitix.carcar.RentalTest.fromMyOrders;
import static com.jalvitix.carcar.RentalTest.payIsAnsweredUnpaid;
import static com.jalvitix.carcar.RentalTest.signedIn;
import static com.jalvitix.carcar.RentalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SpecialCarTest extends JobTest {

    /**
     * Starts with "&" so it can be appended after other query fields; each end has a name and a
     * gps_x/gps_y pair.
     */
    private static final String ROUTE = "&origin_name=home&origin_gps_x=116.397&origin_gps_y=39.909"
            + "&destination_name=airport&destination_gps_x=116.603&destination_gps_y=40.080";

    /** Home, its car-sharing hub, the hub's special-car row. */
    private static CarSpecialSchedule specialMenu() throws Exception {
        // Each call signs in a new account, so every test using the menu gets its own user.
        HomeActivity home = signedIn();
        home.findViewById(R.id.to_car_view).performClick();
        CarShareHome hub = open(home, CarShareHome.class);
        hub.findViewById(R.id.TableRow2).performClick();
        return open(hub, CarSpecialSchedule.class);
    }

    private static CarSpecialRequest tripFor(CarSpecialSchedule menu, int row) throws Exception {
        menu.findViewById(row).performClick();
        // The trip is read back from the "request" extra of the started StartOffActivity;
        // waitForStarted also consumes that intent.
        return (CarSpecialRequest) waitForStarted(menu, StartOffActivity.class).getSerializableExtra("request");
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, such as the next dialog or
        // a started activity, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDialled(Activity from) {
        // Consumes the next started intent, so each call checks a different dial.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void hubOpensTheSpecialMenuWhoseTypesGoToTripSetupAndWhoseServiceRowsDial() throws Exception {
        CarSpecialSchedule menu = specialMenu();
        // Each entry is {row id, expected type, expected is_airport_line}; only tableRow1 marks an
        // airport line.
        int[][] rows = {{R.id.tableRow1, 2, 1}, {R.id.tableRow2, 9, 0}, {R.id.tableRow3, 6, 0}, {R.id.tableRow4, 8, 0}};
        for (int[] row : rows) {
            CarSpecialRequest trip = tripFor(menu, row[0]);
            assertEquals(row[1], (int) trip.getType());
            assertEquals(row[2], trip.getIs_airport_line());
            assertEquals(MemoryCache.getInstance().getUserName(), trip.getUser_id());
        }

        // tableRow5 shows two dialogs in a row: confirming the first starts nothing, and only
        // confirming the second dials.
        menu.findViewById(R.id.tableRow5).performClick();
        confirmDialog();
        assertNull(shadowOf(menu).getNextStartedActivity());
        confirmDialog();
        assertDialled(menu);
        // tableRow6 dials after a single confirmation.
        menu.findViewById(R.id.tableRow6).performClick();
        confirmDialog();
        assertDialled(menu);
    }

    @Test
    public void extrasGoWithTheSpecialOrderToItsScreen() throws Exception {
        // tableRow2 gives type 9, which the order built below keeps.
        CarSpecialRequest trip = tripFor(specialMenu(), R.id.tableRow2);
        // the trip as StartOffActivity fills it in
        trip.setOrigin_name("首都机场T3");
        trip.setOrigin_gps_x(116.603);
        trip.setOrigin_gps_y(40.080);
        trip.setDestination_name("国贸");
        trip.setDestination_gps_x(116.461);
        trip.setDestination_gps_y(39.909);
        // Fields are set here as StartOffActivity would, so the extras screen can be built without
        // running that screen.
        trip.setVehicle(0);
        trip.setDeparture_time(System.currentTimeMillis() + 24 * 3600 * 1000L);
        CarSpecialCarActivity extras = Robolectric.buildActivity(CarSpecialCarActivity.class,
                new Intent(app(), CarSpecialCarActivity.class).putExtra("request", trip)).setup().get();
        // Three of the toggles are switched on; the bill title and other request are typed in
        // after them.
        extras.findViewById(R.id.talk_toggle).performClick();
        extras.findViewById(R.id.usb_toggle).performClick();
        extras.findViewById(R.id.bill_toggle).performClick();
        ((EditText) extras.findViewById(R.id.bill_title)).setText("某某公司");
        ((EditText) extras.findViewById(R.id.other_resquest)).setText("带儿童座椅");

        extras.findViewById(R.id.rightBarItemButton).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("T3到达层5号门");
        confirmDialog();
        QueryOrderResponse order = (QueryOrderResponse) waitForStarted(extras, CarSpecialOrderActivity.class)
                .getSerializableExtra("order");
        // The type from the menu row (9) is carried through the request into the order.
        assertEquals(9, order.getType());
        assertEquals("T3到达层5号门", order.getPickup_location());
        List<String> services = new ArrayList<String>();
        // Bonus services are flattened to name=value in their stored order, so the assertion
        // checks both order and values.
        for (BonusService service : order.get_bonusServices()) {
            services.add(service.getName() + "=" + service.getValue());
        }
        // The three toggled extras and the invoice read 1, the water and luggage rows also read 1,
        // WiFi stays 0, and the typed request is kept as text.
        assertEquals(Arrays.asList("司机主动交谈=1", "车内饮水=1", "车载WiFi=0", "USB充电=1", "行李协助=1", "发票=1",
                "其他需求=带儿童座椅"), services);
    }

    @Test
    public void specialOrderFromMyOrdersShowsBonusRowsPriceRulesPayAndCancel() throws Exception {
        signedIn();
        // Bonus services are posted as index:value pairs, URL-encoded because of the Chinese text
        // in the last pair.
        post("orders/special", "user_id=" + MemoryCache.getInstance().getUserName() + "&type=6&vehicle=0" + ROUTE
                + "&departure_time=" + (System.currentTimeMillis() + 24 * 3600 * 1000L)
                + "&bonus_services=" + encode("0:0,1:1,2:1,3:0,4:1,5:0,6:无"));
        CarSpecialOrderActivity order = fromMyOrders(CarSpecialOrderActivity.class);
        assertEquals("home", text(order, R.id.start_location));
        ViewGroup bonus = (ViewGroup) order.findViewById(R.id.bonus_content);
        // One row per posted pair, seven in all, in index order.
        assertEquals(7, bonus.getChildCount());
        // Row 2 is the pair 2:1, shown as "是"; row 0 (0:0) shows "否", and row 6 shows its text
        // value as posted.
        ViewGroup wifi = (ViewGroup) bonus.getChildAt(2);
        assertEquals("车载WiFi", ((TextView) wifi.getChildAt(0)).getText().toString());
        assertEquals("是", ((TextView) wifi.getChildAt(1)).getText().toString());
        assertEquals("否", ((TextView) ((ViewGroup) bonus.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("无", ((TextView) ((ViewGroup) bonus.getChildAt(6)).getChildAt(1)).getText().toString());

        order.findViewById(R.id.information).performClick();
        // The information link opens the in-app web view with the price page as its "url" extra.
        assertEquals("http://app.fares.example/price.html",
                waitForStarted(order, CarWebViewActivity.class).getStringExtra("url"));
        // Pay is tried first because cancelling finishes the screen.
        payIsAnsweredUnpaid(order);
        cancelReturnsOpType1(order, R.id.cancel_order_view);
    }

    @Test
    public void customOrderFromMyOrdersShowsDescriptionAmountPayAndTheServiceCall() throws Exception {
        signedIn();
        // Only the user and the description are posted; the amount of 50.0 checked below is not
        // part of the request.
        post("orders/custom", "user_id=" + MemoryCache.getInstance().getUserName() + "&desc=" + encode("周六包车去长城"));
        CarCustomOrderActivity order = fromMyOrders(CarCustomOrderActivity.class);
        assertEquals("周六包车去长城", text(order, R.id.order_detail));
        assertEquals("50.0", text(order, R.id.car_fee));
        payIsAnsweredUnpaid(order);

        // The action row of this order does not cancel it: after one confirmation it dials the
        // service line.
        assertEquals("联系客服取消订单", text(order, R.id.action_text));
        order.findViewById(R.id.action_row).performClick();
        confirmDialog();
        assertDialled(order);
    }

    @Test
    public void dateTimePickerOpensOnTheMinimumsDayAndKeepsTimesBeforeTheMinimumOut() throws Exception {
        // A bare Activity hosts the dialog, so the test checks only the picker and not any screen
        // that uses it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar min = Calendar.getInstance();
        // January 10 of next year at 9:30:00 is always in the future, so the minimum is not
        // clamped to now.
        min.set(min.get(Calendar.YEAR) + 1, Calendar.JANUARY, 10, 9, 30, 0);
        // Milliseconds are zeroed so the confirmed value can equal the minimum exactly.
        min.set(Calendar.MILLISECOND, 0);
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, min.getTimeInMillis());
        final long[] picked = new long[1];
        // The callback writes into an array because a lambda can only capture effectively final
        // locals.
        dialog.setTimePickerListener(millis -> picked[0] = millis);
        dialog.show();
        DatePicker day = (DatePicker) dialog.findViewById(R.id.datePicker);
        assertEquals(Calendar.JANUARY, day.getMonth());
        assertEquals(10, day.getDayOfMonth());

        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
        time.setCurrentHour(8);
        // On the minimum's day an hour before it is raised to the minimum's hour: 8 becomes 9.
        assertEquals(9, (int) time.getCurrentHour());
        // 8:45 is let through on the next day, and reset to the minimum back on the minimum's day
        day.updateDate(min.get(Calendar.YEAR), Calendar.JANUARY, 11);
        time.setCurrentHour(8);
        time.setCurrentMinute(45);
        day.updateDate(min.get(Calendar.YEAR), Calendar.JANUARY, 10);
        assertEquals(9, (int) time.getCurrentHour());
        // After the day was moved back, the time has been reset to 9:30, so confirming gives
        // exactly the minimum.
        dialog.findViewById(R.id.sure_button).performClick();
        assertEquals(min.getTimeInMillis(), picked[0]);
    }
}
