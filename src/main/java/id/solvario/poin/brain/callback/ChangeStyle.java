/*
 * Callback that hands a Mapbox map Style object to its implementer.
 */
package id.solvario.poin.brain.callback;

import com.mapbox.mapboxsdk.maps.Style;

public interface ChangeStyle {
    void onFinish(Style style);
}
