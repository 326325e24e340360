/*
 * Exercises the home screen for a freshly signed-in account: the ad pager, the title bar menu, the
 * bottom buttons, the wheel of service entries, the unread and invite mark, and the guide pages.
 * Clicks are checked through the intents they start, and a screen is built into a real activity
 * only when its own behaviour matters. Some tests post to the web service to create orders and
 * invites, or send chat from a separate XMPP connection, then re-run the home screen's resume work
 * to see what it shows.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.model.ScanImageType;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.blacklist.DeblockActivity;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.CustomerUseCarActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalListActivity;
import com.jalvitix.carcar.ui.car.usenow.UseCarNowActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.setting.IMFeedBackActivity;
import com.jalvitix.carcar.ui.usermanage.GuideActivity;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.webservice.model.Ad;
import com.jalvitix.carcar.wxapi.WXPayEntryActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.jalvitix.carcar.AccountsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends JobTest {

    @Test
    public void adsOpenTheViewerAndTheUnblockAdPaysUnpaid() throws Exception {
        HomeActivity home = signedIn();
        // A type 1 ad opens the image viewer with the ad's picture, and tapping the image closes
        // the viewer.
        ImageView ad = adOfType(home, 1);
        ad.performClick();
        ImageScanerActivity viewer = open(home, ImageScanerActivity.class);
        assertEquals(((Ad) ad.getTag()).getPic(), viewer.getIntent().getStringExtra("image"));
        viewer.findViewById(R.id.imageView).performClick();
        assertTrue(viewer.isFinishing());

        // A type 6777 ad opens the viewer in bitmap mode, and its image click leads on to
        // DeblockActivity instead of closing.
        adOfType(home, 6777).performClick();
        viewer = open(home, ImageScanerActivity.class);
        assertEquals(ScanImageType.BITMAP.getIntType(), viewer.getIntent().getIntExtra("type", 0));
        viewer.findViewById(R.id.imageView).performClick();
        DeblockActivity deblock = open(viewer, DeblockActivity.class);
        ((EditText) deblock.findViewById(R.id.phoneNumber)).setText(newPhone());
        deblock.findViewById(R.id.pay_btn).performClick();
        // The pay button starts WXPayEntryActivity; building it from that intent gives the failure
        // toast, and the unblock screen stays open.
        Intent answer = waitForStarted(deblock, WXPayEntryActivity.class);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(deblock.isFinishing());
    }

    @Test
    public void titleBarAndBottomButtonsOpenTheirScreens() throws Exception {
        HomeActivity home = signedIn();
        home.findViewById(R.id.backLayout).performClick();
        // The back area opens IMHomeActivity with selection 2, the same entry relativeLayout7
        // opens at the end of the wheel test.
        assertEquals(2, waitForStarted(home, IMHomeActivity.class).getIntExtra("selection", 0));
        home.findViewById(R.id.rightBarImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // getNextStartedActivity takes the dial intent off the recorded queue, so the next check
        // sees only what the second menu item starts.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled comes from the dial_number string resource.
        assertEquals("tel:" + home.getString(R.string.dial_number), dial.getDataString());
        home.findViewById(R.id.rightBarImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForStarted(home, IMFeedBackActivity.class);

        home.findViewById(R.id.to_im_view).performClick();
        waitForStarted(home, IMHomeActivity.class);
        home.findViewById(R.id.to_car_view).performClick();
        waitForStarted(home, CarShareHome.class);
    }

    @Test
    public void eachWheelItemOpensItsScreen() throws Exception {
        HomeActivity home = signedIn();
        home.findViewById(R.id.relativeLayout1).performClick();
        Intent start = waitForStarted(home, CarLocationActivity.class);
        assertEquals("选择起点", start.getStringExtra("title"));
        PoiItem from = new PoiItem("a", new LatLonPoint(39.9, 116.4), "天安门", "");
        PoiItem to = new PoiItem("b", new LatLonPoint(40.0, 116.5), "望京", "");
        // Returning a start point makes home ask for the end point next; both results carry
        // use_car_type 1, which is passed on to UseCarNowActivity.
        shadowOf(home).receiveResult(start, Activity.RESULT_OK, new Intent().putExtra("poi_item", from).putExtra("use_car_type", 1));
        Intent end = waitForStarted(home, CarLocationActivity.class);
        assertEquals("选择终点", end.getStringExtra("title"));
        shadowOf(home).receiveResult(end, Activity.RESULT_OK, new Intent().putExtra("poi_item", to).putExtra("use_car_type", 1));
        Intent useNow = waitForStarted(home, UseCarNowActivity.class);
        assertEquals(1, useNow.getIntExtra("use_car_type", 0));
        assertEquals("天安门", ((PoiItem) useNow.getParcelableExtra("start_point")).getTitle());
        assertEquals("望京", ((PoiItem) useNow.getParcelableExtra("end_point")).getTitle());

        home.findViewById(R.id.relativeLayout2).performClick();
        // The second wheel item asks through a dialog, and its first choice opens
        // UseCarNowActivity with use_car_type 9.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(9, waitForStarted(home, UseCarNowActivity.class).getIntExtra("use_car_type", 0));
        home.findViewById(R.id.relativeLayout3).performClick();
        // The remaining items each start their screen with a fixed type: 3 for the location picker
        // and 6 for the rental list.
        assertEquals(3, waitForStarted(home, CarLocationActivity.class).getIntExtra("use_car_type", 0));
        home.findViewById(R.id.relativeLayout4).performClick();
        assertEquals(6, waitForStarted(home, CarRentalListActivity.class).getIntExtra("type", 0));
        home.findViewById(R.id.relativeLayout5).performClick();
        waitForStarted(home, CarRentalActivity.class);
        home.findViewById(R.id.relativeLayout6).performClick();
        waitForStarted(home, CustomerUseCarActivity.class);
        home.findViewById(R.id.relativeLayout7).performClick();
        assertEquals(2, waitForStarted(home, IMHomeActivity.class).getIntExtra("selection", 0));
    }

    @Test
    public void invitesAndUnreadMessagesShowTheMark() throws Exception {
        String inviter = newAccount();
        createAccount(inviter, "secret1");
        String account = newAccount();
        createAccount(account, "secret1");
        String order = post("orders/carpool", "user_id=" + inviter
                + "&origin_gps_x=116.4&origin_gps_y=39.9&destination_gps_x=116.5&destination_gps_y=40.0")
                .replaceFirst("^\\{\"id\":\"([^\"]+)\".*", "$1");
        HomeActivity home = signIn(account, "secret1");
        View mark = home.findViewById(R.id.little_point);
        // The stored car_invites count reaching "0" shows that home has finished its first invite
        // check, so the hidden mark is a settled result.
        waitFor("invites checked", () -> "0".equals(SharedPreferencesUtil.readPreferenceByKey("car_invites", home)));
        assertEquals(View.GONE, mark.getVisibility());

        String invite = post("invite", "invited=" + account + "&inviter=" + inviter + "&order_id=" + order)
                .replaceFirst("^\\{\"id\":\"([^\"]+)\".*", "$1");
        // resume re-runs the home screen's resume work, which checks invites again; the new invite
        // sets the count to 1, shows the mark and stores the inviter as a contact.
        resume(home);
        waitFor("invite mark", () -> mark.getVisibility() == View.VISIBLE);
        assertEquals("1", SharedPreferencesUtil.readPreferenceByKey("car_invites", home));
        assertNotNull(DBManager.getInstance().queryContactByUid(inviter));

        // Acting on the invite with action 2 removes it from the pending count, so the next resume
        // hides the mark.
        post("invite/action", "invite_id=" + invite + "&action=2");
        resume(home);
        waitFor("mark cleared", () -> mark.getVisibility() == View.GONE);

        XMPPTCPConnection peer = peer(inviter, "secret1");
        Message message = new Message(account + "@" + IMXMPPManagerImpl.SERVER_NAME, Message.Type.chat);
        message.setBody("{\"type\":\"1\",\"content\":\"hi\"}");
        peer.sendStanza(message);
        // An incoming chat shows the mark without any resume, and the unread message keeps it
        // visible after the next one.
        waitFor("message mark", () -> mark.getVisibility() == View.VISIBLE);
        peer.disconnect();
        resume(home);
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void guidePagesPageThroughAndClose() throws Exception {
        IMHomeActivity im = meTab(signedIn());
        im.findViewById(R.id.guideView).performClick();
        GuideActivity guide = open(im, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        // The guide has four pages; after moving to the last, the ViewPager still keeps
        // neighbouring pages as children, so the loop looks for the start button that is visible.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start_btn);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        // If no page showed a visible start button, start is still null here and the test fails.
        start.performClick();
        assertTrue(guide.isFinishing());
        // Closing the guide must not start any other screen.
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    private static HomeActivity signedIn() throws Exception {
        // Each call creates and signs in a new account, so tests never share server-side state.
        String account = newAccount();
        createAccount(account, "secret1");
        return signIn(account, "secret1");
    }

    /** Turns the ad pager until an ad of this type is on a page. */
    private static ImageView adOfType(HomeActivity home, int type) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
        // The one-element array lets the lambda hand the matching view back to the caller.
        ImageView[] found = new ImageView[1];
        waitFor("an ad of type " + type, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                Object ad = pager.getChildAt(i).getTag();
                // Pages carry their Ad in the view tag; untagged children are skipped.
                if (ad != null && ((Ad) ad).getType() == type) {
                    found[0] = (ImageView) pager.getChildAt(i);
                    return true;
                }
            }
            // When no page on screen matches, the pager moves one page on without animation and
            // returns false, so the next check sees new pages.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            return false;
        });
        return found[0];
    }

    private static void resume(Activity activity) {
        // Calls onPause and then onResume by reflection, because the home activity comes from
        // signIn without a controller to drive its lifecycle.
        ReflectionHelpers.callInstanceMethod(activity, "onPause");
        ReflectionHelpers.callInstanceMethod(activity, "onResume");
    }
}
