/*
 * Robolectric tests that drive the car-rental screens as a user would: the home wheel and rental
 * menu, the self-drive, wedding and plane catalogues with their filter drop-downs, booking times
 * and services, the chauffeur price comparison, the wedding-car detail, and a rental order
 * reopened from my orders. The static helpers at the top are shared with SpecialCarTest, which
 * imports them, so changing a helper changes both classes. Accounts and orders are made through
 * JobTest calls such as createAccount and post. Asynchronous results are awaited with waitFor
 * conditions rather than fixed sleeps.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.CustomerUseCarActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalListActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalOrderActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalSelectServiceActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalTimeSelectActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalWithDriverActivity;
import com.jalvitix.carcar.ui.car.rental.MatrimonyCarActivity;
import com.jalvitix.carcar.ui.im.IMMyOrderActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Response.QueryCarRentalShapeResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits the account, request, waiting and screen-opening helpers from JobTest; every test
 * builds its own activities, so tests do not depend on each other's order.
 */
public class RentalTest extends JobTest {

    /** A fresh account with a bound phone (pay needs one), signed in, once its balance is known. */
    static HomeActivity signedIn() throws Exception {
        // A new account name per call keeps tests from sharing users or orders, which fromMyOrders
        // relies on when it opens the only order in the list.
        String account = newAccount();
        createAccount(account, "secret1");
        // The phone is bound before signing in, so the signed-in session already has it when a
        // later test reaches pay.
        post("users/update", "username=" + account + "&phone=" + newPhone());
        HomeActivity home = signIn(account, "secret1");
        // Returning only once MemoryCache reports a cash value means later steps can read the
        // cached user name and balance without racing the sign-in request.
        waitFor("balance", () -> MemoryCache.getInstance().getCash() != null);
        return home;
    }

    /**
     * Reads a TextView's current text as a String; it throws ClassCastException if the id is not a
     * TextView, and NullPointerException if the view is missing.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Confirms the date-time picker that is showing, on the day it shows. */
    static DateTimePickerDialog confirmPicker() {
        // Takes whatever dialog Robolectric saw last and casts it, so it must be called right
        // after the tap that opens the picker, or the cast fails.
        DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        // Presses sure without touching the pickers, so the value confirmed is whatever the dialog
        // opened on.
        dialog.findViewById(R.id.sure_button).performClick();
        return dialog;
    }

