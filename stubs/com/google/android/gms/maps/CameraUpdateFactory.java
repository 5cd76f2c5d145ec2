/*
 * Stand-in for the Google Maps Android API (no registry serves it): only the members that
 * LocationHelper calls. It draws no map; it keeps what it is given so that it can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
