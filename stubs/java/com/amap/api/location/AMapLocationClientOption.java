// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): how a
// stand-in AMapLocationClient locates, once or every few seconds until stopped.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /**
         * The real enum also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
