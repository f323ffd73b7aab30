// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Gives the SQLite database that download indexes keep their tables in.
package com.bitmovin.media3.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
