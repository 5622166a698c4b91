package id.solvario.poin.brain.callback;

/**
 * Several callbacks for one profile fetch. Score, points and totals arrive as strings, not
 * numbers.
 */
public interface GetMeAsyncResponse {
    void getUserScore(String score, String points, String multiplier);
    void finishGetMe(boolean result);
    void getTotalCollectedFinished(String total);
    void getTotalValidatedFinished(String total);
    void getTotalRejectedFinished(String total);
    void getTotalCollectedPaFinished(String total);
    void getTotalValidatedPaFinished(String total);
}
