/*
 * Builds the contents of a map marker's info window from the Camera inside the InfoWindowData that
 * the marker carries as its tag.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.obvono.android.R;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.InfoWindowData;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window of a camera's marker: its description and status.
 */
public class InfoMapAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public InfoMapAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map ask
        // getInfoContents for what goes inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.info_window_map, null);
        // Every marker using this adapter must carry an InfoWindowData tag; any other tag fails
        // the cast.
        Camera camera = ((InfoWindowData) marker.getTag()).getCamera();
        ((TextView) view.findViewById(R.id.info_camera_name)).setText(camera.getDescription());
        ((TextView) view.findViewById(R.id.info_camera_status)).setText(camera.getStatus());
        return view;
    }
}
