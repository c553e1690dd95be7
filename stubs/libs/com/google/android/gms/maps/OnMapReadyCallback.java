// Stand-in for Google Maps (it needs Google Play services and renders on a device):
// told when the map of a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
