/*
 * Keeps one shared copy of the signed-in user, that user's name and password, and the account cash
 * and virtual-coin balances last fetched from the web service. The first getInstance loads the
 * current user from the local database and, if one exists, starts a balance query. updateUser
 * swaps the user and queries again. The balance fields start as empty objects and change only when
 * a query answers 200 with a body, so readers may see the defaults until then. Destroy drops the
 * shared copy, so the next getInstance reloads from the database.
 */
package com.jalvitix.carcar.util;

import cn.dorridex.carcar.User;

import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryAccountRequest;
import com.jalvitix.carcar.webservice.Response.QueryAccountResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.AccountCash;
import com.jalvitix.carcar.webservice.model.AccountVirtualCoin;

public class MemoryCache {
    private static MemoryCache instance;
    private AccountCash cash = new AccountCash();
    private AccountVirtualCoin virtualCoin = new AccountVirtualCoin();
    /**
     * Field initializers run before the constructor body, so the database read has already
     * happened when the constructor tests user for null.
     */
    private User user = DBManager.getInstance().queryCurrentUser();
    private String userName;
    private String passWord;

    private MemoryCache() {
        if (user != null){
            userName = user.getUser_name();
            passWord = user.getUser_password();
            // With a null listener the result only lands in the cash and virtualCoin fields.
            updateUserCash(null);
        }
    }

    /**
     * The class lock makes creation happen once across threads, and Destroy takes the same lock.
     */
    public synchronized static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Only the static reference is cleared; objects already handed out stay alive, and a balance
     * query still running writes into the old instance.
     */
    public synchronized static void Destroy() {
        instance = null;
    }

    /**
     * The user must be non-null, because its name is read at once; the balance query then uses the
     * new user.
     */
    public void updateUser(User user) {
        this.user = user;
        userName = user.getUser_name();
        passWord = user.getUser_password();

        updateUserCash(null);
    }

    public User getUser() {
        return this.user;
    }

    public AccountCash getCash() {
        return this.cash;
    }

    public AccountVirtualCoin getVirtualCoin() {
        return this.virtualCoin;
    }

    /**
     * Queries the balances for the current user's name. From the main thread the call returns at
     * once and the answer arrives later; from a worker thread the request blocks and the fields
     * are updated before this method returns.
     */
    public void updateUserCash(final CashUpdateListener ls) {
        QueryAccountRequest request = new QueryAccountRequest(this.user.getUser_name());

        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryAccountResponse.class,
                new WebServiceManager.HttpClientListener() {

                    @Override
                    public void onHttpResponse(Object response, int statusCode,
                            KError error) {
                        // Only exactly 200 with a parsed body counts; any other status or a parse
                        // failure leaves the old balances and never calls the listener.
                        if (statusCode == 200 && response != null) {
                            QueryAccountResponse rsp = (QueryAccountResponse) response;
                            cash = rsp.getCash();
                            virtualCoin = rsp.getVirtual();
                            if (ls != null)
                                ls.didUpdateCash(cash);
                        }

                    }
                });
    }

    /**
     * Told the new cash object after a successful refresh; it is not called on failure.
     */
    public interface CashUpdateListener {
        public void didUpdateCash(AccountCash cash);
    }
}
