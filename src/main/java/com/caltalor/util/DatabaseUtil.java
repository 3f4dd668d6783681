package com.caltalor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caltalor.bean.CardBean;
import com.caltalor.bean.FarmerCropBean;

/**
 * @Description: 数据库工具类
 */
public class DatabaseUtil {
    // database table

    private static final String DATABASE_TABLE = "tb_customer";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TAGID = "tagId";
    public static final String KEY_TIME = "time";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_CROPID = "cropid";
    public static final String KEY_CROPNAME = "cropname";
    public static final String KEY_FARMAERID = "farmaerid";
    public static final String KEY_FARMAERNAME = "farmaername";
    public static final String KEY_OTHER = "other";
    private static final String TAG = "DatabaseUtil";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Database creation sql statement
     * 建表
     */
    private static final String DATABASE_NAME = "customer_data";
    /**
     * onUpgrade only logs, so raising this number changes no schema and keeps existing rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Every column except other is NOT NULL, so inserting a null into any of them fails. The type
     * name long gives time NUMERIC affinity in SQLite; whole numbers are still stored as integers.
     */
    private static final String CREATE_TABLE =
            "create table " + DATABASE_TABLE + " ("
                    + "_id integer primary key autoincrement, tagId text not null, time long not null,"
                    + "weight text not null,cropid text not null,cropname text not null,farmaerid text not null,"
                    + "farmaername text not null,other text )";

    private final Context mCtx;

    /**
     * Creates tb_customer only when the customer_data file does not exist yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Creating DataBase: " + CREATE_TABLE);
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
            );
        }
    }

    public DatabaseUtil(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must be called before insert, delete, fetch or update; until then mDb is null.
     */
    public DatabaseUtil open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; call open again before further use.
     */
    public void close() {
        mDbHelper.close();
    }


    /**
     * Insert a new record for the given tag. Returns the new rowId, or -1
     * to indicate failure.
     */
    public long insert(String tagId, long time, String weight, FarmerCropBean farmerCrop, CardBean cardBean) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TAGID, tagId);
        initialValues.put(KEY_TIME, time);
        initialValues.put(KEY_WEIGHT, weight);
        initialValues.put(KEY_CROPID, farmerCrop.getVarietyId() + "");
        initialValues.put(KEY_CROPNAME, farmerCrop.getVarietyName());
        initialValues.put(KEY_FARMAERID, cardBean.getFarmerUserId());
        initialValues.put(KEY_FARMAERNAME, cardBean.getFarmerName());
        // The mobile number goes into the other column.
        initialValues.put(KEY_OTHER, cardBean.getMobile());

        // Returns the new rowId, or -1 when a constraint fails, such as a null in a NOT NULL
        // column.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the records with the given tagId
     */
    public boolean delete(String tagid) {
        // tagId has no unique constraint, so this removes every row with that tag. True means at
        // least one row was removed.
        return mDb.delete(DATABASE_TABLE, KEY_TAGID + "=?", new String[]{String.valueOf(tagid)}) > 0;
    }

    /**
     * Delete all records
     */
    public boolean deleteAll() {
        // A where clause of 1 matches every row and makes delete report the removed count.
        return mDb.delete(DATABASE_TABLE, " 1 ", null) > 0;
    }


    /**
     * Return a Cursor over all records in the database
     *
     * @return Cursor over all records
     */
    public Cursor fetchAll() {

        // Leaves out the other column, unlike fetch. The caller closes the cursor.
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_TAGID,
                KEY_TIME, KEY_WEIGHT, KEY_CROPID, KEY_CROPNAME, KEY_FARMAERID, KEY_FARMAERNAME}, null, null, null, null, null);
    }

    /**
     * Return a Cursor positioned at the record that matches the given tagId
     *
     * @param tagId tag of the record to retrieve
     * @return Cursor positioned to matching record, if found
     * @throws SQLException if the record could not be retrieved
     */
    public Cursor fetch(String tagId) throws SQLException {
        Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_TAGID,
                        KEY_TIME, KEY_WEIGHT, KEY_CROPID, KEY_CROPNAME, KEY_FARMAERID, KEY_FARMAERNAME, KEY_OTHER},
                KEY_TAGID + "=?", new String[]{String.valueOf(tagId)},
                null, null, null, null);
        if (cursor != null) {
            // With no match, moveToFirst returns false, so callers check getCount before reading.
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Update the record with the given rowId using the values provided
     *
     * @param rowId id of the record to update
     * @return true if the record was successfully updated, false otherwise
     */
    public boolean update(long rowId, String tagId, long time, String weight, String cropid, String cropname, String farmaerid, String farmaername) {
        ContentValues args = new ContentValues();
        args.put(KEY_TAGID, tagId);
        args.put(KEY_TIME, time);
        args.put(KEY_WEIGHT, weight);
        args.put(KEY_CROPID, cropid);
        args.put(KEY_CROPNAME, cropname);
        args.put(KEY_FARMAERID, farmaerid);
        args.put(KEY_FARMAERNAME, farmaername);
        // rowId is a long, so concatenation needs no quoting. The other column is left unchanged.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null)
                > 0;
    }
}
