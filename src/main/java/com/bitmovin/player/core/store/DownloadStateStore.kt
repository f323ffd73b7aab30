package com.bitmovin.player.core.store

import com.bitmovin.player.core.storage.IntegerFileStore
import com.bitmovin.player.core.storage.OfflineState
import com.bitmovin.player.core.storage.ResumableStateFile
import java.io.File

/**
 * The pause state of a content folder's downloads and the count and weight of its completed
 * downloads, each kept in its own file.
 */
class DownloadStateStore(
    downloadStateFile: File,
    completedTaskCountFile: File,
    completedTaskWeightFile: File,
) {
    private val stateFile = ResumableStateFile(downloadStateFile)
    private val completedTaskCount = IntegerFileStore(completedTaskCountFile)
    private val completedTaskWeight = IntegerFileStore(completedTaskWeightFile)

    @Synchronized
    fun getState(): OfflineState = stateFile.readState()

    @Synchronized
    fun setState(state: OfflineState) = stateFile.writeState(state)

    @Synchronized
    fun getCompletedTaskCount(): Int = completedTaskCount.readValue()

    @Synchronized
    fun getCompletedTaskWeight(): Int = completedTaskWeight.readValue()

    @Synchronized
    fun onTaskCompleted() = completedTaskCount.writeValue(completedTaskCount.readValue() + 1)

    @Synchronized
    fun addCompletedTaskWeight(weight: Int) = completedTaskWeight.writeValue(completedTaskWeight.readValue() + weight)

    /** Forgets the pause state and the completed downloads. */
    @Synchronized
    fun clear() {
        stateFile.clear()
        completedTaskCount.clear()
        completedTaskWeight.clear()
    }
}
