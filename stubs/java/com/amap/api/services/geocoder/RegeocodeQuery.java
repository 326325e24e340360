// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeQuery): a reverse
// geocoding request, a point and how far (metres) from it an address may lie.
// Points are taken in the map's own coordinates whatever the type says.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;

    /**
     * No getters, unlike the SDK's class: only GeocodeSearch reads these fields.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
