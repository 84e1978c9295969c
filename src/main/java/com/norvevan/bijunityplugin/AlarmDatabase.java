/*
 * Stores alarms in a single SQLite table, each row an integer id paired with a scheduled time kept
 * as text. The handle is opened once when the object is built, through an inner helper that
 * creates the table on first open. Every public operation is synchronized on the instance. Each
 * one first checks that the handle is non-null and open, and otherwise logs and returns an empty,
 * zero or false result. insertAlarm can replace an existing id within one transaction. close
 * releases the helper's connection, after which the open check sends later calls down the
 * not-opened branch.
 */
package com.norvevan.bijunityplugin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class AlarmDatabase {

    private static final String TAG = "AlarmDatabase";

    // --------------------------------------------------------------------
    // データーベースのバージョン定義
    // --------------------------------------------------------------------
    private static final int DATABASE_VERSION = 1;

    // --------------------------------------------------------------------
    // テーブル名
    // --------------------------------------------------------------------
    private static final String ALARM_TABLE_NAME = "alarm";
    // --------------------------------------------------------------------
    // データーベース名
    // --------------------------------------------------------------------
    private static final String DATABASE_NAME = "alarm.db";
    // --------------------------------------------------------------------
    // アラームテーブルのカラム名定義
    // --------------------------------------------------------------------
    static final String ALARM_ID_COL = BaseColumns._ID;
    /**
     * Column holding the schedule time; the table declares it TEXT, and insertAlarm stores the
     * millisecond value as its decimal string.
     */
    static final String ALARM_TIME_COL = "time";
    // --------------------------------------------------------------------
    // アラームテーブルのカラム一覧作成
    // --------------------------------------------------------------------
    private static final String[] ALARM_COLUMNS = {
            ALARM_ID_COL,
            ALARM_TIME_COL
    };
    // --------------------------------------------------------------------
    // データーベースヘルパーライブラリ
    // --------------------------------------------------------------------
    private DatabaseHelper mDatabaseHelper;
    // --------------------------------------------------------------------
    // データーベース
    // --------------------------------------------------------------------
    private SQLiteDatabase mDb = null;

    /**
     * Opens alarm.db at DATABASE_VERSION and builds the schema when the file is new; the outer
     * constructor takes the one writable handle that every method uses.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Returns null instead of throwing when the file cannot be opened, so mDb stays null and
         * every public method takes its not-opened branch.
         */
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase db = null;
            try {
                db = super.getWritableDatabase();
                // Turns off the database object's own locking; access through this class is
                // serialized only by the synchronized methods of AlarmDatabase.
                db.setLockingEnabled(false);
            } catch (Exception e) {
                Log.i(TAG, "Could not open the database : " + e.getMessage());
                e.printStackTrace();
            }
            return db;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // The body runs only when newVersion differs from DATABASE_VERSION; it then drops the
            // table with all its alarms and rebuilds it empty.
            if(newVersion != DATABASE_VERSION) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + ALARM_TABLE_NAME);
                createAllTables(db);
            }
        }

        private void createAllTables(final SQLiteDatabase db) {
            // Builds CREATE TABLE alarm(_id INTEGER PRIMARY KEY, time TEXT). The primary key makes
            // a second insert of the same id fail, which is why insertAlarm deletes first by
            // default.
            final StringBuilder alarm = new StringBuilder();
            alarm.append("CREATE ");
            alarm.append("TABLE ");
            alarm.append(ALARM_TABLE_NAME);
            alarm.append("(");
            alarm.append(ALARM_ID_COL);
            alarm.append(" INTEGER PRIMARY KEY, ");
            alarm.append(ALARM_TIME_COL);
            alarm.append(" TEXT)");
            db.execSQL(alarm.toString());
        }

    }

    /*****************************************************************************************
     *
     * コンストラクター
     *
     ****************************************************************************************/
    public AlarmDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // Fetched once; if opening failed here, the handle remains null for the life of this
        // object.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    // --------------------------------------------------------------------
    // データーベースを閉じる
    // --------------------------------------------------------------------
    public synchronized void close() {
        mDatabaseHelper.close();
    }

    /*****************************************************************************************
     *
     * アラームを登録する。
     * @param alarmId アラームを識別するID
     * @param timeMills スケジュール日時
     * @return 登録が成功したらtrue、失敗したらfalse
     *
     ****************************************************************************************/
    public synchronized boolean insertAlarm(int alarmId, long timeMills) {
        // Defaults to replacement mode, so two calls with the same id leave one row holding the
        // later time.
        return insertAlarm(alarmId,timeMills,true);
    }

    /*****************************************************************************************
     *
     * アラームを登録する（重複不可の場合）
     * @param alarmId アラームを識別するID
     * @param timeMills スケジュール日時
     * @return 登録が成功したらtrue、失敗したらfalse
     *
     ****************************************************************************************/
    public synchronized boolean insertAlarm(int alarmId, long timeMills, boolean nonDuplicate) {
        if(mDb != null && mDb.isOpen()) {
            // --------------------------------------------------------------------
            // 変数初期化
            // --------------------------------------------------------------------
            SQLiteStatement deleteStmt = null;
            SQLiteStatement insertStmt = null;
            // --------------------------------------------------------------------
            // トランザクション開始
            // --------------------------------------------------------------------
            mDb.beginTransaction();
            // Delete and insert share one transaction. If the insert throws, the transaction is
            // never marked successful, the delete is rolled back, and the earlier row for that id
            // survives.
            try {
                // --------------------------------------------------------------------
                // 同じIDのものを削除する(重複不可だった場合)
                // --------------------------------------------------------------------
                if (nonDuplicate) {
                    String delete_sql = "delete from " + ALARM_TABLE_NAME + " where " + ALARM_ID_COL + "=?;";
                    deleteStmt = mDb.compileStatement(delete_sql);
                    deleteStmt.bindLong(1,alarmId);
                    deleteStmt.execute();
                }
                // --------------------------------------------------------------------
                // 登録実行
                // --------------------------------------------------------------------
                String insert_sql = "insert into " + ALARM_TABLE_NAME + " values (?,?);";
                insertStmt = mDb.compileStatement(insert_sql);
                insertStmt.bindLong(1, alarmId);
                // The time is bound as text, so 90000 is stored as the string "90000", matching
                // the TEXT column.
                insertStmt.bindString(2,""+timeMills);
                // With nonDuplicate false and the id already present, this throws a constraint
                // exception on the primary key; the catch below absorbs it and the method returns
                // false.
                insertStmt.executeInsert();
                // --------------------------------------------------------------------
                // トランザクションの変更をコミットする
                // --------------------------------------------------------------------
                mDb.setTransactionSuccessful();
                // The finally block still runs after this return, and endTransaction then commits
                // because setTransactionSuccessful has already been called.
                return true;
            }
            catch(Exception e) {
                // --------------------------------------------------------------------
                // 失敗
                // --------------------------------------------------------------------
                e.printStackTrace();
            }
            finally {
                // --------------------------------------------------------------------
                // リソース開放
                // --------------------------------------------------------------------
                if(deleteStmt != null) deleteStmt.close();
                // Both statements are closed before the transaction ends; a null check covers the
                // delete that was never compiled when nonDuplicate is false.
                if(insertStmt != null)insertStmt.close();
                // --------------------------------------------------------------------
                // トランザクションを完了する
                // --------------------------------------------------------------------
                mDb.endTransaction();
            }
        }
        else {
            Log.i(TAG,"Database not opened!!!");
        }
        // Reached when the handle is closed or when the try block threw.
        return false;
    }

    /*****************************************************************************************
     *
     * アラームを削除する。
     * @param alarmId アラームを識別するID
     * @return 削除件数
     *
     ****************************************************************************************/
    public synchronized int deleteAlarm(int alarmId) {
        if(mDb != null && mDb.isOpen()) {
            // Because _id is the primary key, the count returned is 0 or 1.
            return mDb.delete(ALARM_TABLE_NAME,ALARM_ID_COL + "=?",new String[]{""+alarmId});
        }
        else {
            Log.i(TAG,"Database not opened!!!");
        }
        return 0;
    }

    /*****************************************************************************************
     *
     * 全てのアラームを削除する。
     *
     ****************************************************************************************/
    public synchronized void deleteAllAlarm(){
        if(mDb != null && mDb.isOpen()) {
            // A null where clause removes every row while keeping the table.
            mDb.delete(ALARM_TABLE_NAME,null,null);
        }
        else {
            Log.i(TAG,"Database not opened!!!");
        }
    }

    /*****************************************************************************************
     *
     * 設定されているアラーム一覧を取得する。
     *
     ****************************************************************************************/
    public synchronized int[] queryAllAlarm() {
        final List<Integer> IDArray = new LinkedList<>();
        if(mDb != null && mDb.isOpen()) {
            // No selection or ORDER BY is given, so ids come back in whatever order SQLite returns
            // the rows.
            Cursor cursor = mDb.query(ALARM_TABLE_NAME,ALARM_COLUMNS,
                    null,null,null,null,null,null);
            // A null cursor is treated the same as an empty table.
            if(cursor == null) {
                return new int[0];
            }
            try {
                while(cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    IDArray.add(id);
                }
            }
            finally {
                if(cursor != null)cursor.close();
            }
        }
        else {
            Log.i(TAG,"Database not opened!!!");
            return new int[0];
        }
        // Unboxes into a primitive array sized to the rows read; an empty table gives a
        // zero-length array.
        int[] ret = new int[IDArray.size()];
        for(int i= 0; i< ret.length; i++) {
            ret[i] = IDArray.get(i);
        }
        return ret;
    }

    public synchronized boolean isAlarmed(int alarmId) {
        if(mDb != null && mDb.isOpen()) {
            // The loop returns on its first pass, so only the first matching row is read. An empty
            // result leaves the loop and falls through to false.
            Cursor cursor = mDb.query(ALARM_TABLE_NAME,ALARM_COLUMNS,
                    ALARM_ID_COL + "=?",new String[]{""+alarmId},null,null,null,null);
            if(cursor == null) {
                return false;
            }
            try {
                while(cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    if(id == alarmId) {
                        return true;
                    }
                    return false;
                }
            }
            finally {
                if(cursor != null)cursor.close();
            }
        }
        else {
            Log.i(TAG,"Database not opened!!!");
        }
        return false;
    }
}
