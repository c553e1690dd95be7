// Stand-in for Google Maps (it needs Google Play services and renders on a device):
// makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
