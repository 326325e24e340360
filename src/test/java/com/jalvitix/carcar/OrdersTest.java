/*
 * Tests the my-orders list end to end. Orders of each type are created directly on the web
 * service, then the user signs in, opens the list from the me tab and checks rows, the detail
 * screen each row starts, status changes after a detail screen answers, the radio1 tab, long-press
 * delete, pull-to-refresh, and accepting a ride invite. Rows are read from the app's adapter
 * wrapped inside the list's header adapter. Every wait goes through waitFor because answers arrive
 * on other threads. Each test makes a fresh account, so the server's orders belong to that test
 * alone.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.JoinFreeActivity;
import com.jalvitix.carcar.ui.car.custom.CarCustomOrderActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalOrderActivity;
import com.jalvitix.carcar.ui.car.share.CarPoolOrderActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.ui.car.wish.CarShareWishOrderActivity;
import com.jalvitix.carcar.ui.im.CarInviteListActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMMyOrderActivity;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends JobTest {

    /**
     * Fixed origin and destination for the route-based order forms. The string starts with "&" so
     * it can follow the user_id field directly.
     */
    private static final String ROUTE = "&origin_name=A&origin_gps_x=116.32&origin_gps_y=39.89"
            + "&destination_name=B&destination_gps_x=116.6&destination_gps_y=40.08";
    /**
     * One hour in milliseconds. Departure and rental times are built as the current time plus a
     * multiple of it.
     */
    private static final long HOURS = 3600000L;

    /** An order created on the web stand-in as the user's phone would; returns its id. */
    private static String order(String method, String form) throws Exception {
        // The order endpoints answer a JSON object whose id field is the new order's id. If that
        // field is absent, getString throws and the test fails.
        return new JSONObject(post(method, form)).getString("id");
    }

    private static String carpool(String user) throws Exception {
        // Creates a carpool with a departure time three hours from now.
        return order("orders/carpool", "user_id=" + user + ROUTE + "&departure_time=" + (System.currentTimeMillis() + 3 * HOURS));
    }

    private static IMMyOrderActivity myOrders(String account) throws Exception {
        IMHomeActivity me = WalletTest.meTab(account, "0.00");
        // The order row on the me tab starts the my-orders screen, which is then built from the
        // intent it received.
        me.findViewById(R.id.tableRowOrder).performClick();
        return Robolectric.buildActivity(IMMyOrderActivity.class, waitForStarted(me, IMMyOrderActivity.class)).setup().get();
    }

    private static ListView list(Activity orders) {
        // The layout holds a PullToRefreshListView. The ListView that actually shows the rows is
        // its refreshable view.
        return ((PullToRefreshListView) orders.findViewById(R.id.listview)).getRefreshableView();
    }

    private static BaseAdapter rows(Activity orders) {
        // The list carries a header, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // gives the app's adapter, where item i sits at list position i + 1.
        return (BaseAdapter) ((HeaderViewListAdapter) list(orders).getAdapter()).getWrappedAdapter();
    }

    private static void waitForRows(final Activity orders, final int count) throws Exception {
        waitFor(count + " orders", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an exact count, so it also detects rows leaving the list, for example
                // an order whose detail screen answered with a status change.
                return rows(orders).getCount() == count;
            }
        });
    }

    private static String status(Activity orders, String id) {
        for (int i = 0; i < rows(orders).getCount(); i++) {
            if (id.equals(((QueryOrderResponse) rows(orders).getItem(i)).getId())) {
                // Finds the row by order id, builds its view with no recycled view, and reads the
                // status text. Returns null when no row has that id.
                return ((TextView) rows(orders).getView(i, null, list(orders)).findViewById(R.id.order_status)).getText().toString();
            }
        }
        return null;
    }

    /** Drags the list down from its top and lets go, as a finger pulling to refresh. */
    private static void pull(View view) {
        // All events share one timestamp. The finger goes down at y=10, moves in 20-pixel steps
        // through y=900 (45 moves), and lifts at 900.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 900; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void myOrdersTabsRefreshAndDetailScreens() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        String later = "&departure_time=" + (System.currentTimeMillis() + 30 * HOURS);
        // The first carpool is cancelled at once, so only five of the six orders show in the
        // default tab.
        post("orders/cancel", "order_id=" + carpool(me));
        String share = carpool(me);
        String special = order("orders/special", "user_id=" + me + ROUTE + "&type=2" + later);
        order("orders/rental", "user_id=" + me + "&vehicle=v-p1&date_start=" + (System.currentTimeMillis() + 30 * HOURS)
                + "&date_end=" + (System.currentTimeMillis() + 60 * HOURS));
        order("orders/custom", "user_id=" + me + "&desc=" + encode("婚车三辆"));
        order("orders/wish", "user_id=" + me + ROUTE + later);

        IMMyOrderActivity orders = myOrders(me);
        waitForRows(orders, 5);
        // Holds the detail screen expected for each row, indexed by QueryOrderResponse.getType().
        // Index 4 is null because none of these five orders has that type.
        Class<?>[] screens = {CarCustomOrderActivity.class, CarPoolOrderActivity.class, CarSpecialOrderActivity.class,
                CarRentalOrderActivity.class, null, CarShareWishOrderActivity.class};
        ListView list = list(orders);
        for (int i = 0; i < 5; i++) {
            QueryOrderResponse row = (QueryOrderResponse) rows(orders).getItem(i);
            // List position i + 1 skips the header at position 0 and matches adapter item i.
            list.performItemClick(null, i + 1, 0);
            IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
            assertEquals(screens[row.getType()].getName(), started.intent.getComponent().getClassName());
            // Every detail screen is started for a result with request code 202, and the row's
            // order travels as a serializable extra.
            assertEquals(202, started.requestCode);
            // A wish order is sent under the extra wish_order; every other type is sent under
            // order.
            QueryOrderResponse sent = (QueryOrderResponse) started.intent.getSerializableExtra(row.getType() == 5 ? "wish_order" : "order");
            assertEquals(row.getId(), sent.getId());
            // The share carpool is answered with op_type 1 and the special order with op_type 2,
            // both as RESULT_OK with the same order. The other rows get no answer.
            int op = share.equals(row.getId()) ? 1 : special.equals(row.getId()) ? 2 : 0;
            if (op > 0) {
                shadowOf(orders).receiveResult(started.intent, Activity.RESULT_OK,
                        new Intent().putExtra("order", sent).putExtra("op_type", op));
            }
        }
        // After those answers the default tab holds four rows, and the special order shows 等待发车.
        waitForRows(orders, 4);
        assertEquals("等待发车", status(orders, special));

        // The radio1 tab lists all six orders, and in it the share carpool shows 已取消.
        orders.findViewById(R.id.radio1).performClick();
        waitForRows(orders, 6);
        assertEquals("已取消", status(orders, share));
        // Checks that no row's create_time is lower than the next row's, so the tab is ordered
        // newest first, with ties allowed.
        for (int i = 1; i < 6; i++) {
            assertFalse(((QueryOrderResponse) rows(orders).getItem(i - 1)).getCreate_time()
                    < ((QueryOrderResponse) rows(orders).getItem(i)).getCreate_time());
        }
        // A seventh order is created only on the server. It appears only after the pull makes the
        // list reload.
        carpool(me);
        pull(orders.findViewById(R.id.listview));
        waitForRows(orders, 7);
    }

    @Test
    public void longPressDeletesOnlyADeletableOrder() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        carpool(me);
        // The user has one active and one cancelled carpool, and the radio1 tab lists both.
        post("orders/cancel", "order_id=" + carpool(me));
        IMMyOrderActivity orders = myOrders(me);
        orders.findViewById(R.id.radio1).performClick();
        waitForRows(orders, 2);
        ListView list = list(orders);
        AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
        // The long press at list position 2 returns false. The one at position 1 opens a dialog
        // whose first item deletes that order.
        assertFalse(longPress.onItemLongClick(list, null, 2, 0));
        longPress.onItemLongClick(list, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForRows(orders, 1);
        assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
        // The server now lists a single order for the user, so the delete reached the server and
        // not just the list.
        assertEquals(1, new JSONObject(get("orders?user=" + me)).getJSONArray("rows").length());
    }

    @Test
    public void acceptingARideInviteJoinsTheOrder() throws Exception {
        String owner = newAccount(), me = newAccount();
        createAccount(owner, "secret1");
        createAccount(me, "secret1");
        String ride = carpool(owner);
        // The invite is posted before sign-in, so the app can learn of it only from the server
        // after login. The wait below polls the car_invites preference until it reads 1.
        post("invite", "inviter=" + owner + "&invited=" + me + "&order_id=" + ride);

        HomeActivity home = signIn(me, "secret1");
        waitFor("invite mark", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(SharedPreferencesUtil.readPreferenceByKey("car_invites", app()));
            }
        });
        home.findViewById(R.id.backLayout).performClick();
        IMHomeActivity im = Robolectric.buildActivity(IMHomeActivity.class, waitForStarted(home, IMHomeActivity.class)).setup().get();
        ((ViewGroup) im.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        // Runs the work the tab click posted before the contacts list is tapped. Item 2 of that
        // list starts the invite screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ListView) im.findViewById(R.id.contacts_list_view)).performItemClick(null, 2, 0);
        ActivityController<CarInviteListActivity> invites = Robolectric.buildActivity(CarInviteListActivity.class,
                waitForStarted(im, CarInviteListActivity.class)).setup();
        final ListView list = (ListView) invites.get().findViewById(R.id.listView);
        waitFor("invite", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The row view is built fresh from the adapter, so clicking its button runs the row's own
        // handler. Its label 同意 shows the invite is still open.
        TextView accept = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.action_button);
        assertEquals("同意", accept.getText().toString());
        accept.performClick();
        IntentForResult joinIntent = shadowOf(invites.get()).getNextStartedActivityForResult();
        // The join screen is started for a result with request code 11. It is built from that
        // intent so it receives the invite's order.
        assertEquals(11, joinIntent.requestCode);

        JoinFreeActivity join = Robolectric.buildActivity(JoinFreeActivity.class, joinIntent.intent).setup().get();
        // Fills origin and destination as if the location picker had answered.
        pick(join, R.id.tableRow1, "西直门", new LatLonPoint(39.94, 116.35));
        pick(join, R.id.tableRow2, "首都机场", new LatLonPoint(40.08, 116.6));
        join.findViewById(R.id.rightBarItemButton).performClick();
        // Confirming shows a dialog whose view is the text field for the pickup note. Its positive
        // button sends the join.
        AlertDialog pickup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pickup).getView()).setText("地铁站A口门前");
        pickup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("joined", new Callable<Boolean>() {
            public Boolean call() {
                // The join screen finishes once its request has been answered. Its result code and
                // intent are then handed to the invite screen by hand, since the two screens were
                // built separately.
                return join.isFinishing();
            }
        });

        shadowOf(invites.get()).receiveResult(joinIntent.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        // The handed-back result flips the row's button to 已同意.
        assertEquals("已同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.action_button)).getText().toString());
        // After the pause and resume, the car_invites mark reads 0 and the server lists the joined
        // order for the user.
        invites.pause().resume();
        assertEquals("0", SharedPreferencesUtil.readPreferenceByKey("car_invites", app()));
        assertEquals(1, new JSONObject(get("orders?user=" + me)).getJSONArray("rows").length());
    }

    /** Taps a place row of the join screen and answers as the location picker does. */
    private static void pick(Activity join, int row, String place, LatLonPoint point) {
        join.findViewById(row).performClick();
        // Consumes the picker intent, so the next pick sees only its own. The answer carries the
        // place name under detail and a LatLonPoint under point.
        IntentForResult picker = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(CarLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(join).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("detail", place).putExtra("point", point));
    }

    @Test
    public void aTapOnTheListWhileARefreshWaitsForItsAnswer() throws Exception {
        String me = newAccount();
        createAccount(me, "secret1");
        carpool(me);
        carpool(me);
        IMMyOrderActivity orders = myOrders(me);
        waitForRows(orders, 2);
        ListView list = list(orders);
        // Child 2 is the second order row, after the header at child 0 and the first row at child
        // 1. It is taken before the pull moves the list.
        View row = list.getChildAt(2);
        pull(orders.findViewById(R.id.listview));
        // the second row is touched while the refresh waits for its answer
        long t = SystemClock.uptimeMillis();
        // Taps the row's vertical middle at x=100, with no movement between down and up.
        int y = (row.getTop() + row.getBottom()) / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        // Passes if the list shows both rows again within the timeout once the refresh has
        // answered.
        waitForRows(orders, 2);
    }
}
