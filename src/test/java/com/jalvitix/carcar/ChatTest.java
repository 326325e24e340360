/*
 * Drives the chat part of the app end to end under Robolectric. A signed-in app account talks to a
 * second account, `peer`, that is signed in on a plain XMPP client. The tests check the message
 * tab's conversation rows, unread counts and tab dots, the conversation screen, and what the peer
 * receives. Static helpers open screens by clicking and then building the activity from the intent
 * the click started, read rows into compact strings, and wait on conditions; ContactsTest reuses
 * `imHome`, `showTab` and `dot`. Message bodies in both directions are JSON objects with a "type"
 * ("1" text, "2" picture, "3" voice, as the tests use them) and a "content".
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.im.IMAddFriendActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.IMSessionDetailActivity;
import com.jalvitix.carcar.model.CarcarErrorType;
import com.jalvitix.carcar.util.FileUtil;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends JobTest {

    /** Opens the chat home the way the home screen's personal-centre button does. */
    static ActivityController<IMHomeActivity> imHome(HomeActivity home) throws Exception {
        // The click only records the started intent. The activity is then built from that intent
        // with `setup()`, which takes it through create, start and resume, so callers can later
        // pause and resume it through the returned controller.
        home.findViewById(R.id.backLayout).performClick();
        return Robolectric.buildActivity(IMHomeActivity.class, waitForStarted(home, IMHomeActivity.class)).setup();
    }

    static View tab(IMHomeActivity im, int index) {
        // Tab indicators are the children of the TabWidget in order, so index 0 is the message tab
        // and index 1 the contacts tab.
        return ((ViewGroup) im.findViewById(android.R.id.tabs)).getChildAt(index);
    }

    static void showTab(IMHomeActivity im, int index) {
        tab(im, index).performClick();
        // Idling the main looper runs the work posted by the tab switch, so the title and the
        // right bar button already reflect the new tab when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean dot(IMHomeActivity im, int index) {
        // Each tab indicator has its own `hint_point` view, and a visible one is that tab's unread
        // dot.
        return tab(im, index).findViewById(R.id.hint_point).getVisibility() == View.VISIBLE;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void say(XMPPTCPConnection peer, String to, String type, String content) throws Exception {
        // The message goes to the bare JID account@SERVER_NAME with type chat, which is the kind
        // of message the app's own listener receives.
        Message message = new Message(to + "@" + IMXMPPManagerImpl.SERVER_NAME, Message.Type.chat);
        // For example, `say(peer, me, "1", "hi")` sends the body {"type":"1","content":"hi"}.
        message.setBody(new JSONObject().put("type", type).put("content", content).toString());
        peer.sendStanza(message);
    }

    /** The conversation rows of the message tab, as "name|last message|unread". */
    static String sessions(IMHomeActivity im) {
        ListView list = (ListView) im.findViewById(R.id.session_list_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView, so the text follows
            // the adapter's data even before the ListView has laid out any children. An unread
            // badge that is not visible counts as "0", so one conversation with `other` whose last
            // message is "hi" and has one unread reads "other|hi|1;".
            View row = list.getAdapter().getView(i, null, list);
            TextView unread = (TextView) row.findViewById(R.id.unread_number);
            rows.append(text(row, R.id.name)).append('|').append(text(row, R.id.lastmsg)).append('|')
                    .append(unread.getVisibility() == View.VISIBLE ? unread.getText() : "0").append(';');
        }
        return rows.toString();
    }

    static void waitForSessions(final IMHomeActivity im, final String rows) throws Exception {
        try {
            // If `waitFor` gives up by throwing AssertionError, the `assertEquals` below replaces
            // that error with one that shows the expected and the actual rows.
            waitFor(rows, () -> sessions(im).equals(rows));
        } catch (AssertionError e) {
            assertEquals(rows, sessions(im));
        }
    }

    /** The next message body the peer received, running the app's main looper meanwhile. */
    static JSONObject next(final BlockingQueue<JSONObject> received) throws Exception {
        waitFor("a message to the peer", () -> !received.isEmpty());
        // The wait has seen the queue non-empty, and the listener thread only ever adds to it, so
        // `poll` returns an element here and not null.
        return received.poll();
    }

    /** Opens the conversation at this row of the message tab. */
    static IMSessionDetailActivity openSession(IMHomeActivity im, int position) throws Exception {
        ListView list = (ListView) im.findViewById(R.id.session_list_view);
        // `performItemClick` with a null view calls the item click listener directly with this
        // position, with no row needing to be laid out.
        list.performItemClick(null, position, 0);
        return Robolectric.buildActivity(IMSessionDetailActivity.class,
                waitForStarted(im, IMSessionDetailActivity.class)).setup().get();
    }

    static ListView messages(Activity chat) {
        return (ListView) chat.findViewById(R.id.messageListView);
    }

    /**
     * Each test instance makes fresh account names, so stored dialogs and server state left by
     * other tests never show up in these rows.
     */
    private final String me = newAccount();
    private final String other = newAccount();
    private XMPPTCPConnection peer;

    @After
    public void disconnectPeer() {
        // This is null when a test never got as far as calling `peer()`.
        if (peer != null) {
            peer.disconnect();
        }
    }

    /** Signs in a new account, with another one signed in on a plain client, and opens the message tab. */
    private ActivityController<IMHomeActivity> signInWithPeer() throws Exception {
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        peer = peer(other, "secret2");
        ActivityController<IMHomeActivity> im = imHome(signIn(me, "secret1"));
        // The home opens on tab 2 (see the title test below), so the message tab has to be
        // selected explicitly.
        showTab(im.get(), 0);
        return im;
    }

    @Test
    public void homeTabsSetTitlesAndContactsTabAddsFriends() throws Exception {
        createAccount(me, "secret1");
        IMHomeActivity im = imHome(signIn(me, "secret1")).get();
        TextView title = (TextView) im.findViewById(R.id.title_text);
        View add = im.findViewById(R.id.rightBarItemButton);
        // Before any tab is clicked, the title is that of tab 2, the home's starting tab.
        assertEquals("发现", title.getText().toString());
        String[] titles = {"消息", "好友", "发现", "我"};
        for (int i = 0; i < 4; i++) {
            showTab(im, i);
            assertEquals(titles[i], title.getText().toString());
            // Only the contacts tab, index 1, shows the right bar button.
            assertEquals(i == 1, add.getVisibility() == View.VISIBLE);
        }
        showTab(im, 1);
        assertEquals("添加好友", ((TextView) add).getText().toString());
        add.performClick();
        waitForStarted(im, IMAddFriendActivity.class);
    }

    @Test
    public void peerMessageShowsAndStaysUnreadUntilSeen() throws Exception {
        ActivityController<IMHomeActivity> controller = signInWithPeer();
        IMHomeActivity im = controller.get();
        assertFalse(dot(im, 0));

        // "[微笑]" is expression markup. The conversation row shows it as raw text, while the
        // conversation screen renders it as a single ImageSpan, as checked below.
        say(peer, me, "1", "你好[微笑]");
        waitForSessions(im, other + "|你好[微笑]|1;");
        assertTrue(dot(im, 0));

        IMSessionDetailActivity chat = openSession(im, 0);
        assertEquals(other, chat.getIntent().getStringExtra("userID"));
        // The main looper is idled so the message list lays out its children, because the check
        // below uses `getChildAt` rather than the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = messages(chat);
        assertEquals(1, list.getAdapter().getCount());
        Spanned shown = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.text_content)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // Pausing and resuming the home reloads the rows. After the conversation has been opened,
        // the unread count reads 0 and the tab dot is gone.
        controller.pause().resume();
        assertEquals(other + "|你好[微笑]|0;", sessions(im));
        assertFalse(dot(im, 0));
    }

    @Test
    public void sendsTextWithExpressionPictureAndVoice() throws Exception {
        // External storage is marked mounted because the picture and voice paths below write
        // files; the case without storage is tested separately.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IMHomeActivity im = signInWithPeer().get();
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
        // The listener runs on a connection thread, so received bodies go through a thread-safe
        // queue that `next()` drains in arrival order.
        peer.addAsyncStanzaListener(packet -> {
            try {
                received.add(new JSONObject(((Message) packet).getBody()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, MessageTypeFilter.CHAT);
        // An incoming message first creates the conversation, so that there is a row to open.
        say(peer, me, "1", "hi");
        waitForSessions(im, other + "|hi|1;");
        IMSessionDetailActivity chat = openSession(im, 0);

        // text with an expression from the panel
        ((TextView) chat.findViewById(R.id.editText)).setText("hello");
        chat.findViewById(R.id.face_button).performClick();
        // Idling for 200 ms lets the delayed work behind the expression panel run before the grid
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView expressions = (GridView) chat.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.expression_view).getVisibility());
        // Grid item 0 appends "[微笑]" to the typed text, as the sent body asserted below shows.
        expressions.performItemClick(null, 0, 0);
        chat.findViewById(R.id.send_button).performClick();
        JSONObject text = next(received);
        assertEquals("{\"type\":\"1\",\"content\":\"hello[微笑]\"}", text.toString());

        // a picture from the gallery, and one from the camera
        chat.findViewById(R.id.select_resource).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chat.findViewById(R.id.photo_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // This writes an 800x600 PNG. `assertPicture` expects JPEG bytes for both pictures, so the
        // app is expected to re-encode whatever image it is given.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The gallery result is delivered as if the picker had returned this file's URI.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertPicture(next(received));

        chat.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        // The camera intent carries the output URI the app chose. The test writes the "photo" to
        // that path itself and then returns RESULT_OK with no data, as a camera app does.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertPicture(next(received));

        // a voice note: hold the voice button, the recorder writes its file, release
        chat.findViewById(R.id.select_type).performClick();
        View voice = chat.findViewById(R.id.voice_button);
        // A long press starts recording. The shadow recorder writes nothing, so the test writes an
        // AMR-headed file at the recorder's output path before the touch-up.
        voice.performLongClick();
        byte[] amr = "#!AMR\n recorded".getBytes("UTF-8");
        out = new FileOutputStream(shadowOf(recorder(chat)).getOutputPath());
        out.write(amr);
        out.close();
        // ACTION_UP ends the hold and sends the note. Its content is the file's bytes in Base64,
        // which are compared byte for byte below.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        JSONObject note = next(received);
        assertEquals("3", note.getString("type"));
        assertArrayEquals(amr, Base64.decode(note.getString("content"), Base64.DEFAULT));

        // each went over XMPP and is stored; a picture opens the viewer, a voice note plays
        ListView list = messages(chat);
        // There are five rows: the received "hi", the text, the two pictures and the voice note.
        // The stored dialog holds the same five.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(5, DBManager.getInstance().queryDialogById(other).getMessages().size());
        // Position 2 is the gallery picture, after the received "hi" at 0 and the sent text at 1.
        list.getAdapter().getView(2, null, list).findViewById(R.id.image_content).performClick();
        Intent viewer = waitForStarted(chat, ImageScanerActivity.class);
        assertNotNull(viewer.getStringExtra("image"));
        // Robolectric's MediaPlayer needs media info for a source before it can prepare it; here
        // every source gets a duration of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView play = (ImageView) list.getAdapter().getView(4, null, list).findViewById(R.id.voice_content);
        play.performClick();
        // Playback is shown by the voice icon's frame animation running.
        assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
    }

    /** A received voice note that cannot be stored fails its save instead of passing as saved. */
    @Test
    public void voiceNoteWithoutStorageIsNotTakenAsSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try {
            // With storage unmounted, saving must throw rather than return as if the file had been
            // written.
            FileUtil.saveAudioByteWithName("note", "#!AMR\n".getBytes("UTF-8"), app());
            fail("saved without storage");
        } catch (Exception e) {
            assertEquals("No sd card!", e.getMessage());
        }
    }

    private static void assertPicture(JSONObject picture) throws Exception {
        assertEquals("2", picture.getString("type"));
        byte[] jpeg = Base64.decode(picture.getString("content"), Base64.DEFAULT);
        // Every JPEG starts with the bytes 0xFF 0xD8, so this checks that the picture was sent as
        // JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /** The MediaRecorder the chat screen's Recorder is recording with. */
    private static MediaRecorder recorder(Activity chat) throws Exception {
        // The `recorder` field is declared on the chat activity's superclass, and that object
        // keeps its MediaRecorder in `mMediaRecorder`. Reflection reaches both, so the test can
        // read the output path the shadow recorder was given.
        Field field = chat.getClass().getSuperclass().getDeclaredField("recorder");
        field.setAccessible(true);
        Object recorder = field.get(chat);
        Field media = recorder.getClass().getDeclaredField("mMediaRecorder");
        media.setAccessible(true);
        return (MediaRecorder) media.get(recorder);
    }

    @Test
    public void messagesSentWhileOfflineArriveAtNextSignIn() throws Exception {
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        peer = peer(other, "secret2");
        // Both messages are sent before `me` signs in, so the server has to hold them as offline
        // messages.
        say(peer, me, "1", "你在吗");
        say(peer, me, "1", "回个话");
        IMHomeActivity im = imHome(signIn(me, "secret1")).get();
        showTab(im, 0);
        // Both offline messages arrive: the row shows the later one and an unread count of 2.
        waitForSessions(im, other + "|回个话|2;");
    }

    @Test
    public void messageArrivesOnceAfterSignUpThenSignIn() throws Exception {
        createAccount(other, "secret2");
        // The web profile is created first, the way sign-up does it before the XMPP registration.
        post("users", "username=" + me + "&nick_name=" + me + "&sex=1");
        // signed up as the sign-up screen does it, on the connection object the sign-in then reuses
        final boolean[] registered = new boolean[1];
        // Registration goes through the app's shared manager instance, which the sign-in below
        // then uses again. The test checks that a message later arrives exactly once.
        IMXMPPManagerImpl.getInstance().registAccount(me, "secret1", me,
                new IMXMPPManagerImpl.IMXMPPRegistAccountListener() {
                    public void XMPPDidRegistAccountSuccess() {
                        registered[0] = true;
                    }

                    public void XMPPDidRegistAccountFailure(CarcarErrorType description) {
                    }
                });
        // The callback can come on another thread; the one-element array lets the lambda see the
        // flag it sets.
        waitFor("sign-up", () -> registered[0]);
        IMHomeActivity im = imHome(signIn(me, "secret1")).get();
        showTab(im, 0);
        peer = peer(other, "secret2");
        say(peer, me, "1", "one");
        waitForSessions(im, other + "|one|1;");
        final IMSessionDetailActivity chat = openSession(im, 0);
        say(peer, me, "1", "two");
        say(peer, me, "1", "three");
        // The test waits until the last row reads "three". The count of 3 then shows that no
        // message was listed twice.
        waitFor("three", () -> {
            ListView list = messages(chat);
            return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.text_content)
                    .equals("three");
        });
        assertEquals(3, messages(chat).getAdapter().getCount());
    }

    @Test
    public void conversationsNewestFirstAndLongPressDeletes() throws Exception {
        IMHomeActivity im = signInWithPeer().get();
        String third = newAccount();
        createAccount(third, "secret3");
        XMPPTCPConnection peer3 = peer(third, "secret3");
        say(peer, me, "1", "a");
        waitForSessions(im, other + "|a|1;");
        say(peer3, me, "1", "b");
        // The newest conversation comes first, so `third`'s row now sits above `other`'s.
        waitForSessions(im, third + "|b|1;" + other + "|a|1;");
        say(peer, me, "3", Base64.encodeToString("#!AMR\n".getBytes("UTF-8"), Base64.NO_WRAP));
        // A voice note shows as "[音频]" in the row, and `other` moves back to the top with 2
        // unread.
        waitForSessions(im, other + "|[音频]|2;" + third + "|b|1;");

        ListView list = (ListView) im.findViewById(R.id.session_list_view);
        // The long-click listener is called directly for position 0, which is `other`'s row. Menu
        // item 0 deletes that chat.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        assertEquals("删除聊天记录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(third + "|b|1;", sessions(im));
        // `peer3` is not held in the `peer` field, so the `@After` method would not disconnect it.
        peer3.disconnect();
    }

    @Test
    public void conversationListEmptiesWhenTheLastStoredChatIsGone() throws Exception {
        ActivityController<IMHomeActivity> controller = signInWithPeer();
        IMHomeActivity im = controller.get();
        say(peer, me, "1", "hi");
        waitForSessions(im, other + "|hi|1;");
        // The stored dialog is deleted directly, without the UI. On resume the list must come up
        // empty and show the empty hint.
        DBManager.getInstance().queryDialogById(other).delete();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) im.findViewById(R.id.session_list_view)).getCount());
        assertEquals(View.VISIBLE, im.findViewById(R.id.empty_msg_hint).getVisibility());
    }

    @Test
    public void voicePlayerIsReleasedOnTheNextTapAndWhenDone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IMHomeActivity im = signInWithPeer().get();
        say(peer, me, "3", Base64.encodeToString("#!AMR\n".getBytes("UTF-8"), Base64.NO_WRAP));
        waitForSessions(im, other + "|[音频]|1;");
        ListView list = messages(openSession(im, 0));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView play = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.voice_content);
        play.performClick();
        // `player` reads the adapter's current player. The second tap must release the first
        // player (state END) and start playing again with a new one.
        MediaPlayer first = player(list);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
        // 1500 ms goes past the 1000 ms duration, so completion must release the second player as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(list)).getState());
    }

    /** The player of the chat list's last voice tap. */
    private static MediaPlayer player(ListView list) throws Exception {
        // The adapter holds a single `mediaPlayer` field, which always refers to the player of the
        // most recent tap.
        Field field = list.getAdapter().getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(list.getAdapter());
    }
}
