// Stand-in for the Mapbox Maps SDK's Projection: Web Mercator (512 px tiles) at the camera's zoom, relative to the view centre.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double TILE_SIZE = 512;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    @NonNull
    public PointF toScreenLocation(@NonNull LatLng location) {
        // Tilt and bearing are ignored here, while Mapbox's projection takes both into account.
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = (mercatorX(location) - mercatorX(camera.target)) * worldSize + mapView.getWidth() / 2.0;
        double y = (mercatorY(location) - mercatorY(camera.target)) * worldSize + mapView.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    private static double mercatorX(LatLng latLng) {
        return (latLng.getLongitude() + 180) / 360;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.getLatitude()));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
