// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface): there is no push
// service here, so registering only gives this install its registration id, a random id made
// once and kept in the app's SharedPreferences ("jpush"), the same on every call.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

public class JPushInterface {

    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        // Unlike the JPush client, which gets this id from its servers after registering, this
        // stub makes the id locally and never returns it empty.
        if (id == null) {
            SecureRandom random = new SecureRandom();
            id = String.format(Locale.US, "%08x%011x", random.nextInt(), random.nextLong() & 0xFFFFFFFFFFFL);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
