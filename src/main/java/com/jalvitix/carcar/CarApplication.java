/*
 * Sets up process-wide services when the app starts and tracks which activity is in front.
 * onCreate first stores the instance in a static field. It then registers lifecycle callbacks that
 * keep currentActivity pointing at the resumed activity. Finally it initialises the image loader
 * with disk-cached display options, the SMS verification SDK with the app's keys, and push.
 * getApplication and getCurrentActivity read that shared state from elsewhere in the app.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

/**
 * The app: starts the image loader, the SMS verification SDK and push, and keeps the activity
 * that is in front.
 */
public class CarApplication extends Application {

    // Keys of the app at the SMS verification service (Mob).
    private static final String SMSSDK_APP_KEY = "YOUR_SMSSDK_APP_KEY";
    private static final String SMSSDK_APP_SECRET = "YOUR_SMSSDK_APP_SECRET";

    /**
     * Set in onCreate; null before the app has been created.
     */
    private static CarApplication application;

    private Activity currentActivity;

    public static CarApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Replaces the previous front activity, so only the most recently resumed one is
                // kept.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears the field only when the paused activity is the tracked one; if a
                // different activity has already resumed, the identity check leaves it in place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Must run before any ImageLoader use; display calls that bring no options of their own
        // use ImageOptionsCacheDisk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageLoaderUtil.ImageOptionsCacheDisk).build();
        ImageLoader.getInstance().init(config);
        SMSSDK.initSDK(this, SMSSDK_APP_KEY, SMSSDK_APP_SECRET);
        JPushInterface.init(this);
    }

    /**
     * This device's push registration id, sent to the IM server with the push token.
     */
    public String getDeviceTag() {
        return JPushInterface.getRegistrationID(this);
    }

    /**
     * The resumed activity, or null when none of the app's screens is in front.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
