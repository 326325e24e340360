// Stand-in for Mob's SMS verification SDK (cn.smssdk.SMSSDK): a verification-code service run on
// the device. getVerificationCode makes a random 4-digit code for the phone, valid 10 minutes,
// and "sends" it the way the text message would reach the phone's owner: it is logged
// (android.util.Log, tag "SMSSDK") and readable by a test playing the owner through
// SMSSDK.lastCodeFor(phone). submitVerificationCode checks a code against it (a right code is
// used up). Both report to the registered EventHandlers on the SDK's worker thread:
// RESULT_COMPLETE, or RESULT_ERROR with a Throwable whose message says why. initSDK must come
// first.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    /** The code waiting for each phone (digits only), with the time it was made. */
    private static final Map<String, Issued> codes = new HashMap<String, Issued>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SMSSDK");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static volatile String appKey;

    private SMSSDK() {
    }

    public static void initSDK(Context context, String key, String secret) {
        // Only the key is kept, as the sign that init happened; the context and secret are
        // ignored, whereas Mob's SDK uses them to reach its service.
        appKey = key;
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String failure = check(country, phone);
                if (failure != null) {
                    report(EVENT_GET_VERIFICATION_CODE, country, phone, failure);
                    return;
                }
                // No text message is sent, unlike Mob's SDK: the code exists only in this map and
                // in the log line below.
                String code = String.format(Locale.US, "%04d", random.nextInt(10000));
                synchronized (codes) {
                    codes.put(digits(phone), new Issued(code));
                }
                Log.i(TAG, "SMS to +" + digits(country) + " " + digits(phone) + ": 您的验证码是 " + code
                        + "，10分钟内有效。");
                report(EVENT_GET_VERIFICATION_CODE, country, phone, null);
            }
        });
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String failure = check(country, phone);
                if (failure == null) {
                    synchronized (codes) {
                        Issued issued = codes.get(digits(phone));
                        if (issued == null) {
                            failure = "请先获取验证码";
                        } else if (issued.expired()) {
                            codes.remove(digits(phone));
                            failure = "验证码已过期，请重新获取";
                        } else if (code == null || !issued.code.equals(code.trim())) {
                            failure = "验证码错误";
                        } else {
                            codes.remove(digits(phone));
                        }
                    }
                }
                report(EVENT_SUBMIT_VERIFICATION_CODE, country, phone, failure);
            }
        });
    }

    /**
     * For a test playing the phone's owner: the code last "texted" to the phone that is still
     * waiting (not used, not expired), or null.
     */
    public static String lastCodeFor(String phone) {
        synchronized (codes) {
            Issued issued = codes.get(digits(phone));
            return issued == null || issued.expired() ? null : issued.code;
        }
    }

    private static String check(String country, String phone) {
        if (appKey == null) {
            return "SMSSDK.initSDK was not called";
        }
        if (digits(country).isEmpty()) {
            return "国家代码不正确";
        }
        if (digits(phone).length() < 5) {
            return "手机号码格式不正确";
        }
        return null;
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static void report(int event, String country, String phone, String failure) {
        Object data;
        int result;
        if (failure == null) {
            Map<String, Object> done = new HashMap<String, Object>();
            done.put("country", digits(country));
            done.put("phone", digits(phone));
            data = done;
            result = RESULT_COMPLETE;
        } else {
            data = new Throwable(failure);
            result = RESULT_ERROR;
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    private static final class Issued {
        final String code;
        final long madeAt = System.currentTimeMillis();

        Issued(String code) {
            this.code = code;
        }

        boolean expired() {
            return System.currentTimeMillis() - madeAt > CODE_LIFETIME_MS;
        }
    }
}
