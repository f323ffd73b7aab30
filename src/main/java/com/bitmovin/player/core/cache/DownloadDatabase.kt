package com.bitmovin.player.core.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.bitmovin.media3.database.DatabaseProvider

/** The database that the download indexes of all offline contents keep their tables in. */
internal class DownloadDatabase(context: Context) :
    SQLiteOpenHelper(context.applicationContext, "offline_downloads.db", null, 1), DatabaseProvider {
    override fun onCreate(db: SQLiteDatabase) = Unit

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
