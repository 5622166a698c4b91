// Stand-in for the Mapbox Maps SDK's exception for a layer id already in the style.
package com.mapbox.mapboxsdk.style.layers;

public class CannotAddLayerException extends RuntimeException {

    public CannotAddLayerException(String message) {
        super(message);
    }
}
