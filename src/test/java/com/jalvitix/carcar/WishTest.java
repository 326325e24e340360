/*
 * Robolectric tests of wishes, orders of type 5. Three flows are covered: publishing a wish from
 * the car-share menu, finding wishes nearby, and opening and cancelling a wish's detail, each
 * checked against the server through JobTest's get and post. The form is filled with CarPoolTest's
 * helpers (answer, place, pickTomorrow, rightButton). A wish by another account is posted straight
 * to orders/wish so the nearby list has a row to show. Results arrive asynchronously, so the tests
 * poll for toasts, dialogs and list contents with waitFor, and build each next activity from the
 * Intent that open or waitForStarted yields.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.wish.CarShareWishOrderActivity;
import com.jalvitix.carcar.ui.car.wish.WishCarSearchActivity;
import com.jalvitix.carcar.ui.car.wish.WishCarShareActivity;
import com.jalvitix.carcar.ui.car.wish.WishCarShareHomeActivity;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.jalvitix.carcar.CarPoolTest.answer;
import static com.jalvitix.carcar.CarPoolTest.place;
import static com.jalvitix.carcar.CarPoolTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WishTest extends JobTest {

    static WishCarShareHomeActivity wishMenu() throws Exception {
        // A fresh hub is built on every call, so each menu is independent of earlier ones.
        CarShareHome hub = Robolectric.buildActivity(CarShareHome.class).setup().get();
        return open(hub, R.id.TableRow4, WishCarShareHomeActivity.class);
    }

    /** Fills the wish form and presses its right button. */
    static WishCarShareActivity wish(WishCarShareHomeActivity menu, String reason) throws Exception {
        WishCarShareActivity form = open(menu, R.id.row_want_to, WishCarShareActivity.class);
        // Start and end are chosen in CarLocationActivity, and answer feeds each choice back to
        // the form.
        answer(form, R.id.row_select_start, CarLocationActivity.class, place("观前街", 31.3110, 120.6250));
        answer(form, R.id.row_select_end, CarLocationActivity.class, place("金鸡湖", 31.3170, 120.6800));
        form.findViewById(R.id.row_select_time).performClick();
        CarPoolTest.pickTomorrow(9, 0);
        ((EditText) form.findViewById(R.id.wish_reson)).setText(reason);
        ((EditText) form.findViewById(R.id.car_require)).setText("七座商务车");
        // The right button submits the form; the caller decides what should follow.
        CarPoolTest.rightButton(form);
        return form;
    }

    /** A wish another phone made near the place the location stand-in gives (as WishCarShareActivity sends it). */
    static String wished(String account) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // gps_x carries longitude and gps_y latitude. departure_time is this moment tomorrow, in
        // epoch milliseconds.
        String body = post("orders/wish", "user_id=" + account + "&type=5&origin_name=" + encode("观前街")
                + "&origin_gps_x=120.626&origin_gps_y=31.311&destination_name=" + encode("金鸡湖")
                + "&destination_gps_x=120.68&destination_gps_y=31.317&departure_time=" + day.getTimeInMillis()
                + "&description=" + encode("带父母看湖") + "&vehicle=" + encode("舒适型"));
        // Keeps only the id when the body starts with {"id":"...". (?s) lets .* run across line
        // breaks. A body of any other shape comes back unchanged, and the later search for that id
        // then never succeeds.
        return body.replaceAll("(?s)^\\{\"id\":\"([^\"]+)\".*", "$1");
    }

    /** Opens wishes near me, waits for the located list to hold the wish and taps its row. */
    static CarShareWishOrderActivity openNearby(final String wishId) throws Exception {
        final WishCarSearchActivity nearby = open(wishMenu(), R.id.row_search_car_share, WishCarSearchActivity.class);
        final ListView list = (ListView) nearby.findViewById(R.id.listView);
        // Stays -1 until the wish is found; if the id appears more than once, the last match wins.
        final int[] position = {-1};
        waitFor("the wish near me", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (((QueryOrderResponse) list.getAdapter().getItem(i)).getId().equals(wishId)) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }
        });
        // The row is checked before tapping: it must show the start place and the creator as the
        // nickname.
        View row = list.getAdapter().getView(position[0], null, list);
        assertEquals("观前街", ((TextView) row.findViewById(R.id.start_location)).getText().toString());
        assertEquals(((QueryOrderResponse) list.getAdapter().getItem(position[0])).getCreator(),
                ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
        // performItemClick runs the list's item listener, which is what starts the detail screen.
        list.performItemClick(row, position[0], 0);
        return Robolectric.buildActivity(CarShareWishOrderActivity.class,
                waitForStarted(nearby, CarShareWishOrderActivity.class)).setup().get();
    }

    /**
     * Package-visible so other tests can wait for a toast the same way.
     */
    static void waitForToast(final String toast) throws Exception {
        waitFor(toast, new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void publishAWishAndTheOwnWishIsOfferedAfterwards() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        signIn(account, "secret1");
        WishCarShareHomeActivity menu = wishMenu();

        WishCarShareActivity form = wish(menu, "周末带父母出游");
        // The new wish travels to the detail screen as the wish_order extra, carrying the fields
        // just entered.
        QueryOrderResponse wish = (QueryOrderResponse) waitForStarted(form, CarShareWishOrderActivity.class)
                .getSerializableExtra("wish_order");
        assertEquals(5, wish.getType());
        assertEquals("周末带父母出游", wish.getDescription());
        assertEquals("七座商务车", wish.getVehicle());
        // By the time the detail launch is seen, the success toast is already the latest, so it is
        // checked without waiting.
        assertEquals("许愿成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // A second wish is refused because only one is allowed. The app instead offers to show the
        // current wish, so the test waits for that dialog's message.
        final WishCarShareActivity again = wish(menu, "再许一个");
        waitFor("the offer", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                return offer != null && "您只能发布一条许愿，需要查看当前许愿吗？".equals(shadowOf(offer).getMessage().toString());
            }
        });
        // The positive button takes the offer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the offered wish's screen gets started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent offered = waitForStarted(again, CarShareWishOrderActivity.class);
        assertEquals(wish.getId(), ((QueryOrderResponse) offered.getSerializableExtra("wish_order")).getId());
        // Counts occurrences of "type":5 in the server's list: one wish splits the text into 2
        // pieces, giving 1, so the refused wish was never stored.
        assertEquals(1, get("orders/wish_self?user=" + account).split("\"type\":5").length - 1);
    }

    @Test
    public void wishesNearMeAfterLocatingAndARowOpensTheWish() throws Exception {
        String other = newAccount();
        createAccount(other, "secret1");
        String wishId = wished(other);
        String account = newAccount();
        createAccount(account, "secret1");
        signIn(account, "secret1");

        CarShareWishOrderActivity detail = openNearby(wishId);
        // The viewer is not the wish's owner, so the cancel button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.wish_cancel).getVisibility());
        detail.findViewById(R.id.select_profile).performClick();
        // The profile opened is the wish creator's.
        assertEquals(other, waitForStarted(detail, IMFriendProfileActivity.class).getStringExtra("userID"));
    }

    @Test
    public void wishDetailAndTheOwnerCancelsIt() throws Exception {
        final String account = newAccount();
        createAccount(account, "secret1");
        String wishId = wished(account);
        signIn(account, "secret1");

        final CarShareWishOrderActivity detail = openNearby(wishId);
        // The nickname loads after the screen opens, so the test waits for it before checking the
        // other fields.
        waitFor("the nickname", new Callable<Boolean>() {
            public Boolean call() {
                return account.equals(text(detail, R.id.nickname));
            }
        });
        assertEquals(account, text(detail, R.id.user_name));
        assertEquals("金鸡湖", text(detail, R.id.end_text));
        assertEquals("带父母看湖", text(detail, R.id.wish_reson));
        assertEquals("舒适型", text(detail, R.id.car_level));
        // Only the owner sees cancel; it asks for confirmation before the order is cancelled.
        detail.findViewById(R.id.wish_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("订单取消成功");
        // The detail hands back RESULT_OK with op_type 1 to whoever opened it, then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("op_type", 0));
        assertTrue(detail.isFinishing());
        // The owner's wish list on the server is now empty.
        assertEquals("[]", get("orders/wish_self?user=" + account));
    }
}
