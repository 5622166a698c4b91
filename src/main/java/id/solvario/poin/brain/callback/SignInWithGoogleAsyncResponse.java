package id.solvario.poin.brain.callback;

/**
 * Reports the sign-in result as a boolean through the method finishSignInWithGoogle.
 */
public interface SignInWithGoogleAsyncResponse {
    void finishSignInWithGoogle(boolean result);
}
