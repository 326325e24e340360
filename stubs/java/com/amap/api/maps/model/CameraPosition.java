// Stand-in for the AMap SDK (com.amap.api.maps.model.CameraPosition): what the stand-in map
// looks at, its centre and zoom level.
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * No tilt or bearing here, unlike the real CameraPosition.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target: " + target + " zoom: " + zoom;
    }
}