    static void waitForToast(final String toast) throws Exception {
        // Compares against the latest toast only, so an earlier toast with the same text does not
        // satisfy it once a newer one has appeared.
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The order screen pays through Alipay, whose stand-in answers unpaid: the order stays payable. */
    static void payIsAnsweredUnpaid(Activity order) throws Exception {
        // Item 0 of the alert opened by the pay tap is chosen; the "支付失败" toast is then awaited.
        order.findViewById(R.id.pay_order_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("支付失败");
        // The pay view still being visible is what shows the order was left payable after the
        // failed payment.
        assertEquals(View.VISIBLE, order.findViewById(R.id.pay_order_view).getVisibility());
    }

    /** Confirms the cancel prompt; the screen returns the order with op_type 1. */
    static void cancelReturnsOpType1(final Activity order, int actionRow) throws Exception {
        // actionRow differs per screen (order_action_row here, cancel_order_view for special
        // orders), which is why it is a parameter.
        order.findViewById(actionRow).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishing is the sign that the cancel request came back; the result intent is
        // read only after that.
        waitFor("cancelled", order::isFinishing);
        // getIntExtra defaults to 0, so a missing op_type fails the check rather than passing.
        assertEquals(1, shadowOf(order).getResultIntent().getIntExtra("op_type", 0));
    }

    /** Opens my orders and the (only) order in it. */
    static <T extends Activity> T fromMyOrders(Class<T> screen) throws Exception {
        // Builds my orders directly, with no intent extras, so it lists whatever the signed-in
        // account has.
        IMMyOrderActivity orders = Robolectric.buildActivity(IMMyOrderActivity.class).setup().get();
        // PullToRefreshListView wraps a real ListView; positions and counts must be taken from
        // getRefreshableView, whose count includes header and footer rows.
        final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.listview)).getRefreshableView();
        // The count exceeds headers plus footers only once at least one order row has loaded.
        waitFor("my orders", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // ListView positions count the header rows first, so position getHeaderViewsCount() is the
        // first order; with one header, the order is at position 1.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // open is handed the started screen class; the test fails there if the tap started
        // something else.
        return open(orders, screen);
    }

    /**
     * Returns the names in adapter order, so assertions on the list check both the filtering and
     * the sort order.
     */
    static List<String> names(CarRentalListActivity list) {
        ListView rows = (ListView) list.findViewById(R.id.listView);
        List<String> names = new ArrayList<String>();
        // Every adapter item is cast to QueryCarRentalShapeResponse; an adapter holding anything
        // else throws here.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((QueryCarRentalShapeResponse) rows.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static CarRentalListActivity loaded(final CarRentalListActivity list) throws Exception {
        // An empty list means the vehicles have not loaded yet, since every catalogue in these
        // tests has at least one entry.
        waitFor("vehicles", () -> !names(list).isEmpty());
        return list;
    }

    /** Opens a filter's drop-down, taps the named options and confirms. */
    static void filter(CarRentalListActivity list, int button, String... options) throws Exception {
        list.findViewById(button).performClick();
        // The drop-down is held in the private field popupWindow, reached by reflection; renaming
        // that field makes this throw NoSuchFieldException.
        Field field = CarRentalListActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        // The popup is read after the filter button click, which must have created it, or
        // field.get returns null and this line throws.
        View pop = ((PopupWindow) field.get(list)).getContentView();
        ListView names = (ListView) pop.findViewById(R.id.filter_name_listview);
        for (String option : options) {
            for (int i = 0; i < names.getAdapter().getCount(); i++) {
                // getView with a null convertView inflates a fresh row bound to item i, so the
                // check box clicked belongs to that item even if the row is not on screen.
                View row = names.getAdapter().getView(i, null, names);
                // Names must match exactly; an option not found is skipped silently, and a
                // duplicate name in the list gets every copy clicked.
                if (option.equals(((TextView) row.findViewById(R.id.filter_name)).getText().toString())) {
                    row.findViewById(R.id.filter_check_box).performClick();
                }
            }
        }
        // The filter takes effect only on sure, after all options have been clicked.
        pop.findViewById(R.id.sure_button).performClick();
    }

    /**
     * indexOf gives -1 for a name not in the list, so the click then goes to position -1 and
     * getNextStartedActivity can return null.
     */
    static Intent clickRow(CarRentalListActivity list, String name) {
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, names(list).indexOf(name), 0);
        // getNextStartedActivity also removes the intent from the queue, so each call sees only
        // the activity started by its own click.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void homeWheelOpensWeddingCarsAndTheRentalMenuWhoseRowsOpenTheirScreens() throws Exception {
        HomeActivity home = signedIn();
        View wheel = home.findViewById(R.id.rotaryTable);
        wheel.findViewById(R.id.relativeLayout4).performClick();
        // The wheel's relativeLayout4 opens the catalogue with type 6, the same type the
        // wedding-car tests pass by hand.
        assertEquals(6, waitForStarted(home, CarRentalListActivity.class).getIntExtra("type", 0));
        wheel.findViewById(R.id.relativeLayout5).performClick();
        CarRentalActivity menu = open(home, CarRentalActivity.class);

        // Each menu row is tapped and its started screen checked in turn; waitForStarted consumes
        // the intent, so the next row's check is not confused by the previous one.
        menu.findViewById(R.id.tableRow1).performClick();
        assertEquals(1, waitForStarted(menu, CarRentalListActivity.class).getIntExtra("type", 0));
        menu.findViewById(R.id.tableRow2).performClick();
        waitForStarted(menu, CarRentalWithDriverActivity.class);
        menu.findViewById(R.id.tableRow3).performClick();
        assertEquals(3, waitForStarted(menu, CarRentalListActivity.class).getIntExtra("type", 0));
        menu.findViewById(R.id.tableRow4).performClick();
        waitForStarted(menu, CustomerUseCarActivity.class);
        // Rows 4 and 5 both open CustomerUseCarActivity; only the class is checked, not any
        // extras.
        menu.findViewById(R.id.tableRow5).performClick();
        waitForStarted(menu, CustomerUseCarActivity.class);
    }

