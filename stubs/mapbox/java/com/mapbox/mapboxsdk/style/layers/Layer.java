// Stand-in for the Mapbox Maps SDK's Layer: an id, a min zoom and the properties set on it.
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private float minZoom;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setProperties(@NonNull PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    /** The properties set so far, one per name, in the order first set. */
    @NonNull
    public List<PropertyValue<?>> getProperties() {
        return new ArrayList<>(properties.values());
    }

    @Nullable
    public PropertyValue<?> getProperty(@NonNull String name) {
        return properties.get(name);
    }
}
