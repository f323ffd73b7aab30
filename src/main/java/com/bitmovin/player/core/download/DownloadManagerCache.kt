package com.bitmovin.player.core.download

import java.io.File
import java.util.HashMap
import t4.p_2
import t4.r_2

object DownloadManagerCache {
    private val downloadManagers = HashMap<File, r_2>()

    @Synchronized
    fun getDownloadManager(file: File): r_2 {
        // a new cache is only opened when the folder is not locked by an existing one
        if (!r_2.u(file)) {
            // Keyed by absolute path, so relative and absolute spellings of one folder share an
            // entry.
            downloadManagers[file.absoluteFile] = r_2(file, p_2())
        }

        return downloadManagers[file.absoluteFile]!!
    }
}
