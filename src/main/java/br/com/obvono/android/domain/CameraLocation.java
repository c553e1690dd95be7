/*
 * Holds a camera's latitude and longitude as strings, read through getters only.
 */
package br.com.obvono.android.domain;

public class CameraLocation {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
