// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): a forward
// geocoding answer. The app only reads it in a callback that nothing here triggers (it never asks
// for forward geocoding).
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Unlike the SDK's class, there is no getGeocodeQuery.
 */
public class GeocodeResult {

    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
