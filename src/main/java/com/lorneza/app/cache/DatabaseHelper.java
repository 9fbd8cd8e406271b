/*
 * Opens one shared SQLite database through CoreSQLiteOpenHelper, creates the Stock table when the
 * database is first created, and migrates it when the version changes. Callers reach the database
 * only through getInstance, which opens it once; StockService takes its DAO from that instance.
 */
package com.lorneza.app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorneza.app.stock.model.Stock;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import mobi.brisatia.mobile.db.CoreSQLiteOpenHelper;
import mobi.brisatia.mobile.db.DatabaseUtils;
import mobi.brisatia.mobile.logging.Log;

@NBSInstrumented
public class DatabaseHelper extends CoreSQLiteOpenHelper {
    // name of the database file
    private static final String DATABASE_NAME = "GoldMaster";
    // any time you make changes to your database objects, you may have to increase the database version
    public static final int DATABASE_VERSION = 13;
    private static final String TAG = "DataBaseHelper";
    private static DatabaseHelper instance;

    /**
     * Synchronized so that concurrent first calls create and open only one instance. Opening with
     * the application context keeps the long-lived singleton from holding a shorter-lived context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper();
            instance.open(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public String getDataBaseName() {
        return "GoldMaster";
    }

    @Override
    public int getDataBaseVersion() {
        return 13;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        DatabaseUtils.createTable(db, Stock.class);//历史搜索和自选股列表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade " + oldVersion + "->" + newVersion);
        try {
            // The steps cascade, because each block runs for every older version. Upgrading from
            // 11 adds is_top and then suid, and from 12 adds only suid. Versions up to 10 get a
            // freshly created table, so their stored rows are lost.
            if (oldVersion <= 10) {
                DatabaseUtils.dropTable(db, "Stock");
                DatabaseUtils.createTable(db, Stock.class);
            }
            if (oldVersion <= 11) {
                if (oldVersion < newVersion) {
                    NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE Stock ADD COLUMN is_top TEXT;");
                }
            }
            if (oldVersion <= 12) {
                if (oldVersion < newVersion) {
                    NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE Stock ADD COLUMN suid TEXT;");
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "onUpgrade", e);
        }
    }
}
