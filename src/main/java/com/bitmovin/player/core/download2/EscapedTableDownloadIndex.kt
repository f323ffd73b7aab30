package com.bitmovin.player.core.download2

import android.database.DatabaseUtils
import com.bitmovin.media3.exoplayer.offline.DefaultDownloadIndex
import com.bitmovin.media3.database.DatabaseProvider

/**
 * DownloadIndex that escapes its table name before it is used in SQL statements.
 */
internal class EscapedTableDownloadIndex(databaseProvider: DatabaseProvider, tableName: String) :
    DefaultDownloadIndex(databaseProvider, tableName) {
    init {
        // Quotes the name for SQL, e.g. a'b becomes 'a''b'.
        this.tableName = DatabaseUtils.sqlEscapeString(tableName)
    }
}
