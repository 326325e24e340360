// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeResult): the answer to
// a reverse geocoding request; no address (null) when no known place lies within its radius.
package com.amap.api.services.geocoder;

/**
 * Unlike the SDK's class, there is no getRegeocodeQuery.
 */
public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
