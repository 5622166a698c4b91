// Stand-in for the Mapbox Maps SDK's MapboxMap: keeps style, camera and click listeners; a run or test says which features are drawn.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private final Map<String, List<Feature>> renderedFeatures = new LinkedHashMap<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).tilt(0).build();
    private Style style;
    private boolean styleLoaded;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        final Style newStyle = new Style(builder.json);
        style = newStyle;
        styleLoaded = false;
        // The style counts as loaded on the next main-looper turn, and its JSON is never parsed,
        // so it starts with no sources or layers, unlike Mapbox.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (style != newStyle) {
                return;
            }
            styleLoaded = true;
            if (callback != null) {
                callback.onStyleLoaded(newStyle);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
            awaitingStyle.clear();
            for (Style.OnStyleLoaded listener : waiting) {
                listener.onStyleLoaded(newStyle);
            }
        });
    }

    public void getStyle(@NonNull Style.OnStyleLoaded onStyleLoaded) {
        if (styleLoaded) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            awaitingStyle.add(onStyleLoaded);
        }
    }

    @Nullable
    public Style getStyle() {
        return styleLoaded ? style : null;
    }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    /** Plays a tap on the map at the given point, as the gesture detector would; true if a listener consumed it. */
    public boolean click(@NonNull LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    public void animateCamera(@NonNull CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
    }

    /**
     * The duration is ignored and the camera jumps at once; Mapbox eases the camera over that many
     * milliseconds.
     */
    public void animateCamera(@NonNull CameraUpdate update, int durationMs) {
        animateCamera(update);
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @NonNull
    public Projection getProjection() {
        return projection;
    }

    @NonNull
    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    /** Tells the stand-in that a feature with a Point geometry is drawn in the given layer. */
    public void addRenderedFeature(@NonNull String layerId, @NonNull Feature feature) {
        List<Feature> features = renderedFeatures.get(layerId);
        if (features == null) {
            features = new ArrayList<>();
            renderedFeatures.put(layerId, features);
        }
        features.add(feature);
    }

    /** Features drawn in the given layers (present in the style and visible at this zoom) whose point lies in the box. */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull RectF coordinates, @Nullable String... layerIds) {
        List<Feature> result = new ArrayList<>();
        // Null layer ids give an empty list here, whereas Mapbox then queries every rendered
        // layer.
        if (style == null || layerIds == null) {
            return result;
        }
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            List<Feature> features = renderedFeatures.get(layerId);
            // Only the layer's presence and min zoom decide here; Mapbox also honours max zoom and
            // visibility.
            if (layer == null || features == null || cameraPosition.zoom < layer.getMinZoom()) {
                continue;
            }
            for (Feature feature : features) {
                // Each feature must have a Point geometry, or this cast throws ClassCastException;
                // Mapbox also returns lines and polygons.
                Point point = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                if (coordinates.contains(screen.x, screen.y)) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    public interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng point);
    }
}
