/*
 * Turns a cursor over the bank table into a list with one Bank per row, read by column name
 * through DatabaseContract.
 */
package id.solvario.poin.brain;

import android.database.Cursor;

import id.solvario.poin.brain.db.DatabaseContract;
import id.solvario.poin.model.Bank;

import java.util.ArrayList;

public class MappingHelper {
    public static ArrayList<Bank> mapCursorToArrayList(Cursor bankCursor) {
        ArrayList<Bank> banklist = new ArrayList<>();
        // Reads from the cursor's current position on, so a fresh cursor yields every row. The
        // cursor is left open for the caller.
        while (bankCursor.moveToNext()) {
            // A missing column throws IllegalArgumentException rather than reading a wrong index.
            int id = bankCursor.getInt(bankCursor.getColumnIndexOrThrow(DatabaseContract.BankColumns._ID));
            String accountNumber = bankCursor.getString(bankCursor.getColumnIndexOrThrow(DatabaseContract.BankColumns.ACCOUNT_NUMBER));
            String accountName = bankCursor.getString(bankCursor.getColumnIndexOrThrow(DatabaseContract.BankColumns.ACCOUNT_NAME));
            String accountBank = bankCursor.getString(bankCursor.getColumnIndexOrThrow(DatabaseContract.BankColumns.ACCOUNT_BANK));
            banklist.add(new Bank(id, accountNumber, accountName, accountBank));
        }
        return banklist;
    }
}
