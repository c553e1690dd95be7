// Stand-in for Google Maps (it needs Google Play services and renders on a device):
// a marker's icon, the default pin in one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
