/*
 * Callback pair: a no-argument preExecute hook and a postExecute that receives Bank objects.
 */
package id.solvario.poin.brain.callback;

import id.solvario.poin.model.Bank;

import java.util.ArrayList;

public interface LoadBankCallback {
    void preExecute();
    void postExecute(ArrayList<Bank> banks);
}
