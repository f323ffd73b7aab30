package com.bitmovin.player.core.download2

import android.database.DatabaseUtils
import com.bitmovin.media3.exoplayer.offline.DefaultDownloadIndex
import s4.b_2

/**
 * DownloadIndex that escapes its table name before it is used in SQL statements.
 */
internal class EscapedTableDownloadIndex(databaseProvider: b_2, tableName: String) :
    DefaultDownloadIndex(databaseProvider, tableName) {
    init {
        // Quotes the name for SQL, e.g. a'b becomes 'a''b'.
        this.tableName = DatabaseUtils.sqlEscapeString(tableName)
    }
}
