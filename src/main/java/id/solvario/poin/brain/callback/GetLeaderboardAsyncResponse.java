/*
 * Callback that passes an ArrayList of LeaderboardItem entries to its implementer.
 */
package id.solvario.poin.brain.callback;

import id.solvario.poin.model.LeaderboardItem;

import java.util.ArrayList;

public interface GetLeaderboardAsyncResponse {
    void finishGetLeader(ArrayList<LeaderboardItem> leaderboardItems);
}
