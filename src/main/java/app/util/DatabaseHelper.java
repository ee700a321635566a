/*
 * Opens a SQLite database through SQLiteOpenHelper and forwards its create and upgrade hooks to a
 * DatabaseCallback given at construction.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private DatabaseCallback callback;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseCallback callback)
    {
        super(context, name, factory, version);
        this.callback = callback;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // With a null callback, creation and upgrade do nothing, so no schema gets created.
        if(callback != null)
            callback.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(callback != null)
            callback.onUpgrade(db, oldVersion, newVersion);
    }
}
