/*
 * Provides the shared harness for the job tests: a Robolectric runner with Conscrypt turned off, a
 * reset of the app's singleton instances before and after each test, polling helpers that drive
 * the main looper until a network answer arrives, and plain HTTP and XMPP clients that seed
 * accounts and orders on the servers. A typical test creates an account with createAccount, signs
 * in through signIn, then walks from screen to screen with open or waitForStarted, each of which
 * waits through waitFor. Every helper is static. The only shared state is the random generator and
 * the server addresses read from system properties.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.expression.ExpressionUtil;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.ui.HomeActivity;
import com.jalvitix.carcar.ui.car.Alipay;
import com.jalvitix.carcar.ui.car.WXLogin;
import com.jalvitix.carcar.ui.car.WXPay;
import com.jalvitix.carcar.ui.usermanage.SigninActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.WebServiceManager;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs under Robolectric against the stand-in servers that the test phase started
 * (stubs/servers.sh). Each test starts with the app's singletons cleared, as after a fresh install.
 * TLS goes through the JVM's own provider, which trusts the XMPP server's certificate (stubs/run/truststore.jks).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class JobTest {

    /**
     * Base URL of the web service, read from the carcar.web.url system property. get and post
     * append "/" and the method path to it, so a trailing slash here would give a doubled one.
     */
    protected static final String WEB = System.getProperty("carcar.web.url");
    /**
     * Shared by newAccount and newPhone. It is unseeded, so the generated names differ from run to
     * run and tests rarely collide on the server.
     */
    private static final Random RANDOM = new Random();

    /**
     * Runs both before and after each test. The IM manager's instance field is read directly
     * first, so logout runs only on an instance that already exists. Each listed class then has
     * its static instance field set to null by reflection. A listed class with no field named
     * instance makes getDeclaredField throw NoSuchFieldException, which fails the test.
     */
    @Before
    @After
    public void clearSingletons() throws Exception {
        Field xmpp = IMXMPPManagerImpl.class.getDeclaredField("instance");
        xmpp.setAccessible(true);
        if (xmpp.get(null) != null) {
            IMXMPPManagerImpl.getInstance().logout();
        }
        for (Class<?> type : new Class<?>[] {IMXMPPManagerImpl.class, DBManager.class, MemoryCache.class,
                WebServiceManager.class, WXPay.class, WXLogin.class, Alipay.class, ExpressionUtil.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for at most 20 seconds. Each round drains the main looper so that posted callbacks
        // run, checks the condition, then sleeps 50 ms to let worker threads progress. Because the
        // check comes after idling, a result posted to the looper is seen in the same round. On
        // timeout, fail throws an AssertionError that names what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected static Intent waitForStarted(final Activity from, Class<? extends Activity> screen) throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it found, since it
        // can capture only effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent it returns. If the first screen
                // started is a different one, the wait still ends, and the assertEquals below
                // fails on its class name.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected static String newAccount() {
        // Builds a 10-character name from "t" plus the first nine base-36 digits of a random long,
        // for example "t" followed by "k3f9z0a1b".
        return "t" + Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 9);
    }

    protected static String newPhone() {
        // Gives an 11-digit number: the prefix 139 plus a random value in 0..99999999, zero-padded
        // to eight digits. For example, 42 becomes 13900000042.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** An account made on both servers directly, as another phone running the app would have made it. */
    protected static void createAccount(String account, String password) throws Exception {
        // Runs three steps in sequence: it registers the web user, creates the XMPP account
        // through in-band registration on a connected but not logged-in connection, then posts the
        // password to the web login call.
        post("users", "username=" + account + "&nick_name=" + account + "&sex=1");
        XMPPTCPConnection connection = plainClient();
        connection.connect();
        AccountManager.getInstance(connection).createAccount(account, password);
        // The registration connection is dropped as soon as the account exists. Later sessions use
        // peer or the app's own login.
        connection.disconnect();
        post("users/login", "user_id=" + account + "&password=" + password);
    }

    /** A plain XMPP client, signed in as the given account on the app's resource: the peer in chat tests. */
    protected static XMPPTCPConnection peer(String account, String password) throws Exception {
        XMPPTCPConnection connection = plainClient();
        connection.connect();
        // Logs in on the app's own resource name. The caller owns the returned connection and must
        // disconnect it.
        connection.login(account, password, IMXMPPManagerImpl.RESOURCE);
        return connection;
    }

    private static XMPPTCPConnection plainClient() {
        // Builds the connection with host from carcar.xmpp.host, port 5222 and the app's
        // SERVER_NAME as service name. It is returned unconnected, so callers call connect
        // themselves.
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(System.getProperty("carcar.xmpp.host")).setPort(5222).setServiceName(IMXMPPManagerImpl.SERVER_NAME)
                .build());
    }

    /** Signs in through the sign-in screen and opens the home screen it starts. */
    protected static HomeActivity signIn(String account, String password) throws Exception {
        // setup drives the activity through create, start and resume, so the views exist before
        // the fields are filled.
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.user_name_edit_text)).setText(account);
        ((EditText) signin.findViewById(R.id.password_edit_text)).setText(password);
        signin.findViewById(R.id.login_button).performClick();
        // The sign-in answer arrives on another thread, so this polls until the home intent is
        // issued. The home screen is then built from that same intent so its extras reach it.
        Intent home = waitForStarted(signin, HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** Builds the screen the activity started. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        // Builds the screen from the intent the app issued rather than a bare one, so the extras
        // the screen reads are passed along.
        return Robolectric.buildActivity(screen, waitForStarted(from, screen)).setup().get();
    }

    /** Clicks the view that starts a screen and builds that screen. */
    protected static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws Exception {
        // The click must come before open, because open waits for the intent that this click makes
        // the activity start.
        from.findViewById(viewId).performClick();
        return open(from, screen);
    }

    /** A GET to the web-service stand-in; returns the body. */
    protected static String get(String method) throws Exception {
        InputStream in = new URL(WEB + "/" + method).openStream();
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token. An empty body has no token and yields "". Closing the Scanner closes the
        // stream.
        try (Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return body.hasNext() ? body.next() : "";
        }
    }

    /** A form POST to the web-service stand-in (test-only calls such as test/pay); returns the body. */
    protected static String post(String method, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(WEB + "/" + method).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Writes the form as the raw request body. Keys and separators are sent as given, so
        // values with special characters must go through encode first.
        OutputStream out = http.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // A status of 400 or higher is read from the error stream. A failed call therefore returns
        // its error body as the result instead of throwing.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in 4 KB chunks until read reports no more bytes, then decodes the whole
        // buffer as UTF-8 at once. Decoding once avoids splitting a multi-byte character across
        // chunks.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    protected static String encode(String value) throws Exception {
        // Used for values that hold non-ASCII text, such as a Chinese nickname or order
        // description, before they go into a form or query.
        return URLEncoder.encode(value, "UTF-8");
    }

    protected static android.app.Application app() {
        // The running test's application, used for preferences and the app's database file.
        return RuntimeEnvironment.getApplication();
    }
}
