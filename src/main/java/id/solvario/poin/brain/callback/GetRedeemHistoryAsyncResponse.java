/*
 * Callback that hands an ArrayList of RedeemHistoryItem records to its implementer in one call.
 */
package id.solvario.poin.brain.callback;

import id.solvario.poin.model.RedeemHistoryItem;

import java.util.ArrayList;

public interface GetRedeemHistoryAsyncResponse {
    void finishGetRedeemHistory(ArrayList<RedeemHistoryItem> arrayListRedeemHistory);
}
