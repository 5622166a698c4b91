// Stand-in for the Mapbox annotation plugin's SymbolManager: keeps its symbols by id.
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.List;

public class SymbolManager {

    private final LongSparseArray<Symbol> annotations = new LongSparseArray<>();

    /**
     * Ignores its arguments; Mapbox's manager adds a source and layer.
     */
    public SymbolManager(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap, @NonNull Style style) {
    }

    public void delete(List<Symbol> symbols) {
        for (Symbol symbol : symbols) {
            annotations.remove(symbol.getId());
        }
    }

    public LongSparseArray<Symbol> getAnnotations() {
        return annotations;
    }
}
