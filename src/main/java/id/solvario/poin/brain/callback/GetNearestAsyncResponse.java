/*
 * Callback that delivers an ArrayList of NearestItem objects to its implementer.
 */
package id.solvario.poin.brain.callback;

import id.solvario.poin.model.NearestItem;

import java.util.ArrayList;

public interface GetNearestAsyncResponse {
    void finishGetNearest(ArrayList<NearestItem> arrayListNearests);
}
