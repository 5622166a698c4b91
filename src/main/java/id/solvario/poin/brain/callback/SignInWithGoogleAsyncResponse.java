package id.solvario.poin.brain.callback;

/**
 * Reports the sign-in result as a boolean through the method finishGetFeeds.
 */
public interface SignInWithGoogleAsyncResponse {
    void finishGetFeeds(boolean result);
}
