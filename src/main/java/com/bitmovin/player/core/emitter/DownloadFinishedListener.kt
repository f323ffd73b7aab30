package com.bitmovin.player.core.emitter

import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.datasource.MetricsDataSource
import com.bitmovin.player.core.event.SourceEventEmitter

/**
 * A close listener that reports each finished request of a [MetricsDataSource] as the source's
 * [SourceEvent.DownloadFinished].
 */
internal fun SourceEventEmitter.downloadFinishedListener() = MetricsDataSource.CloseListener { _, record ->
    emit(
        SourceEvent.DownloadFinished(
            record.requestType,
            record.url,
            record.finalUrl,
            (record.endTime - record.startTime) / 1000.0,
            record.responseCode,
            record.bytesRead,
            record.isSuccess,
        ),
    )
}
