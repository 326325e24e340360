// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse
// geocoding over the stand-in place list (com.amap.api.services.core.Places). getFromLocationAsyn
// posts to the listener on the main looper, with code 0, the full address of the known place
// nearest the point within the query's radius (no address when there is none).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class GeocodeSearch {

    /** Coordinates in the map's own system (the only one the stand-in knows). */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * The context is neither kept nor used, and no request leaves the device.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        String address = Places.addressNear(query.point, query.radius);
        final RegeocodeResult result = new RegeocodeResult(
                address == null ? null : new RegeocodeAddress(address));
        final OnGeocodeSearchListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onRegeocodeSearched(result, 0);
                }
            }
        });
    }
}
