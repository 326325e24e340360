// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): the stand-in map's control switches.
package com.amap.api.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    /**
     * Stored only, and no button is ever drawn, unlike the real map.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
