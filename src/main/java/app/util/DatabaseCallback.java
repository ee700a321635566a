/*
 * Creates and upgrades the schema of a DatabaseHelper's SQLite database.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