    @Test
    public void selfDriveCatalogueIsSortedFilteredAndOpensBookingOrTheProvidersDownload() throws Exception {
        CarRentalActivity menu = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
        // tableRow1 leads to the self-drive catalogue (type 1), whose default order is asserted
        // next.
        CarRentalListActivity list = loaded(open(menu, R.id.tableRow1, CarRentalListActivity.class));
        assertEquals(Arrays.asList("大众朗逸", "丰田凯美瑞", "别克GL8"), names(list));

        // Price filter with "全部" and one range leaves a single car; the next call clicks "全部" once
        // more before the car-type filter is applied.
        filter(list, R.id.filter_price_button, "全部", "150-250元");
        assertEquals(Arrays.asList("大众朗逸"), names(list));
        filter(list, R.id.filter_price_button, "全部");
        filter(list, R.id.filter_cartype_button, "商务型");
        assertEquals(Arrays.asList("大众朗逸", "丰田凯美瑞"), names(list));
        filter(list, R.id.filter_brand_button, "丰田");
        assertEquals(Arrays.asList("大众朗逸"), names(list));
        // Repeating the brand and type filters clicks the same options again, so both rows can be
        // clicked below.
        filter(list, R.id.filter_brand_button, "丰田");
        filter(list, R.id.filter_cartype_button, "商务型");

        Intent booking = clickRow(list, "大众朗逸");
        assertEquals(CarRentalTimeSelectActivity.class.getName(), booking.getComponent().getClassName());
        // Not every row books in the app: this one starts an ACTION_VIEW intent carrying a
        // download link instead of the time-select screen.
        Intent provider = clickRow(list, "别克GL8");
        assertEquals(Intent.ACTION_VIEW, provider.getAction());
        assertEquals("http://download.example/kuaixing.apk", provider.getDataString());
    }

    @Test
    public void weddingCarsComeSetFirstAndPlaneCarsFilterByBrandAndTypeWithoutPriceOptions() throws Exception {
        // Built straight from an intent with type 6 rather than through the wheel, so no sign-in
        // is needed.
        Intent wedding = new Intent(app(), CarRentalListActivity.class).putExtra("type", 6);
        CarRentalListActivity list = loaded(Robolectric.buildActivity(CarRentalListActivity.class, wedding).setup().get());
        // The wedding set is listed first, ahead of the single cars.
        assertEquals(Arrays.asList("奔驰S级婚车套餐", "奥迪A6L", "奔驰S级"), names(list));
        filter(list, R.id.filter_price_button, "全部", "1000-2500元");
        assertEquals(Arrays.asList("奔驰S级"), names(list));

        CarRentalActivity menu = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
        // tableRow3 gives type 3, the plane list; its price drop-down is never opened here.
        CarRentalListActivity plane = loaded(open(menu, R.id.tableRow3, CarRentalListActivity.class));
        assertEquals(Arrays.asList("塞斯纳172", "罗宾逊R44直升机"), names(plane));
        filter(plane, R.id.filter_brand_button, "罗宾逊");
        assertEquals(Arrays.asList("塞斯纳172"), names(plane));
        filter(plane, R.id.filter_brand_button, "罗宾逊");
        filter(plane, R.id.filter_cartype_button, "固定翼");
        assertEquals(Arrays.asList("罗宾逊R44直升机"), names(plane));
        // Rows in the plane list open MatrimonyCarActivity, the same detail screen the wedding
        // list uses.
        assertEquals(MatrimonyCarActivity.class.getName(), clickRow(plane, "罗宾逊R44直升机").getComponent().getClassName());
    }

