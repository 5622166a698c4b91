// Stand-in for the Mapbox Maps SDK's CameraPosition (unset builder values keep the current camera's).
package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    /**
     * There is no bearing field, which Mapbox's CameraPosition also has.
     */
    public final LatLng target;
    public final double zoom;
    public final double tilt;

    CameraPosition(LatLng target, double zoom, double tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    @NonNull
    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Tilt:" + tilt;
    }

    public static final class Builder {

        private LatLng target;
        private double zoom = -1;
        private double tilt = -1;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt);
        }
    }
}
