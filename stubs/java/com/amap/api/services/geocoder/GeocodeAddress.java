// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeAddress): an entry of a
// forward geocoding answer. The app only prints it and never asks for forward geocoding, so it has
// no members of its own.
package com.amap.api.services.geocoder;

public class GeocodeAddress {
}
