/*
 * Callback that delivers three strings: a name, an icon and a label.
 */
package id.solvario.poin.brain.callback;

public interface GetPOIAsyncResponse {
    void finishGetPOI(String name, String icon, String label);
}
