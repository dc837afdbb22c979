/*
 * Holds the table and column names for the codes table and the SQL that creates it, run once by
 * DatabaseHelper.onCreate. DatabaseHelper refers to every column through these constants.
 */
package coupon.code.arbys.database;

import android.database.sqlite.SQLiteDatabase;

public class TableCodes {

    public static final String TABLE_NAME = "codes";
    /**
     * "_id" is the key column name Android's CursorAdapter expects.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DETAIL = "detail";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_BASKET = "basket";
    public static final String COLUMN_DEAL = "deal";
    public static final String COLUMN_USED = "used";
    public static final String COLUMN_LIKED = "liked";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_RATE = "successRate";
    public static final String COLUMN_WORKED = "lastWorked";
    public static final String COLUMN_EXPIRATION = "expirationDate";


    /**
     * Every data column is not null, so each write must supply a value for all ten of them;
     * autoincrement gives each row a fresh key that is never reused.
     */
    private static final String DB_CREATE_TABLE_CODES = "create table "
            + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DETAIL + " text not null, "
            + COLUMN_CODE + " text not null, "
            + COLUMN_BASKET + " text not null, "
            + COLUMN_DEAL + " text not null, "
            + COLUMN_USED + " integer not null, "
            + COLUMN_LIKED + " integer not null, "
            + COLUMN_STATUS + " text not null, "
            + COLUMN_RATE + " text not null, "
            + COLUMN_WORKED + " text not null, "
            + COLUMN_EXPIRATION + " text not null);";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DB_CREATE_TABLE_CODES);
    }

}
