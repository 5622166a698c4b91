/*
 * Keeps saved bank accounts in one SQLite table behind a single shared instance. getInstance
 * builds the inner SQLiteOpenHelper once, on the application context. open fetches the writable
 * database, and queryAll, insert, deleteById and isRecordExistInDatabase all work on that one
 * handle, so open has to run before any of them. The table is created on first open and rebuilt
 * empty whenever DATABASE_VERSION rises.
 */
package id.solvario.poin.brain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static android.provider.BaseColumns._ID;
import static id.solvario.poin.brain.db.DatabaseContract.TABLE_NAME;

/**
 * Saved bank accounts in SQLite, one shared instance for the app.
 */
public class BankHelper {
    private static final String DATABASE_NAME = "dbpoin";
    private static final int DATABASE_VERSION = 1;
    private static BankHelper INSTANCE;
    private final DatabaseHelper databaseHelper;
    /**
     * Null until open runs, and every query method dereferences it.
     */
    private SQLiteDatabase database;

    private BankHelper(Context context) {
        databaseHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public static synchronized BankHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BankHelper(context);
        }
        return INSTANCE;
    }

    public void open() {
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    public Cursor queryAll() {
        // Rows come back in _ID order, which with AUTOINCREMENT is insertion order. The caller
        // owns the cursor and closes it.
        return database.query(TABLE_NAME, null, null, null, null, null, _ID + " ASC");
    }

    public long insert(ContentValues values) {
        return database.insert(TABLE_NAME, null, values);
    }

    public long deleteById(String id) {
        // The id is bound as a parameter. The result is the number of rows removed, 0 when no row
        // has that id.
        return database.delete(TABLE_NAME, _ID + " = ?", new String[]{id});
    }

    /**
     * Counts the rows whose account number matches, and closes the cursor here before the answer
     * is returned.
     */
    public boolean isRecordExistInDatabase(String accountNumber) {
        Cursor cursor = database.query(TABLE_NAME, null, DatabaseContract.BankColumns.ACCOUNT_NUMBER + " = ?",
                new String[]{accountNumber}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String SQL_CREATE_TABLE_BANK = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseContract.BankColumns.ACCOUNT_NUMBER + " TEXT NOT NULL, "
                + DatabaseContract.BankColumns.ACCOUNT_NAME + " TEXT NOT NULL, "
                + DatabaseContract.BankColumns.ACCOUNT_BANK + " TEXT NOT NULL)";

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE_BANK);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table loses every saved account when the version is
            // raised.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
