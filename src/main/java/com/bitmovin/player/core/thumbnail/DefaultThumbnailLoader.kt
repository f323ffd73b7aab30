/*
 * Loads raw thumbnail track bytes on the IO dispatcher from a network URL, an Android asset URL or
 * a local file URI. The outcome is either a success holding the bytes or a failure carrying a
 * ThumbnailLoadingFailed source warning. Each source is opened inside runInScope, and its stream
 * is then read fully and closed before the result is returned. IO errors and cancellation are
 * caught and become failure results instead of propagating.
 */
package com.bitmovin.player.core.thumbnail

import android.content.res.AssetManager
import android.net.Uri
import android.webkit.URLUtil
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.media.UrlFactory
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import com.bitmovin.media3.common.util.Util

internal class DefaultThumbnailLoader(
    private val asset: AssetManager,
    private val scopeProvider: ScopeProvider
) : ThumbnailLoader {
    override suspend fun load(url: String): ThumbnailLoaderResult {
        return withContext(scopeProvider.dispatchers.io) {
            // An empty URL fails straight away, without touching any source.
            if (url.isEmpty()) {
                val warning = SourceEvent.Warning(
                    SourceWarningCode.ThumbnailLoadingFailed,
                    "Could not load thumbnail track"
                )
                return@withContext ThumbnailLoaderResult.Failure(warning)
            }

            try {
                val inputStream = when {
                    // Sources are checked in this order: network, then asset, then local file. The
                    // first match wins, and anything else falls through to the IOException branch
                    // below.
                    URLUtil.isNetworkUrl(url) -> {
                        runInScope {
                            val urlConnection = UrlFactory.create(url).openConnection()
                                .apply {
                                    // Only the connect timeout is set here, to 10000 ms.
                                    connectTimeout = 10000
                                }
                            return@runInScope urlConnection.inputStream
                        }
                    }

                    URLUtil.isAssetUrl(url) -> {
                        runInScope {
                            return@runInScope asset.open(url.removePrefix("file:///android_asset/"))
                        }
                    }

                    Util.isLocalFileUri(Uri.parse(url)) -> {
                        runInScope {
                            return@runInScope FileInputStream(Uri.parse(url).path)
                        }
                    }

                    else -> {
                        // Throwing here lets an unsupported scheme go through the same IOException
                        // catch, which returns a failure.
                        throw IOException("Unable to categorize uri scheme")
                    }
                }

                // use closes the stream after reading, also when readStream throws.
                inputStream.use { stream ->
                    val bytes = stream.readStream()
                    return@withContext ThumbnailLoaderResult.Success(bytes)
                }
            } catch (exception: IOException) {
                LOGGER.error("Could not load thumbnail track", exception)
                val warning = SourceEvent.Warning(
                    SourceWarningCode.ThumbnailLoadingFailed,
                    "Could not load thumbnail track"
                )
                return@withContext ThumbnailLoaderResult.Failure(warning)
            } catch (exception: CancellationException) {
                LOGGER.warn("Thumbnails download has been cancelled", exception)
                val warning = SourceEvent.Warning(
                    SourceWarningCode.ThumbnailLoadingFailed,
                    "Thumbnails download has been cancelled"
                )
                return@withContext ThumbnailLoaderResult.Failure(warning)
            }
        }
    }
}
