// Stand-in for the Tingyun (networkbench) agent's NBSSQLiteInstrumentation: execSQL runs the
// statement as SQLiteDatabase.execSQL does.
package com.networkbench.agent.impl.instrumentation;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class NBSSQLiteInstrumentation {

    private NBSSQLiteInstrumentation() {
    }

    public static void execSQL(SQLiteDatabase database, String sql) throws SQLException {
        database.execSQL(sql);
    }
}
