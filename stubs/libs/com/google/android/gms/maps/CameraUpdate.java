// Stand-in for Google Maps (it needs Google Play services and renders on a device):
// where the map's camera is to go; the map draws nothing, so it holds nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
