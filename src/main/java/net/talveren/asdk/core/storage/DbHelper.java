package net.talveren.asdk.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database holding one table: runs the table's create query on creation, and drops and
 * recreates the table on upgrade.
 */
public class DbHelper extends SQLiteOpenHelper {

  private final String mTableName;
  private final String mCreateQuery;

  /**
   * tableName is put into the drop statement unchanged. It must be the table that createQuery
   * creates, and it must be valid as an unquoted name.
   */
  public DbHelper(Context context, String dbName, int version, String tableName, String createQuery) {
    super(context, dbName, null, version);
    this.mTableName = tableName;
    this.mCreateQuery = createQuery;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(this.mCreateQuery);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Every version change upward loses all rows, and the table comes back empty.
    db.execSQL("drop table if exists " + this.mTableName + ";");
    onCreate(db);
  }
}
