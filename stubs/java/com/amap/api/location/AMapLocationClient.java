// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient): this machine has
// no positioning, so the device's position is a setting, the Java system property
// "carcar.location" = "lat,lng" (further comma-separated fields, e.g. a city name, are ignored);
// unset, it is central Suzhou (31.3100,120.6260). startLocation posts a fix from that setting to
// the listener on the main looper, once or every 2 s until stopLocation. A setting that is not
// "lat,lng" gives a fix with error code 12 and the reason.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final String LOCATION_SETTING = "carcar.location";
    static final String DEFAULT_LOCATION = "31.3100,120.6260";
    /**
     * Used here for a setting that is not "lat,lng"; in the real SDK, error code 12 reports
     * missing location permission.
     */
    static final int ERROR_NO_FIX = 12;
    private static final long INTERVAL_MS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, INTERVAL_MS);
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
        }
    };

    /**
     * The context is ignored; the real client needs it to reach the device's positioning.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            mainHandler.post(locate);
        }
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation currentFix() {
        String setting = System.getProperty(LOCATION_SETTING, DEFAULT_LOCATION);
        AMapLocation fix = new AMapLocation("lbs");
        fix.setTime(System.currentTimeMillis());
        String[] parts = setting.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException("out of range");
            }
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // Accuracy is always 30 m here; the real SDK reports each fix's own estimate.
            fix.setAccuracy(30f);
        } catch (RuntimeException e) {
            fix.setError(ERROR_NO_FIX, "no position: " + LOCATION_SETTING + "=\"" + setting
                    + "\" is not \"lat,lng\"");
        }
        return fix;
    }
}
