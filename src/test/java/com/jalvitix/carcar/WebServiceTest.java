/*
 * Calls WebServiceManager from a plain worker thread, which has no Looper, and checks what the
 * listener receives. On success that is the status code alone; on failure it is the status
 * followed by the server's message. The test also checks three things: failures end in a toast
 * once the main looper runs, requests carry the session stored in SharedPreferences, and a delete
 * made under another account's session leaves the order in place.
 */
package com.jalvitix.carcar;

import android.os.Looper;

import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.webservice.BaseRequest;
import com.jalvitix.carcar.webservice.Request.OrderDeleteRequest;
import com.jalvitix.carcar.webservice.Request.QueryOrderRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderInfoResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web service client called off the main thread, as the chat service's profile look-ups call it. */
public class WebServiceTest extends JobTest {

    /** Runs the request on a worker thread; returns what its listener heard: the status and any error message. */
    private static String onWorker(final BaseRequest request, final Class<?> type) throws Exception {
        // A one-slot array, because the listener lambda may only capture effectively final
        // variables. It ends up holding e.g. "404 无此用户".
        final String[] heard = new String[1];
        Thread worker = new Thread(() -> WebServiceManager.getInstance().requestAsyncHttpClient(request, type,
                (response, statusCode, error) -> heard[0] = statusCode + (error == null ? "" : " " + error.message)));
        worker.start();
        // Waits at most 30 seconds; if nothing has been written by then, null is returned and the
        // caller's assertEquals fails.
        worker.join(30000);
        return heard[0];
    }

    @Test
    public void workerRequestsSendParametersAndSessionAndReportFailures() throws Exception {
        String me = newAccount();
        String other = newAccount();
        createAccount(me, "secret1");
        createAccount(other, "secret2");
        // Listing the orders of a freshly created account answers 200 with no error.
        assertEquals("200", onWorker(new QueryOrderRequest(me), QueryOrderInfoResponse.class));

        assertEquals("404 无此用户", onWorker(new QueryUserRequest(newAccount()), QueryUserResponse.class));
        // Even with a null response type, the listener still receives the status and the server's
        // message.
        assertEquals("404 订单不存在", onWorker(new OrderDeleteRequest("none"), null));
        // The failure toast can be read only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

        // deleted under the other account's session, the order stays in its creator's list
        String order = new JSONObject(post("orders/custom", "user_id=" + me + "&desc=x")).getString("id");
        String session = new JSONObject(post("users/login", "user_id=" + other + "&password=secret2")).getString("session_id");
        // Stores the other account's session under the key the client reads, so the next request
        // goes out under that session.
        SharedPreferencesUtil.writePreferenceStringByKey(session, "session_id", app());
        assertEquals("200", onWorker(new OrderDeleteRequest(order), null));
        // The delete answered 200, yet the order is still listed for its creator.
        assertTrue(get("orders?user=" + me).contains("\"id\":\"" + order + "\""));
    }
}
