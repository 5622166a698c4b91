/*
 * Holds the table name and the column-name strings for the bank table. BankColumns also inherits
 * _ID and _COUNT from BaseColumns.
 */
package id.solvario.poin.brain.db;

import android.provider.BaseColumns;

public class DatabaseContract {
    static String TABLE_NAME = "bank";
    public static final class BankColumns implements BaseColumns{
        public static String ACCOUNT_NUMBER = "number";
        public static String ACCOUNT_NAME = "name";
        public static String ACCOUNT_BANK = "bank";
    }
}
