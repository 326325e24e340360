// Stand-in for the AMap SDK (com.amap.api.maps.LocationSource): what the app hands the map so the
// map can switch location on (activate) and off (deactivate) and receive its fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
