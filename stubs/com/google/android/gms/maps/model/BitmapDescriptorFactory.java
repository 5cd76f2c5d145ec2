/*
 * Stand-in for the Google Maps Android API (no registry serves it): only the members that
 * LocationHelper calls. It draws no map; it keeps what it is given so that it can be read back.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;
    public static final float HUE_ROSE = 330.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
