/*
 * Callback that hands a list of FeedsItem objects to its implementer.
 */
package id.solvario.poin.brain.callback;

import id.solvario.poin.model.FeedsItem;

import java.util.ArrayList;

public interface GetFeedsAsyncResponse {
    void finishGetFeeds(ArrayList<FeedsItem> feedsItem);
}
