/*
 * Stores JSON text, an optional image blob, a date, filter tags and a unique key as rows of one
 * SQLite table, reached through a DbHelper built with this table's create statement. The query
 * methods return open cursors over all seven columns in getColums order, which the COLUM_INDEX
 * constants mirror, and the caller must close them. Inserts, replaces and deletes open a writable
 * handle and close it when done, and the list variants share one handle across all rows. replace
 * finds a row by _key and reuses its _id so the row is overwritten in place. setSubFilterList
 * scans the table once and caches distinct sub-filter values for getSubFilterList.
 */
package net.talveren.asdk.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.GLog;

public class JSONStorage {

  // SQLiteDataBase DBHelper
  private DbHelper mDbHelper;

  /**
   * Field initializers run before the constructor body, so this statement is ready when it is
   * passed to DbHelper. Because _key is unique, a plain insert of a key that already exists fails,
   * which is why replace looks the key up first.
   */
  private String mCreateTableQuery = "create table if not exists " + TABLE_NAME + "("
                                     + COLUM_ID           + " integer primary key autoincrement,"
                                     + COLUM_FILTER       + " text,"
                                     + COLUM_DATE         + " text,"
                                     + COLUM_BLOB         + " blob,"
                                     + COLUM_JSON         + " text,"
                                     + COLUM_FILTER_SUB   + " text,"
                                     + COLUM_KEY          + " text unique"
                                     + ");";

  private static final String TAG = "JSONStorage";

  private static final String DB_NAME = "json_data.db";

  // Table
  public static final String TABLE_NAME       = "json_data";
  public static final String COLUM_ID         = "_id";
  public static final String COLUM_FILTER     = "_filter";
  public static final String COLUM_DATE       = "_date";
  public static final String COLUM_BLOB       = "_image";
  public static final String COLUM_JSON        = "_json_string";
  public static final String COLUM_FILTER_SUB  = "_filtersub";
  public static final String COLUM_KEY         = "_key";

  // Index
  public static final int COLUM_INDEX_ID         = 0;
  public static final int COLUM_INDEX_FILTER     = 1;
  public static final int COLUM_INDEX_DATE       = 2;
  public static final int COLUM_INDEX_BLOB       = 3;
  public static final int COLUM_INDEX_JSON       = 4;
  public static final int COLUM_INDEX_FILTER_SUB = 5;
  public static final int COLUM_INDEX_KEY        = 6;

  /**
   * Default constructor.
   * @param  context the context.
   */
  public JSONStorage(final Context context) {
    this.mDbHelper = new DbHelper(
      context,
      DB_NAME, 1,
      TABLE_NAME,
      mCreateTableQuery
    );
  }

  public SQLiteDatabase getReadableDatabase() {
    return this.mDbHelper.getReadableDatabase();
  }

  public SQLiteDatabase getWritableDatabase() {
    return this.mDbHelper.getWritableDatabase();
  }

  public Cursor getDataFilterCursor(String where, String[] selection) {

    SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

    GLog.i(TAG, "[GET FILTER CURSOR] where:" + where);
    // selection must not be null, because this logging loop reads its length before the query
    // runs.
    for (int i = 0;i < selection.length; i++) {
      GLog.i(TAG, "[GET FILTER CURSOR] selection:" + selection[i]);
    }

    // cursor stays null when the query throws SQLException, so callers must check for null before
    // reading it.
    Cursor cursor = null;
    try {
      cursor = db.query(
                   TABLE_NAME,
                   this.getColums(),
                   where,
                   selection,
                   null,
                   null,
                   null
                 );
    } catch(SQLException sqle) {
      GLog.printStackTrace(TAG, sqle);
    }

    return cursor;
  }

