/*
 * Stand-in for the Google Maps Android API (no registry serves it): only the members that
 * LocationHelper calls. It draws no map; it keeps what it is given so that it can be read back.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
