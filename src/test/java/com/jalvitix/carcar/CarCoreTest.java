/*
 * Drives the booking screens end to end under Robolectric. Each test signs in a fresh account
 * through home, taps views on HomeActivity and the activities it starts, and checks what the
 * screens show against what the server returns through the inherited get helper. Robolectric only
 * records started activities and does not run them. Helpers such as pickPlace, pickAirport and
 * pickTime therefore build each picker from its captured Intent, operate it, and hand its result
 * back with receiveResult. Places, offers and orders arrive asynchronously, so most checks poll
 * with waitFor. CarOrderTest imports the static helpers, so changing them affects both classes.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.PoiItem;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarSelectAirPortAcitvity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.CustomerUseCarActivity;
import com.jalvitix.carcar.ui.car.CarWebViewActivity;
import com.jalvitix.carcar.ui.car.SearchLocationActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalActivity;
import com.jalvitix.carcar.ui.car.share.LaunchCarPoolingActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialSchedule;
import com.jalvitix.carcar.ui.car.usenow.UseCarNowActivity;
import com.jalvitix.carcar.ui.car.wish.WishCarShareHomeActivity;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarCoreTest extends JobTest {

    /**
     * Every account these tests create uses this password. CarOrderTest imports it, and the
     * phone-binding screen is expected to receive it as an extra.
     */
    static final String PASSWORD = "secret1";

    @Test
    public void placePickerLocatesRefusesOtherCitiesAndMovesToASearchedPlace() throws Exception {
        HomeActivity home = home(false);
        // Sets the position that the AMap location client reports to this test's picker.
        System.setProperty(AMapLocationClient.LOCATION_SETTING, "31.2304,121.4737"); // the phone is in Shanghai
        try {
            click(home, R.id.relativeLayout1);
            // The picker is only recorded, not run; building it from the captured Intent gives it
            // the extras home sent, including its title.
            Intent started = waitForStarted(home, CarLocationActivity.class);
            CarLocationActivity picker = Robolectric.buildActivity(CarLocationActivity.class, started).setup().get();
            assertEquals("选择起点", text(picker, R.id.title_text));
            ListView places = (ListView) picker.findViewById(R.id.listview);
            // Nearby places load asynchronously from the simulated position, so the list is polled
            // until it fills before row 0 is read.
            waitFor("places near the fix", () -> places.getCount() > 0);
            assertEquals("人民广场", title(places, 0));
            // A Shanghai start is refused with a toast saying that only the Suzhou area is
            // supported, and the picker stays open for another choice.
            confirm(picker);
            assertEquals("对不起，目前只支持苏州地区", ShadowToast.getTextOfLatestToast());
            assertFalse(picker.isFinishing());

            View searchBox = picker.findViewById(R.id.search_et);
            // The search box reacts to touch rather than to a click, so a down and an up event are
            // dispatched to make it start SearchLocationActivity.
            searchBox.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            searchBox.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
            Intent searching = waitForStarted(picker, SearchLocationActivity.class);
            SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, searching).setup().get();
            EditText key = (EditText) search.findViewById(R.id.search_et);
            key.setText("拙政园");
            // Sends the keyboard's search action, which runs the query for the typed keyword;
            // results arrive later, hence the wait below.
            key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView found = (ListView) search.findViewById(R.id.listview);
            waitFor("search results", () -> found.getCount() > 0);
            // Tapping the first result sets the search screen's result. receiveResult delivers it
            // to the picker by hand because the two activities were built separately.
            found.performItemClick(null, 0, 0);
            shadowOf(picker).receiveResult(searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
            // The picker moves to the returned place and reloads its nearby list, so the first row
            // becomes the searched place only once that reload completes.
            waitFor("the camera at the found place", () -> "拙政园".equals(title(places, 0)));

            confirm(picker);
            // The confirmed result carries the name as detail and the whole PoiItem as poi_item;
            // both must hold the searched place's title.
            Intent place = shadowOf(picker).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals("拙政园", place.getStringExtra("detail"));
            assertEquals("拙政园", ((PoiItem) place.getParcelableExtra("poi_item")).getTitle());
            // Once home has the start place, it immediately starts the picker again, this time
            // titled for choosing the destination.
            shadowOf(home).receiveResult(started, Activity.RESULT_OK, place);
            assertEquals("选择终点", waitForStarted(home, CarLocationActivity.class).getStringExtra("title"));
        } finally {
            // Cleared in finally so that later tests, which never set it, do not inherit the
            // Shanghai position even when an assertion above fails.
            System.clearProperty(AMapLocationClient.LOCATION_SETTING);
        }
    }

    @Test
    public void useNowComparesTheProvidersOffersAndGoesToOrderThem() throws Exception {
        HomeActivity home = home(false);
        click(home, R.id.relativeLayout1);
        // Row 0 becomes the start and row 3 the destination. Each pickPlace waits for the picker
        // that home started after the previous step.
        PoiItem from = pickPlace(home, 0).getParcelableExtra("poi_item");
        PoiItem to = pickPlace(home, 3).getParcelableExtra("poi_item");
        UseCarNowActivity compare = open(home, UseCarNowActivity.class);
        ListView offers = (ListView) compare.findViewById(R.id.listView);
        waitFor("the offers", () -> offers.getCount() > 0);
        // The expected route comes from the server's compare/distance for the same two PoiItems
        // the screen received, with longitude as x and latitude as y.
        JSONObject route = new JSONObject(get("compare/distance?origin_gps_x=" + from.getLatLonPoint().getLongitude()
                + "&origin_gps_y=" + from.getLatLonPoint().getLatitude() + "&destination_gps_x="
                + to.getLatLonPoint().getLongitude() + "&destination_gps_y=" + to.getLatLonPoint().getLatitude()));
        // Distance is shown with one decimal followed by 公里. Time arrives in milliseconds and
        // integer division gives whole minutes, e.g. 754000 ms shows as 12分钟.
        assertEquals(String.format("%.1f公里", route.getDouble("distance")), text(compare, R.id.distance_text));
        assertEquals(route.getLong("time") / 60000 + "分钟", text(compare, R.id.time_text));
        // An immediate trip has no time row, unlike the appointment and airport modes tested
        // below.
        assertEquals(View.GONE, compare.findViewById(R.id.select_time).getVisibility());
        // platforms also asserts that the rows ascend by price. radio1 narrows the list so that
        // the taxi-dispatch entry drops out.
        assertEquals("[出租车电召, 快行, 转转]", platforms(offers));
        click(compare, R.id.radio1);
        assertEquals("[快行, 转转]", platforms(offers));

        // This provider's button starts a view of its download link instead of ordering in the
        // app.
        offer(offers, "快行").performClick();
        assertEquals("http://download.example/kuaixing.apk", shadowOf(compare).getNextStartedActivity().getDataString());
        click(compare, R.id.radio0);
        // radio0 brings the taxi entry back. Its button asks through a dialog showing
        // taxi_service_dial, and confirming starts a dial.
        offer(offers, "出租车电召").performClick();
        assertEquals(compare.getString(R.string.taxi_service_dial), message(clickDialog(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("tel:051267776777", shadowOf(compare).getNextStartedActivity().getDataString());
        click(compare, R.id.radio2);
        offer(offers, "转转").performClick();
        // The in-app provider opens CarSpecialOrderActivity directly, with an order already built:
        // type 2, vehicle "2", the picked start, and a departure within a minute of now because no
        // time was chosen.
        QueryOrderResponse order = (QueryOrderResponse) waitForStarted(compare, CarSpecialOrderActivity.class)
                .getSerializableExtra("order");
        assertEquals(2, order.getType());
        assertEquals("2", order.getVehicle());
        assertEquals(from.getTitle(), order.getOrigin_name());
        assertTrue(Math.abs(order.getDeparture_time() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void pickUpStartsAtAnAirportAndListsOffersOnceATimeIsPicked() throws Exception {
        HomeActivity home = home(false);
        // relativeLayout2 shows a chooser. Item 0 is pick-up (接机); item 1, used in a later test,
        // is send-off.
        click(home, R.id.relativeLayout2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UseCarNowActivity pickUp = open(home, UseCarNowActivity.class);
        assertEquals("接机", text(pickUp, R.id.title_text));
        // In pick-up mode the start row opens the airport picker and the end row opens the
        // ordinary place picker.
        click(pickUp, R.id.start_view);
        pickAirport(pickUp, 0);
        assertEquals("苏南硕放国际机场", text(pickUp, R.id.start_location));
        click(pickUp, R.id.end_view);
        pickPlace(pickUp, 0);
        // The time row appears only after both ends are set. No offers are fetched until a time is
        // picked, so the list starts empty.
        waitFor("the time row", () -> pickUp.findViewById(R.id.select_time).getVisibility() == View.VISIBLE);
        ListView offers = (ListView) pickUp.findViewById(R.id.listView);
        assertEquals(0, offers.getCount());
        click(pickUp, R.id.select_time);
        pickTime();
        waitFor("the offers", () -> offers.getCount() > 0);
        // This provider opens its order page inside CarWebViewActivity, which receives the page in
        // the url extra.
        offer(offers, "易约车").performClick();
        assertEquals("http://yiyueche.example/m/order",
                waitForStarted(pickUp, CarWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void appointmentOrdersTheInAppCarForThePickedTime() throws Exception {
        HomeActivity home = home(false);
        // relativeLayout3 is the appointment mode. Home starts the start picker and then the end
        // picker before UseCarNowActivity opens.
        click(home, R.id.relativeLayout3);
        pickPlace(home, 0);
        pickPlace(home, 2);
        UseCarNowActivity appointment = open(home, UseCarNowActivity.class);
        assertEquals("预约用车", text(appointment, R.id.title_text));
        waitFor("the time row", () -> appointment.findViewById(R.id.select_time).getVisibility() == View.VISIBLE);
        click(appointment, R.id.select_time);
        long picked = pickTime();
        ListView offers = (ListView) appointment.findViewById(R.id.listView);
        waitFor("the offers", () -> offers.getCount() > 0);
        offer(offers, "转转").performClick();
        QueryOrderResponse order = (QueryOrderResponse) waitForStarted(appointment, CarSpecialOrderActivity.class)
                .getSerializableExtra("order");
        // Equal to the millisecond, because pickTime zeroes seconds and milliseconds and the order
        // keeps exactly the picked time.
        assertEquals(picked, order.getDeparture_time());
    }

    @Test
    public void anotherTimeEmptiesTheListedOffersUntilItsOwnArrive() throws Exception {
        HomeActivity home = home(false);
        click(home, R.id.relativeLayout3);
        pickPlace(home, 0);
        pickPlace(home, 2);
        UseCarNowActivity appointment = open(home, UseCarNowActivity.class);
        waitFor("the time row", () -> appointment.findViewById(R.id.select_time).getVisibility() == View.VISIBLE);
        click(appointment, R.id.select_time);
        pickTime();
        ListView offers = (ListView) appointment.findViewById(R.id.listView);
        waitFor("the offers", () -> offers.getCount() > 0);
        // Picking a second time must empty the list at once, before the new offers have come back.
        click(appointment, R.id.select_time);
        pickTime();
        assertEquals(0, offers.getCount()); // the list was told, so no relayout meets rows that are gone
        waitFor("the offers for the new time", () -> offers.getCount() > 0);
    }

    @Test
    public void airportPickerReturnsNameAndPositionOrOffersTheServiceNumber() throws Exception {
        HomeActivity home = home(false);
        click(home, R.id.relativeLayout2);
        // Item 1 of the chooser is send-off (送机): the start is an ordinary place and the end is an
        // airport, the reverse of pick-up.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        UseCarNowActivity sendOff = open(home, UseCarNowActivity.class);
        assertEquals("送机", text(sendOff, R.id.title_text));
        click(sendOff, R.id.start_view);
        waitForStarted(sendOff, CarLocationActivity.class);
        click(sendOff, R.id.end_view);
        Intent started = waitForStarted(sendOff, CarSelectAirPortAcitvity.class);
        CarSelectAirPortAcitvity airports = Robolectric.buildActivity(CarSelectAirPortAcitvity.class, started).setup().get();
        ListView list = (ListView) airports.findViewById(R.id.listView);
        // The last row is the other-airports entry rather than an airport, so tapping it offers a
        // call to the service number instead of returning a result.
        int other = list.getCount() - 1;
        assertEquals("其他机场", list.getItemAtPosition(other));
        list.performItemClick(null, other, other);
        assertEquals("该功能需要人工坐席进行服务接洽，将拨号：4001234567", message(clickDialog(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("tel:4001234567", shadowOf(airports).getNextStartedActivity().getDataString());
        // The picker stays open after the call is offered, so the row tap below can still return
        // an airport.
        assertFalse(airports.isFinishing());

        // Row 1 returns the airport name and its position as "lat,lng" with six decimals; once
        // received, the name shows in end_location.
        list.performItemClick(null, 1, 1);
        Intent airport = shadowOf(airports).getResultIntent();
        assertEquals("上海虹桥国际机场", airport.getStringExtra("airport"));
        assertEquals("31.197900,121.336300", airport.getStringExtra("latlng"));
        shadowOf(sendOff).receiveResult(started, Activity.RESULT_OK, airport);
        assertEquals("上海虹桥国际机场", text(sendOff, R.id.end_location));
    }

    @Test
    public void customRequestWithoutABoundPhoneAsksForOne() throws Exception {
        HomeActivity home = home(false);
        // relativeLayout6 opens the custom request screen. This account has no bound phone, so
        // submitting asks to bind one.
        click(home, R.id.relativeLayout6);
        CustomerUseCarActivity custom = open(home, CustomerUseCarActivity.class);
        ((EditText) custom.findViewById(R.id.editText1)).setText("明天八点送两位老人去火车站");
        click(custom, R.id.submit_text);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts RegistSuccessActivity with the account, the password and type 2, and
        // no order reaches the server.
        Intent bind = waitForStarted(custom, RegistSuccessActivity.class);
        assertEquals(MemoryCache.getInstance().getUserName(), bind.getStringExtra("account"));
        assertEquals(PASSWORD, bind.getStringExtra("password"));
        assertEquals(2, bind.getIntExtra("type", 0));
        assertEquals(0, orders(MemoryCache.getInstance().getUserName()).length());
    }

    @Test
    public void customRequestSendsTheTextWithItsCountAndAHeldVoiceNote() throws Exception {
        HomeActivity home = home(true);
        String user = MemoryCache.getInstance().getUserName();
        // deBlocking on home opens the same CustomerUseCarActivity that relativeLayout6 opens.
        click(home, R.id.deBlocking);
        CustomerUseCarActivity custom = open(home, CustomerUseCarActivity.class);
        EditText words = (EditText) custom.findViewById(R.id.editText1);
        // text_restrict shows how many characters are left and counts down as text goes in.
        assertEquals("300", text(custom, R.id.text_restrict));
        type(words, "ab中");
        assertEquals("298", text(custom, R.id.text_restrict));
        // This insert overflows the limit: the box keeps "ab" followed by 299 中, and the counter
        // reaches 0.
        type(words, new String(new char[300]).replace('\0', '中'));
        assertEquals("ab" + new String(new char[299]).replace('\0', '中'), words.getText().toString());
        assertEquals("0", text(custom, R.id.text_restrict));
        // setText empties the box and puts the cursor back at 0 before the real request is typed.
        words.setText("");
        type(words, "明天八点从观前街去机场，两件行李");
        click(custom, R.id.submit_text);
        // The success dialog arrives after the server answers, and its neutral button closes the
        // screen.
        waitForDialog("提交成功，稍后会有客服与您联系");
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(custom.isFinishing());
        // orders lists the newest first, so index 0 is the request just sent, stored with type 0
        // and the typed text.
        JSONObject sent = orders(user).getJSONObject(0);
        assertEquals(0, sent.getInt("type"));
        assertEquals("明天八点从观前街去机场，两件行李", sent.getString("description"));

        // The rental screen's tableRow4 opens the request screen again, this time used for a voice
        // note.
        click(home, R.id.relativeLayout5);
        CarRentalActivity rental = open(home, CarRentalActivity.class);
        click(rental, R.id.tableRow4);
        CustomerUseCarActivity voice = open(rental, CustomerUseCarActivity.class);
        // External storage is marked mounted before the hold, so the screen sees writable storage
        // when recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View hold = voice.findViewById(R.id.submit_audio);
        // A down event followed by a long click starts recording. The file is written while the
        // button is still held, and the up event ends the recording and asks whether to upload it.
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        hold.performLongClick();
        // what the microphone recorded while the button was held
        Files.write(new File(voice.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "my_new.amr").toPath(), new byte[] {35, 33, 65, 77, 82, 10, 1, 2});
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals("录音成功，确定上传吗？", message(clickDialog(DialogInterface.BUTTON_POSITIVE)));
        // The upload adds a second order. The text order's id is now at index 1, so index 0 is the
        // new order, which carries a voice value.
        waitFor("the voice note on the server", () -> orders(user).length() == 2);
        assertEquals(sent.getString("id"), orders(user).getJSONObject(1).getString("id"));
        assertFalse(orders(user).getJSONObject(0).isNull("voice"));
    }

    @Test
    public void carSharingHubOpensTheCarPoolSpecialCarAndWishMenus() throws Exception {
        HomeActivity home = home(false);
        // to_car_view opens the hub. Each row is clicked on the same hub instance, and only the
        // class of the started activity is checked.
        click(home, R.id.to_car_view);
        CarShareHome hub = open(home, CarShareHome.class);
        click(hub, R.id.TableRow1);
        waitForStarted(hub, LaunchCarPoolingActivity.class);
        click(hub, R.id.TableRow2);
        waitForStarted(hub, CarSpecialSchedule.class);
        click(hub, R.id.TableRow4);
        waitForStarted(hub, WishCarShareHomeActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    static void click(Activity activity, int id) {
        // performClick calls the listener directly without any touch event. An id missing from the
        // screen fails with a NullPointerException.
        activity.findViewById(id).performClick();
    }

    /** Types the text at the cursor, as the keyboard does. */
    static void type(EditText box, String text) {
        // Editable.insert passes the text through the box's InputFilters and TextWatchers, so a
        // length limit and the remaining-characters counter react as they do to typing.
        box.getText().insert(box.getSelectionStart(), text);
    }

    /** The user's orders on the server, newest first. */
    static JSONArray orders(String user) throws Exception {
        // Reads the rows array of the server's JSON answer. Callers rely on its length and on the
        // newest-first order.
        return new JSONObject(get("orders?user=" + user)).getJSONArray("rows");
    }

    /** Presses OK in the date and time picker that shows; returns the time it picked. */
    static long pickTime() {
        // Takes the latest dialog as the picker, so it must run right after the click that opened
        // the date and time dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = (DatePicker) picker.findViewById(R.id.datePicker);
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
        Calendar picked = Calendar.getInstance();
        // Read before sure_button is pressed, from the values the pickers show. Seconds and
        // milliseconds are zeroed so the result can be compared exactly with an order's departure
        // time.
        picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
        picked.set(Calendar.MILLISECOND, 0);
        picker.findViewById(R.id.sure_button).performClick();
        return picked.getTimeInMillis();
    }

    /** The providers listed (sorted by name), checking the offers come cheapest first. */
    static String platforms(ListView offers) {
        // names is sorted only after the walk: the loop checks the price order, and the returned
        // list checks only who is offered.
        List<String> names = new ArrayList<>();
        double last = 0;
        for (int i = 0; i < offers.getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, so rows that
            // would be off-screen are checked as well.
            View row = offers.getAdapter().getView(i, null, offers);
            names.add(((TextView) row.findViewById(R.id.platform_text)).getText().toString());
            // The first character of the price text is skipped and the rest must parse as a
            // double. last starts at 0, so equal prices pass but any drop in price fails.
            double price = Double.parseDouble(((TextView) row.findViewById(R.id.current_price)).getText().toString().substring(1));
            assertTrue("cheapest first", price >= last);
            last = price;
        }
        Collections.sort(names);
        return names.toString();
    }

    /** The go-order button of the provider's offer. */
    static View offer(ListView offers, String platform) {
        // Returns the button of the first matching row. The row is built fresh, so the click
        // reaches the listener the adapter set while building it; if no row matches, the test
        // fails.
        for (int i = 0; i < offers.getCount(); i++) {
            View row = offers.getAdapter().getView(i, null, offers);
            if (platform.equals(((TextView) row.findViewById(R.id.platform_text)).getText().toString())) {
                return row.findViewById(R.id.go_order_button);
            }
        }
        throw new AssertionError("no offer from " + platform);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new account signed in, with a phone bound first when asked. */
    static HomeActivity home(boolean phone) throws Exception {
        // newAccount gives each test its own user, so orders and appointments from one test never
        // show up in another.
        String account = newAccount();
        createAccount(account, PASSWORD);
        if (phone) {
            // The phone is bound on the server before sign-in, so the profile that sign-in loads
            // already has it.
            CarOrderTest.bindPhone(account);
        }
        HomeActivity home = signIn(account, PASSWORD);
        if (phone) {
            // The profile reaches MemoryCache after signIn returns, so this wait keeps later steps
            // from reading a null phone.
            waitFor("the bound phone", () -> MemoryCache.getInstance().getUser().getProfile().getPhone() != null);
        }
        return home;
    }

    /** Runs the place picker the activity started: taps a row of the places near the fix and confirms it. */
    static Intent pickPlace(Activity from, int row) throws Exception {
        // Must follow the click that started the picker. waitForStarted returns that Intent, and
        // receiveResult later uses it to route the answer back to from.
        Intent started = waitForStarted(from, CarLocationActivity.class);
        CarLocationActivity picker = Robolectric.buildActivity(CarLocationActivity.class, started).setup().get();
        ListView places = (ListView) picker.findViewById(R.id.listview);
        // Waits for more than row entries so that the tapped position exists.
        waitFor("places near the fix", () -> places.getCount() > row);
        places.performItemClick(null, row, row);
        // confirm waits out the delayed confirm button; only after it is pressed does the picker
        // hold a result Intent.
        confirm(picker);
        Intent place = shadowOf(picker).getResultIntent();
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, place);
        return place;
    }

    /** Runs the airport picker the activity started: taps a row. */
    static Intent pickAirport(Activity from, int row) throws Exception {
        // Unlike the place picker, a row tap alone sets the result, with no confirm step.
        Intent started = waitForStarted(from, CarSelectAirPortAcitvity.class);
        CarSelectAirPortAcitvity airports = Robolectric.buildActivity(CarSelectAirPortAcitvity.class, started).setup().get();
        ((ListView) airports.findViewById(R.id.listView)).performItemClick(null, row, row);
        Intent airport = shadowOf(airports).getResultIntent();
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, airport);
        return airport;
    }

    /** The title bar's right item, once it shows (half a second after the map stops). */
    static void confirm(Activity activity) {
        // 600 ms of simulated time covers the 500 ms delay with 100 ms to spare. The visibility
        // assertion makes a still-hidden button fail clearly instead of being clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View sure = activity.findViewById(R.id.rightBarItemButton);
        assertEquals(View.VISIBLE, sure.getVisibility());
        sure.performClick();
    }

    /**
     * The places adapter holds PoiItems, so the title comes from the item itself rather than from
     * a row view.
     */
    static String title(ListView places, int row) {
        return ((PoiItem) places.getItemAtPosition(row)).getTitle();
    }

    static MotionEvent touch(int action) {
        // Both times are now, the point is 10,10 in the view's own coordinates, and there is no
        // meta state. Callers dispatch it straight to the view.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    static AlertDialog clickDialog(int button) {
        // Always uses the latest alert dialog, so a call must follow the step that showed it.
        // Idling the main looper after the click lets posted work, such as starting an activity or
        // showing the next dialog, run before the caller checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static void waitForDialog(String message) throws Exception {
        // Checks for null first because no dialog may have shown yet, and the message must match
        // exactly. A dialog shown earlier with the same message also matches, which is why
        // CarOrderTest resets ShadowAlertDialog before a repeat.
        waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