  public Cursor getDataFilterCursor(String where, String[] selection, int limitCount) {

    SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

    GLog.i(TAG, "[GET FILTER CURSOR] where:" + where);
    for (int i = 0;i < selection.length; i++) {
      GLog.i(TAG, "[GET FILTER CURSOR] selection:" + selection[i]);
    }

    Cursor cursor = null;
    try {
      // The limit is passed as text, so limitCount 10 becomes LIMIT 10 on the query.
      cursor = db.query(
                   TABLE_NAME,
                   this.getColums(),
                   where,
                   selection,
                   null,
                   null,
                   null,
                   String.valueOf(limitCount)
                 );
    } catch(SQLException sqle) {
      GLog.printStackTrace(TAG, sqle);
    }

    return cursor;
  }
  public Cursor getDataFilterCursor(String where, String[] selection, String orderBy, int limitCount) {

    SQLiteDatabase db = this.mDbHelper.getReadableDatabase();

    GLog.i(TAG, "[GET FILTER CURSOR] where:" + where);
    for (int i = 0;i < selection.length; i++) {
      GLog.i(TAG, "[GET FILTER CURSOR] selection:" + selection[i]);
    }

    Cursor cursor = null;
    try {
      cursor = db.query(
                   TABLE_NAME,
                   this.getColums(),
                   where,
                   selection,
                   null,
                   null,
                   orderBy,
                   String.valueOf(limitCount)
                 );
    } catch(SQLException sqle) {
      GLog.printStackTrace(TAG, sqle);
    }

    return cursor;
  }

  public long insert(ContentValues cv) {

    long result = 0;
    // A caller-supplied _id is rejected and 0 is returned with nothing written. Success returns
    // the new row id, and a failed db.insert returns -1.
    if (cv.containsKey(COLUM_ID)) {
      // The ID must be autoincrement.
      GLog.e(TAG, "Culom _id is autoincrement.");
      return result;
    }
    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
    result = db.insert(TABLE_NAME,
                       null,
                       cv
                      );
    // The handle is closed here, so this overload cannot share a database with a loop. The list
    // version uses the private overload for that reason.
    db.close();
    if (result > 0) {
      GLog.i(TAG, "[Insert] success:" + result);
    } else {
      GLog.e(TAG, "Failed to insert into " + TABLE_NAME);
    }
    return result;
  }

  /**
   * Returns how many rows got a positive id. Rows rejected for carrying _id, or failing on a
   * duplicate key, are not counted.
   */
  public int insert(List<ContentValues> cvList) {

    int result = 0;
    long line = 0;

    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
    for (ContentValues cv : cvList) {
      line = this.insert(cv, db);
      if (line > 0) {
        result++;
      }
    }
    db.close();

    return result;
  }

  /**
   * Same checks as the public insert, but it leaves the caller's handle open.
   */
  private long insert(ContentValues cv, SQLiteDatabase db) {

    long result = 0;
    if (cv.containsKey(COLUM_ID)) {
      // The ID must be autoincrement.
      GLog.e(TAG, "Culom _id is autoincrement.");
      return result;
    }

    result = db.insert(TABLE_NAME,
                       null,
                       cv
                      );

    if (result > 0) {
      GLog.i(TAG, "[Insert] success:" + result);
    } else {
      GLog.e(TAG, "Failed to insert into " + TABLE_NAME);
    }
    return result;
  }

  public long insertWithCurrentDate(ContentValues cv) {
    // The caller's ContentValues is changed: _date is set to the current time in milliseconds,
    // written as decimal text.
    cv.put(COLUM_DATE, String.valueOf(System.currentTimeMillis()));
    return this.insert(cv);
  }

  public long replace(ContentValues cv) {

    long result = 0L;

    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();

    String where = "_key = ?";
    String key = cv.getAsString(COLUM_KEY);
    String[] selection = {
      key
    };
    Cursor cursor = db.query(
                      TABLE_NAME,
                      this.getColums(),
                      where,
                      selection,
                      null,
                      null,
                      null
                    );

    // No row has this key, so the cursor and handle are closed first and the public insert opens
    // its own handle. If cv already carries _id, that insert rejects it and 0 is returned.
    if (cursor.getCount() <= 0) {
      // INSERT
      cursor.close();
      db.close();
      result = this.insert(cv);
    } else {
      cursor.moveToFirst();
      // Copying the existing _id into cv makes db.replace, an insert-or-replace, hit the same
      // primary key and overwrite that row instead of adding one. The caller's cv keeps this _id
      // afterwards.
      cv.put(COLUM_ID, Long.valueOf(cursor.getInt(COLUM_INDEX_ID)));
      cursor.close();

      result = db.replace(
                 TABLE_NAME,
                 null,
                 cv
               );
      db.close();
    }
    return result;
  }

