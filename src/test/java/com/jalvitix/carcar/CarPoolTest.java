/*
 * Robolectric tests that drive the car-pool screens end to end, from the car-sharing hub to the
 * order screen, against the backend that the inherited helpers post, get, signIn and waitFor
 * reach. Small static helpers click rows, answer pickers and dialogs, and build screens from the
 * intents that earlier screens started. The tests chain them: publish walks hub, launch menu,
 * trip, detail and order screens, while published creates a pool directly on the server for search
 * and filterBy to find. Each helper reads whatever dialog or toast is latest, so its calls must
 * follow the click that opened it. MemoryCache and the PayTask result status are shared static
 * state between steps.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alipay.sdk.app.PayTask;
import com.amap.api.services.core.LatLonPoint;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarPoolingMaxActivity;
import com.jalvitix.carcar.ui.car.CarSelectAirPortAcitvity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.StartOffActivity;
import com.jalvitix.carcar.ui.car.share.CarDetailOption;
import com.jalvitix.carcar.ui.car.share.CarPoolFilterActivity;
import com.jalvitix.carcar.ui.car.share.CarPoolOrderActivity;
import com.jalvitix.carcar.ui.car.share.CarShareSearchDetailActivity;
import com.jalvitix.carcar.ui.car.share.LaunchCarPoolingActivity;
import com.jalvitix.carcar.ui.car.share.SearchConditionActivity;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.ui.im.IMProfileActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Request.QueryCarPoolRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarPoolTest extends JobTest {

    /**
     * Opens the day picker. Under Robolectric the framework's clock stands still (from 1970) while the
     * app's "now" runs on, and the picker compares the two: set it to now first, as a phone's is.
     */
    static void openPicker(Activity screen, int rowId) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        screen.findViewById(rowId).performClick();
    }

    /** Clicks a row that starts a picker for a result, checks the picker and answers for it. */
    static void answer(Activity from, int viewId, Class<? extends Activity> picker, Intent result) {
        from.findViewById(viewId).performClick();
        // The click must have started an activity for a result; its intent is used both to check
        // the target class and as the request key handed back in receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // A start for a result is also queued as a plain started activity; draining it here keeps
        // later waitForStarted or getNextStartedActivity calls from picking up this picker instead
        // of the next real screen.
        shadowOf(from).getNextStartedActivity();
        // Delivers the prepared extras to the screen's onActivityResult with RESULT_OK, as if the
        // picker had finished with that choice.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    static Intent place(String name, double lat, double lng) {
        // LatLonPoint takes latitude first, so place("观前街", 31.3110, 120.6250) means latitude
        // 31.311, longitude 120.625.
        return new Intent().putExtra("detail", name).putExtra("point", new LatLonPoint(lat, lng));
    }

    static Intent airport(String name, String latlng) {
        // The airport picker's answer carries its coordinates as one "lat,lng" string rather than
        // a point.
        return new Intent().putExtra("airport", name).putExtra("latlng", latlng);
    }

    static Intent number(String value) {
        return new Intent().putExtra("result", value);
    }

    /** Picks tomorrow at the given time in the open date-time dialog. */
    static void pickTomorrow(int hour, int minute) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so Jan 31 becomes Feb 1. Calendar.MONTH is
        // zero-based, as DatePicker.updateDate expects, so it is passed unchanged.
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
        // Hours are on the 24-hour clock, so pickTomorrow(10, 30) means 10:30 in the morning.
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        dialog.findViewById(R.id.sure_button).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void rightButton(Activity screen) {
        screen.findViewById(R.id.rightBarItemButton).performClick();
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    static void answerDialog(String input) {
        // The dialog's custom view is cast straight to EditText, so this only fits prompts whose
        // whole view is a single text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Publishes a car pool from the car-sharing hub; returns its order screen. */
    static CarPoolOrderActivity publish(boolean airportLine, boolean freeRide) throws Exception {
        // A new hub is built on every call, so calling publish twice makes two independent screen
        // chains and two orders.
        CarShareHome hub = Robolectric.buildActivity(CarShareHome.class).setup().get();
        LaunchCarPoolingActivity menu = open(hub, R.id.TableRow1, LaunchCarPoolingActivity.class);
        // The launch menu's second row starts the airport trip and its first row starts the
        // in-city trip; the start point is the same for both.
        StartOffActivity trip = open(menu, airportLine ? R.id.tableRow2 : R.id.tableRow1, StartOffActivity.class);
        answer(trip, R.id.tableRow1, CarLocationActivity.class, place("观前街", 31.3110, 120.6250));
        if (airportLine) {
            answer(trip, R.id.tableRow2, CarSelectAirPortAcitvity.class, airport("苏南硕放国际机场", "31.494400,120.429200"));
        } else {
            answer(trip, R.id.tableRow2, CarLocationActivity.class, place("苏州火车站", 31.3300, 120.6100));
        }
        // Submitting the trip starts CarDetailOption, which is then built from exactly the intent
        // the trip sent.
        rightButton(trip);
        CarDetailOption detail = Robolectric.buildActivity(CarDetailOption.class,
                waitForStarted(trip, CarDetailOption.class)).setup().get();
        detail.findViewById(R.id.row_select_start_time).performClick();
        // Start and end windows are 10:00 and 10:30 tomorrow. The end dialog is opened only after
        // the start one is confirmed, because pickTomorrow works on the latest dialog.
        pickTomorrow(10, 0);
        detail.findViewById(R.id.row_select_end_time).performClick();
        pickTomorrow(10, 30);
        if (airportLine) {
            // Airport pools set both a maximum of 3 and a minimum of 2 passengers; the test then
            // expects departure_carpool_num 2 and available_carpool_num 3.
            detail.findViewById(R.id.all_go).performClick();
            answer(detail, R.id.row_select_person_number, CarPoolingMaxActivity.class, number("3"));
            answer(detail, R.id.row_select_min_person, CarPoolingMaxActivity.class, number("2"));
            if (freeRide) {
                detail.findViewById(R.id.free_toggle).performClick();
            }
        } else {
            // In-city pools set only the maximum, so their departure_carpool_num stays 1.
            detail.findViewById(R.id.sure_go_toggle).performClick();
            answer(detail, R.id.maxcarpool_row, CarPoolingMaxActivity.class, number("3"));
        }
        answer(detail, R.id.carpool_luggage_max, CarPoolingMaxActivity.class, number("1"));
        ((EditText) detail.findViewById(R.id.add_content)).setText("穿红色外套");
        rightButton(detail);
        // Submitting asks for the pickup point in a text dialog; the typed text is later shown as
        // pick_location on the order screen.
        answerDialog("观前街北口");
        return Robolectric.buildActivity(CarPoolOrderActivity.class,
                waitForStarted(detail, CarPoolOrderActivity.class)).setup().get();
    }

    /**
     * A business-car pool for six that another phone published (as its CarDetailOption would send it);
     * returns its id. The app's search asks for three free seats.
     */
    static String published(String creator, int allowFree) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Only the hour is set, so minutes and seconds come from the current time: at 14:37:12
        // today, start is tomorrow 11:37:12 and the window ends 1800000 ms (30 minutes) later.
        day.set(Calendar.HOUR_OF_DAY, 11);
        long start = day.getTimeInMillis();
        // gps_x carries longitude and gps_y latitude, so the origin is 120.626 / 31.312, the same
        // point search later picks. Six available seats with one taken make the results row read
        // "1/6".
        String body = post("orders/carpool", "user_id=" + creator + "&origin_name=" + encode("观前街")
                + "&origin_gps_x=120.626&origin_gps_y=31.312&destination_name=" + encode("苏南硕放国际机场")
                + "&destination_gps_x=120.4292&destination_gps_y=31.4944&type=7&vehicle=1&is_airport_line=0"
                + "&departure_time=" + start + "&departure_time_start=" + start + "&departure_time_end=" + (start + 1800000)
                + "&available_carpool_num=6&departure_carpool_num=1&luggage_limits=1&gender=0"
                + "&allow_free=" + allowFree + "&pickup_location=" + encode("机场大巴站旁") + "&description=" + encode("准时出发"));
        // The (?s) flag lets . match line breaks, so the whole body is replaced by the captured
        // id. A body that does not start with {"id":"…" comes back unchanged.
        return body.replaceAll("(?s)^\\{\"id\":\"([^\"]+)\".*", "$1");
    }

    /** Signs in an account with a bound phone (payments ask for one) and waits for its profile and cash. */
    static void signInWithPhone(String account) throws Exception {
        createAccount(account, "secret1");
        // The phone is bound on the server before sign-in, so the profile loaded at sign-in
        // already has it. The "+86" prefix is URL-encoded because a bare '+' in a form body
        // decodes as a space.
        post("users/update", "username=" + account + "&phone=" + encode("+86" + newPhone()));
        signIn(account, "secret1");
        // Polls until MemoryCache holds both the cash record and a profile phone; the payment
        // steps read these from the cache.
        waitFor("profile and cash", new Callable<Boolean>() {
            public Boolean call() {
                MemoryCache cache = MemoryCache.getInstance();
                return cache.getCash() != null && cache.getUser().getProfile().getPhone() != null;
            }
        });
    }

    /** Sets the date in the open date dialog to tomorrow and confirms it. */
    static void pickTomorrowDay() {
        // Unlike the trip times, the search's time row opens a stock DatePickerDialog, so it is
        // set through the dialog itself.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted on the main looper so the chosen date is applied before the
        // caller submits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the car-pool menu: searches the airport route for tomorrow and waits for the results. */
    static CarShareSearchDetailActivity search() throws Exception {
        CarShareHome hub = Robolectric.buildActivity(CarShareHome.class).setup().get();
        LaunchCarPoolingActivity menu = open(hub, R.id.TableRow1, LaunchCarPoolingActivity.class);
        SearchConditionActivity conditions = open(menu, R.id.driver_plan_search, SearchConditionActivity.class);
        // The start coordinates match the server-side pools made by published, so the search
        // returns them.
        answer(conditions, R.id.row_select_start, CarLocationActivity.class, place("观前街", 31.3120, 120.6260));
        answer(conditions, R.id.row_select_end, CarSelectAirPortAcitvity.class, airport("苏南硕放国际机场", "31.494400,120.429200"));
        openPicker(conditions, R.id.row_time);
        pickTomorrowDay();
        rightButton(conditions);
        final CarShareSearchDetailActivity results = Robolectric.buildActivity(CarShareSearchDetailActivity.class,
                waitForStarted(conditions, CarShareSearchDetailActivity.class)).setup().get();
        // Adapter counts include header views, so waiting for more than one item makes sure the
        // list holds more than a single entry before rows are looked up.
        waitFor("search results", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) results.findViewById(R.id.listView)).getAdapter().getCount() > 1;
            }
        });
        return results;
    }

    /** Opens the filter from the results, picks item i for each (row, i) pair and hands the filter back. */
    static CarPoolFilterActivity filterBy(CarShareSearchDetailActivity results, int... rowsAndItems) {
        rightButton(results);
        // The filter is started for a result, and its intent is the request key used to hand its
        // answer back.
        ShadowActivity.IntentForResult started = shadowOf(results).getNextStartedActivityForResult();
        shadowOf(results).getNextStartedActivity();
        // The filter screen is built from the same intent, so it sees the extras the results
        // screen sent, including earlier filter choices.
        CarPoolFilterActivity filter = Robolectric.buildActivity(CarPoolFilterActivity.class, started.intent).setup().get();
        // Arguments come in (row, item) pairs: filterBy(results, R.id.free_filter, 1) clicks the
        // free row and picks item 1 in its list dialog. With no pairs, the filter is just
        // confirmed as it stands; an odd count throws at i + 1.
        for (int i = 0; i < rowsAndItems.length; i += 2) {
            filter.findViewById(rowsAndItems[i]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(rowsAndItems[i + 1]);
        }
        rightButton(filter);
        // The filter's own result code and intent go back to the results screen, which applies
        // them to its list. The filter is returned so callers can read its summary texts.
        shadowOf(results).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        return filter;
    }

    /** The list position of the order with this id, or -1. */
    static int row(Activity screen, String orderId) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Scanning starts after the header views, whose items are not orders. The returned value
        // is a ListView position including that offset, ready for performItemClick.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (orderId.equals(((QueryOrderResponse) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    static View rowView(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // A null convertView makes the adapter build a fresh row that is never attached to the
        // list, which is enough to read its texts and visibility.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a result row and opens the order screen it starts (after the refine). */
    static CarPoolOrderActivity openRow(Activity results, String orderId) throws Exception {
        ListView list = (ListView) results.findViewById(R.id.listView);
        int position = row(results, orderId);
        // The row id is passed as 0; the list's item click listener decides which screen to start
        // from the position.
        list.performItemClick(rowView(results, position), position, 0);
        return Robolectric.buildActivity(CarPoolOrderActivity.class,
                waitForStarted(results, CarPoolOrderActivity.class)).setup().get();
    }

    static boolean shown(Activity screen, int id) {
        // Searching from the decor view covers the whole window, not just the content layout.
        return shown(screen.getWindow().getDecorView(), id);
    }

    static boolean shown(View view, int id) {
        // Both INVISIBLE and GONE count as not shown. An id missing from the view makes
        // findViewById return null and the call throw.
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void publishInCityAndAirportCarPools() throws Exception {
        String account = newAccount();
        // The account must be signed in before publishing, since the order is created for the
        // signed-in user.
        createAccount(account, "secret1");
        signIn(account, "secret1");

        CarPoolOrderActivity inCity = publish(false, false);
        QueryOrderResponse order = (QueryOrderResponse) inCity.getIntent().getSerializableExtra("order");
        // In-city pools are type 1, with departure 1 and available 3 from the detail screen's
        // choices.
        assertEquals(1, order.getType());
        assertEquals(1, order.get_carpool().getDeparture_carpool_num());
        assertEquals(3, order.get_carpool().getAvailable_carpool_num());
        assertEquals("观前街北口", text(inCity, R.id.pick_location));
        assertEquals("穿红色外套", text(inCity, R.id.notes));
        assertEquals("1", text(inCity, R.id.lug_number));
        assertTrue(order.getPrePay().getAmount() > 0);
        // The price is shown with two decimals followed by ￥, for example 12.5 becomes "12.50￥".
        // String.format uses the default locale, as the app's text does.
        assertEquals(String.format("%.2f￥", order.getPrePay().getAmount()), text(inCity, R.id.price));
        // The actual text is the failure message, so a mismatch shows what the screen displayed
        // instead of hh:mm:ss.
        assertTrue(text(inCity, R.id.order_time), text(inCity, R.id.order_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        // On the creator's own order, the action row offers cancellation.
        assertEquals("取消订单", text(inCity, R.id.action_text));

        CarPoolOrderActivity airport = publish(true, true);
        order = (QueryOrderResponse) airport.getIntent().getSerializableExtra("order");
        // Airport pools are type 7. allow_free is 1 because the free toggle was clicked, and
        // departure is 2 from the minimum person choice.
        assertEquals(7, order.getType());
        assertEquals(1, order.getAllow_free());
        assertEquals(2, order.get_carpool().getDeparture_carpool_num());
        assertEquals("苏南硕放国际机场", text(airport, R.id.end_location));
    }

    @Test
    public void rulesDialogAndSearchConditions() throws Exception {
        CarShareHome hub = Robolectric.buildActivity(CarShareHome.class).setup().get();
        LaunchCarPoolingActivity menu = open(hub, R.id.TableRow1, LaunchCarPoolingActivity.class);
        // The information row opens the rules dialog without any sign-in.
        menu.findViewById(R.id.information).performClick();
        assertEquals("拼车规则小贴士：", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        SearchConditionActivity inCity = open(menu, R.id.row_search, SearchConditionActivity.class);
        assertEquals(app().getString(R.string.input_end), text(inCity, R.id.end_text_view));
        // Submitting an empty form must show the incomplete-information toast and start nothing.
        rightButton(inCity);
        assertEquals("信息不完整！", ShadowToast.getTextOfLatestToast());
        answer(inCity, R.id.row_select_start, CarLocationActivity.class, place("观前街", 31.3120, 120.6260));
        answer(inCity, R.id.row_select_end, CarLocationActivity.class, place("苏州火车站", 31.3300, 120.6100));
        openPicker(inCity, R.id.row_time);
        pickTomorrowDay();
        rightButton(inCity);
        // The search request travels in the intent the results screen receives, so its fields can
        // be checked without opening that screen.
        QueryCarPoolRequest request = (QueryCarPoolRequest) waitForStarted(inCity, CarShareSearchDetailActivity.class)
                .getSerializableExtra("request");
        // Only a day is picked, so departure_time must be tomorrow's local midnight in
        // milliseconds.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), request.getDeparture_time());
        // Destination gps_x is the longitude given to place(…, 31.3300, 120.6100), and origin
        // gps_y is the latitude 31.3120.
        assertEquals(120.6100, request.getDestination_gps_x(), 1e-9);
        assertEquals(31.3120, request.getOrigin_gps_y(), 1e-9);
        assertEquals("苏州火车站", request.getDestination_name());

        // The driver-plan row gives the airport search: its end field prompts for an airport and
        // uses the airport picker.
        SearchConditionActivity toAirport = open(menu, R.id.driver_plan_search, SearchConditionActivity.class);
        assertEquals(app().getString(R.string.input_airport), text(toAirport, R.id.end_text_view));
        answer(toAirport, R.id.row_select_end, CarSelectAirPortAcitvity.class, airport("苏南硕放国际机场", "31.494400,120.429200"));
        assertEquals("苏南硕放国际机场", text(toAirport, R.id.end_text_view));
    }

    @Test
    public void searchResultsShowOwnersAndFilterNarrowsThem() throws Exception {
        // The owner is only created, never signed in here; both pools go through the server, so
        // the searcher sees them as someone else's. One allows free rides, the other does not.
        String owner = newAccount();
        createAccount(owner, "secret1");
        String free = published(owner, 1);
        String paidOnly = published(owner, 0);
        String account = newAccount();
        createAccount(account, "secret1");
        signIn(account, "secret1");

        CarShareSearchDetailActivity results = search();
        assertTrue(row(results, free) > 0);
        View cell = rowView(results, row(results, paidOnly));
        assertEquals(owner, ((TextView) cell.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1/6", ((TextView) cell.findViewById(R.id.number)).getText().toString());
        // The allow_free badge must be hidden on the paid-only row and visible on the free one.
        assertTrue(!shown(cell, R.id.allow_free) && shown(rowView(results, row(results, free)), R.id.allow_free));

        // Free filter item 1 reads "是" in the summary and removes the paid-only pool from the
        // list.
        assertEquals("是", text(filterBy(results, R.id.free_filter, 1), R.id.free_text));
        assertEquals(-1, row(results, paidOnly));
        assertTrue(row(results, free) > 0);
        // both are sure-go car pools taking 1 piece of luggage
        filterBy(results, R.id.sure_go_filter, 2);
        assertEquals(-1, row(results, free));
        // Even with sure-go item 1, luggage item 2 still excludes it.
        filterBy(results, R.id.sure_go_filter, 1, R.id.lug_filter, 2);
        assertEquals(-1, row(results, free));
        // Luggage item 1 brings the free pool back.
        filterBy(results, R.id.lug_filter, 1);
        assertTrue(row(results, free) > 0);

        CarPoolOrderActivity order = openRow(results, free);
        // The opened pool lists only its owner as passenger, and the price row stays hidden for
        // this viewer.
        assertEquals(1, ((LinearLayout) order.findViewById(R.id.passenger_content)).getChildCount());
        assertEquals(owner, text(order, R.id.originator));
        assertTrue(!shown(order, R.id.price_row));
    }

    @Test
    public void timeSlotFilterKeepsTheCarPoolsLeavingInItAndShowsItAgain() throws Exception {
        String owner = newAccount();
        createAccount(owner, "secret1");
        String id = published(owner, 0);
        String account = newAccount();
        createAccount(account, "secret1");
        signIn(account, "secret1");

        CarShareSearchDetailActivity results = search();
        // the car pool leaves tomorrow between 11:00 and 12:00
        filterBy(results, R.id.time_filter, 4);
        assertEquals(-1, row(results, id));
        // Slot item 4 leaves the pool out and item 5 keeps it.
        filterBy(results, R.id.time_filter, 5);
        assertTrue(row(results, id) > 0);
        // Confirming the filter with no new choices shows the kept slot as "11:00-13:00", and the
        // pool stays listed.
        assertEquals("11:00-13:00", text(filterBy(results), R.id.time_text));
        assertTrue(row(results, id) > 0);
    }

    @Test
    public void joinASearchedCarPoolAndSeeThePayChoice() throws Exception {
        String owner = newAccount();
        createAccount(owner, "secret1");
        String id = published(owner, 0);
        String account = newAccount();
        // Joining leads to payment, which needs an account with a bound phone.
        signInWithPhone(account);

        CarPoolOrderActivity order = openRow(search(), id);
        // To a signed-in user who is not a member, the action row offers joining.
        assertEquals("加入拼车", text(order, R.id.action_text));
        order.findViewById(R.id.action_row).performClick();
        waitFor("join", new Callable<Boolean>() {
            public Boolean call() {
                return "加入拼车成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server's refined order must now name the joining account as a user.
        assertTrue(get("orders/refine/" + id).contains("\"user\":\"" + account + "\""));
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the join dialog leads to the pay dialog. Idling the main looper lets it open,
        // and it must be a different dialog object from the join dialog.
        join.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pay != join);
        assertTrue(shadowOf(pay).getTitle().toString().startsWith("需支付"));
        // The pay choice lists Alipay as its first item.
        assertEquals("支付宝支付", shadowOf(pay).getItems()[0].toString());
    }

    @Test
    public void inviteAFreeRiderToAnOwnPaidAirportCarPool() throws Exception {
        String friend = newAccount();
        createAccount(friend, "secret1");
        String account = newAccount();
        signInWithPhone(account);
        CarPoolOrderActivity order = publish(true, true);
        // On the creator's own airport pool, inviting is hidden until it is paid.
        assertTrue(!shown(order, R.id.invite_other));

        // The stubbed PayTask returns this status, which here leads to the success toast. The
        // finally block restores "6001" even if the wait fails, so later tests do not inherit a
        // paid result.
        PayTask.setResultStatusForTest("9000");
        try {
            order.findViewById(R.id.pay_order_view).performClick();
            // Item 0 of the pay dialog is the Alipay choice.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            waitFor("paid", new Callable<Boolean>() {
                public Boolean call() {
                    return "支付成功".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            PayTask.setResultStatusForTest("6001");
        }
        assertTrue(shown(order, R.id.invite_other));

        order.findViewById(R.id.invite_other).performClick();
        // A fresh name that was never registered must bring the no-such-user toast before a real
        // account is invited.
        answerDialog(newAccount());
        waitFor("unknown account", new Callable<Boolean>() {
            public Boolean call() {
                return "无此用户".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        order.findViewById(R.id.invite_other).performClick();
        answerDialog(friend);
        waitFor("invite", new Callable<Boolean>() {
            public Boolean call() {
                return "邀请已发出".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String orderId = ((QueryOrderResponse) order.getIntent().getSerializableExtra("order")).getId();
        // The friend's invite list on the server must hold this order's id.
        assertTrue(get("invite?user_id=" + friend).contains("\"order_id\":\"" + orderId + "\""));
    }

    @Test
    public void passengerRowsOpenTheFriendAndTheOwnProfile() throws Exception {
        String owner = newAccount();
        createAccount(owner, "secret1");
        String id = published(owner, 0);
        String account = newAccount();
        createAccount(account, "secret1");
        // The searcher is made a passenger on the server before sign-in, so the opened order shows
        // two passenger rows and the cancel action.
        post("orders/add_passenger", "order_id=" + id + "&user_id=" + account);
        signIn(account, "secret1");

        CarPoolOrderActivity order = openRow(search(), id);
        LinearLayout passengers = (LinearLayout) order.findViewById(R.id.passenger_content);
        assertEquals(2, passengers.getChildCount());
        assertEquals("取消订单", text(order, R.id.action_text));
        // The first passenger row is the owner and opens the friend profile with the owner's id
        // under "userID".
        passengers.getChildAt(0).performClick();
        Intent friend = waitForStarted(order, IMFriendProfileActivity.class);
        assertEquals(owner, friend.getStringExtra("userID"));
        // Building the profile screens only checks that they start from the sent intents without
        // throwing.
        Robolectric.buildActivity(IMFriendProfileActivity.class, friend).setup();
        // The second row is the signed-in user and opens the user's own profile screen instead.
        passengers.getChildAt(1).performClick();
        Robolectric.buildActivity(IMProfileActivity.class, waitForStarted(order, IMProfileActivity.class)).setup();
    }
}
