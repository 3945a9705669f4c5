// Stand-in for Google Play services maps (com.google.android.gms.maps), which needs Play services and cannot be
// had here: not the real library, only the members the app calls.
// The map is shown as plain text: the camera's position and zoom, then one line per marker.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private final Runnable render = new Runnable() {
        @Override
        public void run() {
            render();
        }
    };

    GoogleMap(TextView view) {
        this.view = view;
        render();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, render);
        markers.add(marker);
        render();
        return marker;
    }

    private void render() {
        StringBuilder text = new StringBuilder("Carte");
        if (camera != null && camera.target != null)
            text.append(" : ").append(format(camera.target)).append(" (zoom ").append((int) camera.zoom).append(")");
        for (Marker marker : markers) {
            text.append("\n\u2022 ").append(format(marker.getPosition()));
            if (marker.isInfoWindowShown() && marker.getTitle() != null)
                text.append(" : ").append(marker.getTitle());
        }
        view.setText(text);
    }

    private static String format(LatLng latLng) {
        return latLng == null ? "?" : latLng.latitude + ", " + latLng.longitude;
    }
}
