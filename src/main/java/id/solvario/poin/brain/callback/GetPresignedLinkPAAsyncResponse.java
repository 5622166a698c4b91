/*
 * Callback that delivers a link string together with a key string.
 */
package id.solvario.poin.brain.callback;

public interface GetPresignedLinkPAAsyncResponse {
    void getPresignedLink(String link, String key);
}
