/*
 * Callback that delivers a single boolean result to its implementer.
 */
package id.solvario.poin.brain.callback;

public interface CheckServerAsyncResponse {
    void finishCheckServer(boolean resp);
}
