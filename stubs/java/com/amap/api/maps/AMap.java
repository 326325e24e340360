// Stand-in for the AMap SDK (com.amap.api.maps.AMap): the map behind a stand-in MapView. It keeps
// the camera, moves it on animateCamera (and on drags in the view) and reports each move to the
// camera listener (onCameraChange, then onCameraChangeFinish) through the main looper; with "my
// location" on it activates the app's LocationSource and keeps the last fix it is given.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {

    /** Locate once and show the fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    /** Where a new map looks before anything moves it: the centre of Suzhou. */
    static final CameraPosition START = new CameraPosition(new LatLng(31.3000, 120.6200), 10f);

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = START;
    private OnCameraChangeListener cameraListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;
    private boolean destroyed;

    private final LocationSource.OnLocationChangedListener locationLayer = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The fix is only kept and drawn, and the camera never moves to it, while the real map
            // with LOCATION_TYPE_LOCATE centres on the fix.
            if (myLocationEnabled && location != null) {
                myLocation = location;
                view.invalidate();
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(locationLayer);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || destroyed) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationLayer);
            } else {
                locationSource.deactivate();
            }
        }
        if (!enabled) {
            myLocation = null;
            view.invalidate();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        if (destroyed) {
            return;
        }
        // The camera jumps at once rather than animating over time as on the real map.
        camera = update.apply(camera);
        view.invalidate();
        reportCamera(true, true);
    }

    CameraPosition getCamera() {
        return camera;
    }

    void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
    }

    Location getMyLocation() {
        return myLocation;
    }

    /** Moves the centre by a drag of dx, dy pixels, where one tile of 256 * pxPerDp pixels spans 360 / 2^zoom degrees. */
    void panBy(float dx, float dy, float pxPerDp) {
        double degPerPx = 360.0 / (256.0 * pxPerDp * Math.pow(2.0, camera.zoom));
        double lat = camera.target.latitude + dy * degPerPx * Math.cos(Math.toRadians(camera.target.latitude));
        double lng = camera.target.longitude - dx * degPerPx;
        setCamera(new CameraPosition(new LatLng(lat, lng), camera.zoom));
        reportCamera(true, false);
    }

    void reportCamera(final boolean change, final boolean finish) {
        final CameraPosition position = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || cameraListener == null) {
                    return;
                }
                if (change) {
                    cameraListener.onCameraChange(position);
                }
                if (finish) {
                    cameraListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    void destroy() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        myLocationEnabled = false;
        destroyed = true;
        cameraListener = null;
        locationSource = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
