// Stand-in for the Mapbox Maps SDK's SymbolLayer.
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

public class SymbolLayer extends Layer {

    private final String sourceId;
    private String sourceLayer;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    @NonNull
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Stores the name only; the SDK also enforces a main-thread check.
     */
    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    @NonNull
    public SymbolLayer withProperties(@NonNull PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