    @Test
    public void selfDriveBookingKeepsItsTimeRulesPricesTheServicesAndPlacesTheOrder() throws Exception {
        signedIn();
        Intent type = new Intent(app(), CarRentalListActivity.class).putExtra("type", 1);
        CarRentalListActivity list = loaded(Robolectric.buildActivity(CarRentalListActivity.class, type).setup().get());
        // The intent clickRow returns is fed back into buildActivity, since Robolectric records
        // started activities but does not launch them.
        CarRentalTimeSelectActivity times = Robolectric.buildActivity(CarRentalTimeSelectActivity.class,
                clickRow(list, "大众朗逸")).setup().get();
        // Going on before either time is picked only toasts, with no screen started.
        times.findViewById(R.id.rightBarItemButton).performClick();
        assertEquals("信息不全", ShadowToast.getTextOfLatestToast());

        // The earliest pickup is now plus 86,400,000 ms (24 hours); the later pickup below is
        // built from it.
        long minPickup = System.currentTimeMillis() + 24 * 3600 * 1000L;
        times.findViewById(R.id.take_row).performClick();
        DatePicker day = (DatePicker) confirmPicker().findViewById(R.id.datePicker);
        // Confirming the return picker at its default fills a return time, so back_time no longer
        // shows the "必填" placeholder.
        times.findViewById(R.id.back_row).performClick();
        confirmPicker();
        String pickup = text(times, R.id.take_time);
        assertFalse("必填".equals(text(times, R.id.back_time)));
        // a later pickup leaves less than 5 hours before the return: the return is cleared
        times.findViewById(R.id.take_row).performClick();
        Calendar later = Calendar.getInstance();
        // minPickup plus another day is now plus 48 hours; only the date part is set on the
        // picker, and the time of day stays as the picker had it.
        later.setTimeInMillis(minPickup + 24 * 3600 * 1000L);
        day = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker);
        day.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        confirmPicker();
        assertEquals("必填", text(times, R.id.back_time));
        assertFalse(pickup.equals(text(times, R.id.take_time)));
        times.findViewById(R.id.back_row).performClick();
        confirmPicker();

        // With a valid pair of times the right bar button now opens the services screen.
        CarRentalSelectServiceActivity services = open(times, R.id.rightBarItemButton, CarRentalSelectServiceActivity.class);
        // 5 hours: one day's price (150) and the three insurances (30 + 50 + 10)
        assertEquals("￥240", text(services, R.id.rental_price));
        // The pickup switch turns on the address field; a four-character address is refused with
        // the toast below, so a longer one is typed next.
        services.findViewById(R.id.sw_take_car).performClick();
        ((EditText) services.findViewById(R.id.take_address)).setText("机场");
        services.findViewById(R.id.rightBarItemButton).performClick();
        assertEquals("请输入四个以上字符取车地址", ShadowToast.getTextOfLatestToast());
        ((EditText) services.findViewById(R.id.take_address)).setText("北京首都机场T3");
        // The invoice switch enables bill_input, whose text the order screen must show unchanged.
        services.findViewById(R.id.sw_bill).performClick();
        ((EditText) services.findViewById(R.id.bill_input)).setText("某某公司");