  public int replace(List<ContentValues> cvList) {

    // Keyed by the row id each step returns, so the count is of distinct ids. For example, three
    // entries where two fail with -1 give a size of 2.
    Map<Long, Boolean> replaceMap = new HashMap<Long, Boolean>();

    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();

    String where = "_key = ?";
    String key = "";

    Cursor cursor = null;
    long result = 0;

    for (ContentValues cv : cvList) {
      key = cv.getAsString(COLUM_KEY);
      String[] selection = {
        key
      };
      cursor = db.query(
                 TABLE_NAME,
                 this.getColums(),
                 where,
                 selection,
                 null,
                 null,
                 null
               );

      if (cursor.getCount() <= 0) {
        // INSERT
        result = this.insert(cv, db);
        replaceMap.put(result, true);
      } else {
        cursor.moveToFirst();
        cv.put(COLUM_ID, Long.valueOf(cursor.getInt(COLUM_INDEX_ID)));
        result = db.replace(
                   TABLE_NAME,
                   null,
                   cv
                 );
        replaceMap.put(result, true);
      }
      // Each per-key cursor is closed before the next query.
      cursor.close();
    }
    db.close();

    return replaceMap.size();
  }

  public int delete(String where, String[] selection) {
    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
    // A null where deletes every row. The return value is the number of rows removed.
    int result = db.delete(TABLE_NAME, where, selection);
    db.close();
    return result;
  }

  /**
   * Convert a Bitmap into byte.
   * @param  bitmap the bitmap to be converted.
   * @param  compress the compression quality hint.
   * @return byte[]
   */
  public byte[] getByteFromBitmap(Bitmap bitmap, int compress) {
    byte[] bArray = null;
    if (bitmap == null) {
      return bArray;
    }

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // PNG is lossless, and Android ignores the quality value for it, so compress has no effect on
    // the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, compress, bos);
    bArray  = bos.toByteArray();

    return bArray;
  }

  /**
   * Stays null until setSubFilterList has run.
   */
  private String[] mFilter;
  public void setSubFilterList(String filter) {
    List<String> filterList = new ArrayList<String>();

    SQLiteDatabase db = this.mDbHelper.getReadableDatabase();
    Cursor c = db.query(
                 TABLE_NAME,
                 this.getColums(),
                 null,
                 null,
                 null,
                 null,
                 null
               );

    String subfilter = "";
    for (int i = 0;i < c.getCount();i++) {
      c.moveToPosition(i);
      // A null filter accepts every row. Otherwise _filter must equal filter exactly.
      if (filter == null || c.getString(COLUM_INDEX_FILTER).equals(filter)) {
        subfilter = c.getString(COLUM_INDEX_FILTER_SUB);
        // Empty values and repeats are skipped, and first-seen order is kept. For example,
        // sub-filters "a", "", "b", "a" yield ["a", "b"].
        if (subfilter.length() > 0 && filterList.contains(subfilter) == false) {
          GLog.i(TAG, "[Filter_List] add:" + subfilter);
          filterList.add(subfilter);
        }
      }
    }
    // The cached array is replaced on each call, not merged with earlier results.
    this.mFilter = filterList.toArray(new String[0]);
    c.close();
    db.close();
  }

  public String[] getSubFilterList() {
    return this.mFilter;
  }

  /**
   * A new array is returned on each call. Its order is what the COLUM_INDEX constants refer to.
   */
  public String[] getColums() {
    String[] colum = {
      COLUM_ID,
      COLUM_FILTER,
      COLUM_DATE,
      COLUM_BLOB,
      COLUM_JSON,
      COLUM_FILTER_SUB,
      COLUM_KEY
    };
    return colum;
  }

  public void logRecord(Cursor c) {
    // This moves the caller's cursor and leaves it on the last row.
    for (int i = 0;i < c.getCount();i++) {
      c.moveToPosition(i);
      GLog.i(TAG, "[RECORD] |"
             + c.getInt(COLUM_INDEX_ID) + "|"
             + c.getString(COLUM_INDEX_FILTER) + "|"
             + c.getString(COLUM_INDEX_DATE) + "|"
             + (c.isNull(COLUM_INDEX_BLOB) ? 0 : c.getBlob(COLUM_INDEX_BLOB).length) + "|"
             + c.getString(COLUM_INDEX_JSON) + "|"
             + c.getString(COLUM_INDEX_FILTER_SUB) + "|"
             + c.getString(COLUM_INDEX_KEY) + "|");
    }
  }

  public void createTable() {
    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
    // Because the statement uses if not exists, running it on an existing table does nothing. It
    // is needed after dropTable.
    db.execSQL(this.mCreateTableQuery);
    db.close();
  }
  public void dropTable() {
    SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
    // Removes the table and all its rows. Queries fail until createTable runs again.
    db.execSQL("drop table if exists " + TABLE_NAME + ";");
    db.close();
  }

}
