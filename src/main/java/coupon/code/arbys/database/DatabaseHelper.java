/*
 * Stores CodeItem rows in one SQLite table whose schema and column names come from TableCodes.
 * Each method opens the database through SQLiteOpenHelper, which runs onCreate to build the table
 * on first use, then maps CodeItem getters to columns on write and columns back to setters on
 * read. Batch inserts and updates run in a single transaction with one compiled statement, so a
 * batch is kept whole or not at all. A process-wide instance comes from getInstance, though the
 * public constructor can also make separate ones.
 */
package coupon.code.arbys.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "coupons.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper mInstance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling at once get the same instance; the application Context
     * is kept rather than the caller's, so the singleton does not hold an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; the table is created here and
        // nowhere else.
        TableCodes.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign-key enforcement is switched on only for writable connections.
        if(!db.isReadOnly()) {
            db.setForeignKeyConstraintsEnabled(true);
        }
    }


    /**
     * Returns the new row id from insert, or -1 if the insert fails, for example when a String
     * field is null and meets a not null column. The item's own id is neither read nor set.
     */
    public long createCode(CodeItem codeItem) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TableCodes.COLUMN_DETAIL, codeItem.getDetail());
        values.put(TableCodes.COLUMN_CODE, codeItem.getCode());
        values.put(TableCodes.COLUMN_BASKET, codeItem.getBasket());
        values.put(TableCodes.COLUMN_DEAL, codeItem.getDeal());
        values.put(TableCodes.COLUMN_USED, codeItem.getUsed());
        values.put(TableCodes.COLUMN_LIKED, codeItem.getLiked());
        values.put(TableCodes.COLUMN_STATUS, codeItem.getStatus());
        values.put(TableCodes.COLUMN_RATE, codeItem.getSuccess());
        values.put(TableCodes.COLUMN_WORKED, codeItem.getWorked());
        values.put(TableCodes.COLUMN_EXPIRATION, codeItem.getExpiration());

        return db.insert(TableCodes.TABLE_NAME, null, values);
    }

    /**
     * Inserts all items in one transaction, reusing one compiled statement. Bindings are cleared
     * per item so no value carries over. bindString throws IllegalArgumentException on a null
     * field, and then none of the items is stored.
     */
    public void createCodes(List<CodeItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String INSERT_ALL = "INSERT INTO " + TableCodes.TABLE_NAME + " (" + TableCodes.COLUMN_DETAIL + ", " + TableCodes.COLUMN_CODE + ", " + TableCodes.COLUMN_BASKET + ", " + TableCodes.COLUMN_DEAL + ", " + TableCodes.COLUMN_USED + ", " + TableCodes.COLUMN_LIKED + ", " + TableCodes.COLUMN_STATUS + ", " + TableCodes.COLUMN_RATE + ", " + TableCodes.COLUMN_WORKED + ", " + TableCodes.COLUMN_EXPIRATION + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement stmt = db.compileStatement(INSERT_ALL);
        try {
            for (int i = 0; i < items.size(); i++) {
                stmt.clearBindings();
                stmt.bindString(1, items.get(i).getDetail());
                stmt.bindString(2, items.get(i).getCode());
                stmt.bindString(3, items.get(i).getBasket());
                stmt.bindString(4, items.get(i).getDeal());
                stmt.bindLong(5, items.get(i).getUsed());
                stmt.bindLong(6, items.get(i).getLiked());
                stmt.bindString(7, items.get(i).getStatus());
                stmt.bindString(8, items.get(i).getSuccess());
                stmt.bindString(9, items.get(i).getWorked());
                stmt.bindString(10, items.get(i).getExpiration());
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; any exception
            // from a bind or executeInsert skips it, so the whole batch rolls back. The statement
            // is closed in both cases.
            stmt.close();
            db.endTransaction();
        }
    }


    /**
     * Reads every row ordered by detail ascending under SQLite's default text comparison; an empty
     * table yields an empty list, never null.
     */
    public ArrayList<CodeItem> getCodes() {
        ArrayList<CodeItem> codeArrayList = new ArrayList<>();

        String[] CODE_COLUMNS = { TableCodes.COLUMN_ID, TableCodes.COLUMN_DETAIL, TableCodes.COLUMN_CODE, TableCodes.COLUMN_BASKET, TableCodes.COLUMN_DEAL, TableCodes.COLUMN_USED, TableCodes.COLUMN_LIKED, TableCodes.COLUMN_STATUS, TableCodes.COLUMN_RATE, TableCodes.COLUMN_WORKED, TableCodes.COLUMN_EXPIRATION };
        String CODE_ORDER_BY = TableCodes.COLUMN_DETAIL + " ASC";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TableCodes.TABLE_NAME, CODE_COLUMNS, null, null, null, null, CODE_ORDER_BY);
        if (cursor.moveToFirst()) {
            do {
                CodeItem codeItem = new CodeItem();

                // Columns are looked up by name, so the order of CODE_COLUMNS does not matter; the
                // successRate column fills the item's success field.
                codeItem.setId(cursor.getLong(cursor.getColumnIndex(TableCodes.COLUMN_ID)));
                codeItem.setDetail(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_DETAIL)));
                codeItem.setCode(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_CODE)));
                codeItem.setBasket(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_BASKET)));
                codeItem.setDeal(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_DEAL)));
                codeItem.setUsed(cursor.getInt(cursor.getColumnIndex(TableCodes.COLUMN_USED)));
                codeItem.setLiked(cursor.getInt(cursor.getColumnIndex(TableCodes.COLUMN_LIKED)));
                codeItem.setStatus(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_STATUS)));
                codeItem.setSuccess(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_RATE)));
                codeItem.setWorked(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_WORKED)));
                codeItem.setExpiration(cursor.getString(cursor.getColumnIndex(TableCodes.COLUMN_EXPIRATION)));

                codeArrayList.add(codeItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return codeArrayList;
    }


    /**
     * Overwrites every data column of the row whose _id equals the item's id and returns the
     * number of rows changed: 1 when found, 0 when no row has that id. A null String field breaks
     * a not null rule and the update fails.
     */
    public long updateCode(CodeItem codeItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TableCodes.COLUMN_DETAIL, codeItem.getDetail());
        values.put(TableCodes.COLUMN_CODE, codeItem.getCode());
        values.put(TableCodes.COLUMN_BASKET, codeItem.getBasket());
        values.put(TableCodes.COLUMN_DEAL, codeItem.getDeal());
        values.put(TableCodes.COLUMN_USED, codeItem.getUsed());
        values.put(TableCodes.COLUMN_LIKED, codeItem.getLiked());
        values.put(TableCodes.COLUMN_STATUS, codeItem.getStatus());
        values.put(TableCodes.COLUMN_RATE, codeItem.getSuccess());
        values.put(TableCodes.COLUMN_WORKED, codeItem.getWorked());
        values.put(TableCodes.COLUMN_EXPIRATION, codeItem.getExpiration());
        return db.update(TableCodes.TABLE_NAME, values, TableCodes.COLUMN_ID + "=?", new String[]{ String.valueOf(codeItem.getId()) });
    }


    public void updateCodes(List<CodeItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // The id binds to the 11th placeholder in WHERE; the first ten follow the same column
        // order as createCodes.
        String UPDATE_ALL = "UPDATE " + TableCodes.TABLE_NAME + " SET " + TableCodes.COLUMN_DETAIL + "=?, " + TableCodes.COLUMN_CODE + "=?, " + TableCodes.COLUMN_BASKET + "=?, " + TableCodes.COLUMN_DEAL + "=?, " + TableCodes.COLUMN_USED + "=?, " + TableCodes.COLUMN_LIKED + "=?, " + TableCodes.COLUMN_STATUS + "=?, " + TableCodes.COLUMN_RATE + "=?, " + TableCodes.COLUMN_WORKED + "=?, " + TableCodes.COLUMN_EXPIRATION + "=? WHERE " + TableCodes.COLUMN_ID + "=?";
        SQLiteStatement stmt = db.compileStatement(UPDATE_ALL);
        try {
            for (int i = 0; i < items.size(); i++) {
                stmt.clearBindings();
                stmt.bindString(1, items.get(i).getDetail());
                stmt.bindString(2, items.get(i).getCode());
                stmt.bindString(3, items.get(i).getBasket());
                stmt.bindString(4, items.get(i).getDeal());
                stmt.bindLong(5, items.get(i).getUsed());
                stmt.bindLong(6, items.get(i).getLiked());
                stmt.bindString(7, items.get(i).getStatus());
                stmt.bindString(8, items.get(i).getSuccess());
                stmt.bindString(9, items.get(i).getWorked());
                stmt.bindString(10, items.get(i).getExpiration());
                stmt.bindLong(11, items.get(i).getId());
                // An id with no matching row changes nothing and the loop goes on; a null String
                // field makes bindString throw, which skips setTransactionSuccessful so no update
                // in the batch is kept.
                stmt.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } finally {
            stmt.close();
            db.endTransaction();
        }
    }


    /**
     * Deletes the row with that _id; an unknown id deletes nothing.
     */
    public void deleteCode(long _id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TableCodes.TABLE_NAME, TableCodes.COLUMN_ID + "=?", new String[]{ String.valueOf(_id) });
    }


    /**
     * Empties the table; AUTOINCREMENT keeps the highest id used, so new rows do not reuse old
     * ids.
     */
    public void deleteCodes() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TableCodes.TABLE_NAME, null, null);
    }


    public void deleteOnlineCodes() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes only rows whose basket is exactly the text "no"; the comparison is
        // case-sensitive, so "No" stays.
        db.delete(TableCodes.TABLE_NAME, TableCodes.COLUMN_BASKET + "=?", new String[]{ "no" });
    }


}
