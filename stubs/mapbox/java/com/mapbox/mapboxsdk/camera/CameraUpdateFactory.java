// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory.
package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Values the position leaves unset (no target, negative zoom or tilt) keep the map's current ones. */
    public static CameraUpdate newCameraPosition(@NonNull final CameraPosition cameraPosition) {
        return mapboxMap -> {
            CameraPosition current = mapboxMap.getCameraPosition();
            return new CameraPosition(
                    cameraPosition.target != null ? cameraPosition.target : current.target,
                    cameraPosition.zoom >= 0 ? cameraPosition.zoom : current.zoom,
                    cameraPosition.tilt >= 0 ? cameraPosition.tilt : current.tilt);
        };
    }
}