        CarRentalOrderActivity order = open(services, R.id.rightBarItemButton, CarRentalOrderActivity.class);
        // Placing the order finishes the services screen, so back does not return to it.
        assertTrue(services.isFinishing());
        assertEquals("大众朗逸", text(order, R.id.car_type));
        // The order shows the same 240 as the services screen, formatted as a double ("240.0").
        assertEquals("240.0", text(order, R.id.car_price));
        assertEquals("北京首都机场T3", text(order, R.id.take_address));
        assertEquals("某某公司", text(order, R.id.bill));
    }

    @Test
    public void chauffeurComparisonListsOffersByClassCheapestFirstAndGoesToTheProvider() throws Exception {
        CarRentalActivity menu = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
        // tableRow2 opens the chauffeur comparison, whose offers load only after a time is
        // confirmed.
        CarRentalWithDriverActivity compare = open(menu, R.id.tableRow2, CarRentalWithDriverActivity.class);
        final ListView offers = (ListView) compare.findViewById(R.id.list_view);
        compare.findViewById(R.id.select_time_view).performClick();
        confirmPicker();
        // Exactly two offers are awaited, so a third arriving later would fail the count.
        waitFor("offers", () -> offers.getAdapter().getCount() == 2);
        // half-day economy cars: 转转 (220 less 10%) before 快行 (199, its weekend factor 1.2 keeps it dearer)
        View first = offers.getAdapter().getView(0, null, offers);
        View second = offers.getAdapter().getView(1, null, offers);
        assertEquals("转转", ((TextView) first.findViewById(R.id.platform_text)).getText().toString());
        // The first offer's button reads "直接下单", while the second's button, tapped below, starts
        // an ACTION_VIEW download instead.
        assertEquals("直接下单", ((TextView) first.findViewById(R.id.go_order_button)).getText().toString());
        assertEquals("快行", ((TextView) second.findViewById(R.id.platform_text)).getText().toString());
        second.findViewById(R.id.go_order_button).performClick();
        assertEquals("http://download.example/kuaixing.apk", shadowOf(compare).getNextStartedActivity().getDataString());

        // radioButton_4 is checked at once, without waitFor, while the result of radioButton_2
        // below is awaited because its offers come back later.
        compare.findViewById(R.id.radioButton_4).performClick();
        assertEquals(1, offers.getAdapter().getCount());
        compare.findViewById(R.id.radioButton_2).performClick();
        // The row must both be the only one and carry the full-day offer, so a stale half-day row
        // does not pass.
        waitFor("full-day offers", () -> offers.getAdapter().getCount() == 1
                && "快行商务车日租".equals(((TextView) offers.getAdapter().getView(0, null, offers)
                .findViewById(R.id.car_from_text)).getText().toString()));
    }

    @Test
    public void weddingCarDetailShowsItsTextsAndOrdersForADateFiveDaysAhead() throws Exception {
        signedIn();
        Intent wedding = new Intent(app(), CarRentalListActivity.class).putExtra("type", 6);
        CarRentalListActivity list = loaded(Robolectric.buildActivity(CarRentalListActivity.class, wedding).setup().get());
        // As in the booking test, the intent from the list row is used to build the detail screen.
        MatrimonyCarActivity detail = Robolectric.buildActivity(MatrimonyCarActivity.class,
                clickRow(list, "奔驰S级婚车套餐")).setup().get();
        assertEquals("租金：5800元/日", text(detail, R.id.car_price));
        assertEquals("基本里程 80公里", text(detail, R.id.base_miles));

        detail.findViewById(R.id.fee_instruction).performClick();
        // The dialog may not exist yet, hence the null check before reading its message.
        waitFor("fee text", () -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("租金按日计算"));
        detail.findViewById(R.id.order_view).performClick();
        // Ordering before a date is picked only toasts.
        assertEquals("请选择使用日期", ShadowToast.getTextOfLatestToast());

        Calendar min = Calendar.getInstance();
        // The detail's earliest date is now plus 432,000,000 ms (5 days); its day of month is what
        // the picker must open on.
        min.setTimeInMillis(System.currentTimeMillis() + 5 * 24 * 3600 * 1000L);
        detail.findViewById(R.id.select_time).performClick();
        DatePicker day = (DatePicker) confirmPicker().findViewById(R.id.datePicker);
        // The picker is confirmed without changes, so the picked date is the minimum itself.
        assertEquals(min.get(Calendar.DAY_OF_MONTH), day.getDayOfMonth());
        CarRentalOrderActivity order = open(detail, R.id.order_view, CarRentalOrderActivity.class);
        assertEquals("奔驰S级婚车套餐", text(order, R.id.car_type));
        // one day and one hour: a day and a quarter at 5800
        assertEquals("7250.0", text(order, R.id.car_price));
        // The hints name the 5-day advance.
        assertTrue(text(order, R.id.order_hints).contains("5天"));
    }

    @Test
    public void rentalOrderFromMyOrdersShowsDetailsCountdownPayAndCancel() throws Exception {
        signedIn();
        // The order starts now plus 259,200,000 ms (3 days) and lasts 86,400,000 ms (one day),
        // which the "1天" hint checks.
        long start = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        // The order is posted straight through the web API, with driver=1, which the screen shows
        // as "是" in need_driver.
        post("orders/rental", "user_id=" + MemoryCache.getInstance().getUserName() + "&vehicle=v-p2&driver=1"
                + "&date_start=" + start + "&date_end=" + (start + 24 * 3600 * 1000L));
        CarRentalOrderActivity order = fromMyOrders(CarRentalOrderActivity.class);
        assertEquals("丰田凯美瑞", text(order, R.id.car_type));
        assertEquals("是", text(order, R.id.need_driver));
        assertEquals("否", text(order, R.id.take_address));
        assertTrue(text(order, R.id.order_hints).contains("1天"));
        // The countdown must read 70 or 71 hours with two-digit minutes and seconds, so a little
        // delay in the test does not make it fail.
        assertTrue(text(order, R.id.order_count_down).matches("7[01]:\\d\\d:\\d\\d"));
        assertEquals("取消订单", text(order, R.id.order_action_text));

        // Pay is tried first because cancelling finishes the screen.
        payIsAnsweredUnpaid(order);
        cancelReturnsOpType1(order, R.id.order_action_row);
    }
}
