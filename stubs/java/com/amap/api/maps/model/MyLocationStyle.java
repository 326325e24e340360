// Stand-in for the AMap SDK (com.amap.api.maps.model.MyLocationStyle): only named as the type of
// an unused field in CarLocationActivity, so it has no members.
package com.amap.api.maps.model;

public class MyLocationStyle {
}
