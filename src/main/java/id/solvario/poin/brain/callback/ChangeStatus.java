/*
 * Callback interface with one no-argument method that signals completion to its implementer.
 */
package id.solvario.poin.brain.callback;

public interface ChangeStatus {
    void finishChangeStatus();
}
