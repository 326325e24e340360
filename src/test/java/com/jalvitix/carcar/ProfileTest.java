/*
 * Tests the user's own profile screens: sign-in, the me tab, the profile view and the edit mode of
 * the same activity, then editing text fields, the birthday, photos and certificate pictures. Each
 * change is checked in three places: the list the screen shows, the PROFILE table in the app's
 * database file, and the user record on the web service. Each profile row is an adapter item whose
 * text reads like {title=value}. rows and clickRow rely on that form to find and tap a field by
 * its title.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMProfileActivity;
import com.jalvitix.carcar.ui.im.IMProfileEditItemActivity;
import com.jalvitix.carcar.util.MemoryCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends JobTest {

    /** Opens the chat home from the home screen's personal-center button and shows one of its tabs. */
    static IMHomeActivity tab(HomeActivity home, int tab) throws Exception {
        // The personal-center button starts the IM home, which is built from that intent. Idling
        // the main looper after the tab click lets the tab's posted work finish before the caller
        // reads its views.
        home.findViewById(R.id.backLayout).performClick();
        IMHomeActivity im = Robolectric.buildActivity(IMHomeActivity.class,
                waitForStarted(home, IMHomeActivity.class)).setup().get();
        ((ViewGroup) im.findViewById(android.R.id.tabs)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return im;
    }

    private static ActivityController<IMProfileActivity> ownProfile(IMHomeActivity me) throws Exception {
        // The avatar on the me tab starts the user's own profile. The controller is returned so
        // callers can later pause and resume the view screen to make it reload.
        me.findViewById(R.id.header_image).performClick();
        return Robolectric.buildActivity(IMProfileActivity.class, waitForStarted(me, IMProfileActivity.class)).setup();
    }

    /** The edit screen, as the view screen's right button and its note dialog open it. */
    private static IMProfileActivity editProfile(IMProfileActivity view) throws Exception {
        view.findViewById(R.id.rightBarItemButton).performClick();
        // The right bar button shows a dialog first, and its neutral button goes on to edit. That
        // restarts IMProfileActivity with the edit extra set to true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent edit = waitForStarted(view, IMProfileActivity.class);
        assertTrue(edit.getBooleanExtra("edit", false));
        return Robolectric.buildActivity(IMProfileActivity.class, edit).setup().get();
    }

    private static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A null item is kept as an empty string, so list indexes still match adapter
            // positions.
            rows.add(item == null ? "" : item.toString());
        }
        return rows;
    }

    private static void clickRow(Activity screen, String title) {
        List<String> rows = rows(screen);
        for (int i = 0; i < rows.size(); i++) {
            // Matches the "{title=" prefix, so the "=" keeps a title from matching a longer title
            // that begins with it. When no row matches, this throws an AssertionError listing all
            // rows.
            if (rows.get(i).startsWith("{" + title + "=")) {
                ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(title + " not in " + rows);
    }

    /** Edits one field through the edit-item screen: types the text, saves, and returns what was kept. */
    private static String editField(IMProfileActivity edit, String title, String typed) throws Exception {
        clickRow(edit, title);
        final IMProfileEditItemActivity item = Robolectric.buildActivity(IMProfileEditItemActivity.class,
                waitForStarted(edit, IMProfileEditItemActivity.class)).setup().get();
        EditText text = (EditText) item.findViewById(R.id.editText);
        // Clears the field, then appends the new text as typed input. kept is read back afterward,
        // so it is whatever the editor's limit let through. For example, a 48-character nickname
        // keeps 40.
        text.setText("");
        text.append(typed);
        String kept = text.getText().toString();
        item.findViewById(R.id.rightBarItemButton).performClick();
        // Saving runs in the background, and the item screen finishing is the signal that it is
        // done.
        waitFor(title + " saved", () -> item.isFinishing());
        return kept;
    }

    /** A column of the account's profile row as the app's database file holds it. */
    private static String stored(String account, String column) {
        // Opens the app's carcar-db file directly and looks up the account's PROFILE row, with the
        // column name spliced into the SQL. Returns the first row's value, null for a SQL NULL, or
        // "no row" when the account has none.
        Cursor row = app().openOrCreateDatabase("carcar-db", 0, null)
                .rawQuery("SELECT " + column + " FROM PROFILE WHERE USER_ID = ?", new String[] {account});
        try {
            return row.moveToFirst() ? row.getString(0) : "no row";
        } finally {
            row.close();
        }
    }

    /** Picks a picture the way the user does: the pick dialog's camera item, then the camera's result. */
    private static void pickPhoto(Activity screen, int color) {
        // Item 1 of the pick dialog starts the camera. The test answers that intent with a 16×16
        // bitmap filled with one color, under the extra data, where a camera thumbnail comes back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    @Test
    public void ownProfileShowsFieldsAndAchievements() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        // Tab 3 is the me tab, whose avatar opens the user's own profile.
        IMHomeActivity me = tab(signIn(account, "secret1"), 3);
        IMProfileActivity profile = ownProfile(me).get();

        List<String> rows = rows(profile);
        // createAccount registered sex=1, which shows here as 男. No row mentions 手机号 on the user's
        // own view.
        assertTrue(rows.toString(), rows.contains("{昵称=" + account + "}"));
        assertTrue(rows.toString(), rows.contains("{转转号=" + account + "}"));
        assertTrue(rows.toString(), rows.contains("{性别=男}"));
        assertTrue(rows.toString(), rows.contains("{驾驶证=未上传}"));
        assertFalse(rows.toString(), rows.toString().contains("手机号"));
        // A new account's achievements strip holds a single child.
        assertEquals(1, ((LinearLayout) profile.findViewById(R.id.horizontal_layout)).getChildCount());
    }

    @Test
    public void editedTextFieldsKeepTheirLengthRuleAndAreSavedAndShown() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        HomeActivity home = signIn(account, "secret1");
        ActivityController<IMProfileActivity> view = ownProfile(tab(home, 3));
        IMProfileActivity edit = editProfile(view.get());

        // 48 characters are typed and 40 kept. The hometown's 26 characters become 20, and the
        // 450-character signature becomes 400.
        String nick = editField(edit, "昵称", "nick-" + "abcdefghij0123456789abcdefghij0123456789xyz");
        assertEquals(40, nick.length());
        String town = editField(edit, "家乡", "北京市海淀区中关村大街一号院二号楼三单元四层五零六室");
        assertEquals(20, town.length());
        String signature = editField(edit, "个性签名", new String(new char[450]).replace('\0', 's'));
        assertEquals(400, signature.length());
        editField(edit, "学校", "school");
        editField(edit, "职业", "driver");

        // The server record and the local PROFILE row both hold the trimmed values, so each save
        // reached both.
        String server = get("users/username?username=" + account);
        assertTrue(server, server.contains("\"nick_name\":\"" + nick + "\""));
        assertTrue(server, server.contains("\"hometown\":\"" + town + "\""));
        assertTrue(server, server.contains("\"signature\":\"" + signature + "\""));
        assertTrue(server, server.contains("\"school\":\"school\"") && server.contains("\"job\":\"driver\""));
        assertEquals(nick, stored(account, "NICK_NAME"));
        assertEquals("driver", stored(account, "JOB"));

        // Pausing and resuming makes the view screen reload its rows. The me tab, opened again
        // from home, also shows the new nickname.
        view.pause().resume();
        List<String> rows = rows(view.get());
        assertTrue(rows.toString(), rows.contains("{昵称=" + nick + "}") && rows.contains("{家乡=" + town + "}")
                && rows.contains("{学校=school}") && rows.contains("{职业=driver}"));
        TextView meNick = (TextView) tab(home, 3).findViewById(R.id.nickname);
        assertEquals(nick, meNick.getText().toString());
    }

    @Test
    public void birthdayPickerSavesTheDate() throws Exception {
        final String account = newAccount();
        createAccount(account, "secret1");
        final IMProfileActivity edit = editProfile(ownProfile(tab(signIn(account, "secret1"), 3)).get());

        clickRow(edit, "生日");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's latest selectable date is no later than now.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // DatePicker months are 0-based, so month 4 is May and the row shows 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday saved", () -> rows(edit).contains("{生日=1990-05-17}"));
        // The birthday is kept as epoch milliseconds of local midnight on that date. The same
        // number is stored as text in the database and as a number on the server.
        long ms = new SimpleDateFormat("yyyyMMdd").parse("19900517").getTime();
        assertEquals(String.valueOf(ms), stored(account, "BIRTHDAY"));
        assertTrue(get("users/username?username=" + account).contains("\"birthday\":" + ms));
    }

    @Test
    public void photosAreAddedReplacedDeletedAndCertificatesUploaded() throws Exception {
        final String account = newAccount();
        createAccount(account, "secret1");
        ActivityController<IMProfileActivity> view = ownProfile(tab(signIn(account, "secret1"), 3));
        final IMProfileActivity edit = editProfile(view.get());
        final AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.photo_grid_view);
        // The edit grid starts with one cell and no photo. Tapping that cell opens the pick
        // dialog.
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        pickPhoto(edit, 0xff2060c0);
        waitFor("photo added", () -> grid.getAdapter().getCount() == 2);
        // After the upload, pics holds the picture's name. The database and the server hold the
        // same string, and the server serves the image under attachments/img/.
        final String first = MemoryCache.getInstance().getUser().getProfile().getPics();
        assertEquals(first, stored(account, "PICS"));
        assertTrue(get("users/username?username=" + account).contains("\"pics\":\"" + first + "\""));
        assertTrue(get("attachments/img/" + first).length() > 0);

        // With a photo present, tapping cell 0 opens a dialog whose item 0 replaces the photo
        // through the picker. pics then holds a single ";"-separated name that differs from the
        // first.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickPhoto(edit, 0xffc02020);
        waitFor("photo replaced", () -> !first.equals(MemoryCache.getInstance().getUser().getProfile().getPics()));
        String second = stored(account, "PICS");
        assertEquals(1, second.split(";").length);
        assertNotEquals(first, second);

        view.pause().resume();
        AdapterView<?> viewGrid = (AdapterView<?>) view.get().findViewById(R.id.photo_grid_view);
        assertEquals(1, viewGrid.getAdapter().getCount());
        // The reloaded view screen shows one photo. Tapping it starts ImageScanerActivity with the
        // stored name under image and type 1, and tapping the shown image finishes the viewer.
        viewGrid.performItemClick(null, 0, 0);
        Intent scan = waitForStarted(view.get(), ImageScanerActivity.class);
        assertEquals(second, scan.getStringExtra("image"));
        assertEquals(1, scan.getIntExtra("type", -1));
        final ImageScanerActivity viewer = Robolectric.buildActivity(ImageScanerActivity.class, scan).setup().get();
        final ImageView shown = (ImageView) viewer.findViewById(R.id.imageView);
        waitFor("photo shown", () -> shown.getDrawable() != null);
        shown.performClick();
        assertTrue(viewer.isFinishing());

        grid.performItemClick(null, 0, 0);
        // Item 1 of the same dialog deletes the photo. PICS becomes an empty string locally, while
        // the server holds null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("photo deleted", () -> grid.getAdapter().getCount() == 1);
        assertEquals("", stored(account, "PICS"));
        assertTrue(get("users/username?username=" + account).contains("\"pics\":null"));

        // The identity card view uses the same picker. Only IDENTIFY_CARD is filled,
        // DRIVING_LICENCE stays NULL, and the view screen then shows the card row as 已上传.
        edit.findViewById(R.id.identify_card_view).performClick();
        pickPhoto(edit, 0xff20a040);
        waitFor("certificate uploaded", () -> MemoryCache.getInstance().getUser().getProfile().getIdentify_card() != null);
        String card = stored(account, "IDENTIFY_CARD");
        assertNotNull(card);
        assertNull(stored(account, "DRIVING_LICENCE"));
        assertTrue(get("users/username?username=" + account).contains("\"identify_card\":\"" + card + "\""));
        view.pause().resume();
        assertTrue(rows(view.get()).contains("{身份证=已上传}"));
    }

    @Test
    public void editScreenTakesAnUnsetSexAndTypingIntoAnOverlongNickname() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        String nick = "一二三四五六七八九十一二三四五六七八九十一二";
        // The 22-character nickname is set directly on the server, not through the editor. The
        // editor is expected to show it whole.
        post("users/update", "username=" + account + "&nick_name=" + encode(nick));
        HomeActivity home = signIn(account, "secret1");
        // a profile whose answer carried no sex
        MemoryCache.getInstance().getUser().getProfile().setSex(null);
        IMProfileActivity edit = editProfile(ownProfile(tab(home, 3)).get());
        assertTrue(rows(edit).toString(), rows(edit).contains("{性别=null}"));

        clickRow(edit, "昵称");
        IMProfileEditItemActivity item = Robolectric.buildActivity(IMProfileEditItemActivity.class,
                waitForStarted(edit, IMProfileEditItemActivity.class)).setup().get();
        EditText text = (EditText) item.findViewById(R.id.editText);
        assertEquals(nick, text.getText().toString());
        // Inserting at the start through the Editable is refused, and the nickname stays
        // unchanged.
        text.setSelection(0);
        text.getText().insert(0, "x");
        assertEquals(nick, text.getText().toString());
    }

    @Test
    public void avatarTappedThenTheMeScreenLeftOpensNothing() throws Exception {
        String account = newAccount();
        createAccount(account, "secret1");
        // ChatTest's helper keeps the controller, so the IM home can be paused, stopped and
        // destroyed right after the avatar tap.
        ActivityController<IMHomeActivity> im = ChatTest.imHome(signIn(account, "secret1"));
        ChatTest.showTab(im.get(), 3);
        im.get().findViewById(R.id.header_image).performClick();
        im.pause().stop().destroy();
        final long end = System.currentTimeMillis() + 2000;
        // Idles the looper for two seconds of wall time, so a late answer has time to arrive. The
        // assertion below then requires that no screen was started.
        waitFor("the achievements answer", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(im.get()).getNextStartedActivity());
    }
}
