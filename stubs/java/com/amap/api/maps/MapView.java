// Stand-in for the AMap SDK (com.amap.api.maps.MapView): a plain view holding a stand-in AMap. It
// draws no tiles, only a plain background and the last location fix as a dot; dragging it pans the
// camera (onCameraChange while moving, onCameraChangeFinish on release). The camera survives
// onSaveInstanceState / onCreate(Bundle).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {

    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

    private final AMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean paused;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = new AMap(this);
        setBackgroundColor(0xFFE8E4D8);
        dotPaint.setColor(0xFF1E6FD9);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        // Pausing only stops touch handling here; the real MapView also pauses its rendering.
        paused = true;
        endDrag();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCamera();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    public void onDestroy() {
        endDrag();
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused) {
            return false;
        }
        // Only one-finger drags move the map; pinch and double-tap do nothing here, while the real
        // map zooms on them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dx != 0 || dy != 0) {
                    dragging = true;
                    map.panBy(dx, dy, getResources().getDisplayMetrics().density);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        if (dragging) {
            dragging = false;
            map.reportCamera(false, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Location fix = map.getMyLocation();
        if (fix == null) {
            return;
        }
        CameraPosition camera = map.getCamera();
        float density = getResources().getDisplayMetrics().density;
        double pxPerDeg = 256.0 * density * Math.pow(2.0, camera.zoom) / 360.0;
        float x = (float) (getWidth() / 2f + (fix.getLongitude() - camera.target.longitude) * pxPerDeg);
        float y = (float) (getHeight() / 2f - (fix.getLatitude() - camera.target.latitude) * pxPerDeg
                / Math.cos(Math.toRadians(camera.target.latitude)));
        // Only a fixed-size dot is drawn; the real location layer also shades the fix's accuracy
        // circle.
        canvas.drawCircle(x, y, 6 * density, dotPaint);
    }
}
