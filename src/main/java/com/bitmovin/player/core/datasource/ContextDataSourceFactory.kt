package com.bitmovin.player.core.datasource

import android.content.Context
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.datasource.x_2
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.core.messages.WarningCallback

internal class ContextDataSourceFactory(
    context: Context,
    private val transferListener: x_2?,
    private val baseDataSourceFactory: DataSource.Factory,
) : HttpRequestTypeDataSourceFactory {

    /**
     * Builds a ConfigurableHttpDataSourceFactory that shares this factory's transfer listener.
     */
    constructor(
        context: Context,
        userAgent: String?,
        transferListener: x_2?,
        warningCallback: WarningCallback,
    ) : this(
        context = context,
        transferListener = transferListener,
        baseDataSourceFactory = ConfigurableHttpDataSourceFactory(
            userAgent = userAgent,
            transferListener = transferListener,
            warningCallback = warningCallback,
        ),
    )

    /**
     * Keeps only the application context, so a shorter-lived context such as an activity is not
     * retained.
     */
    private val applicationContext = context.applicationContext

    override fun createForRequestType(httpRequestType: HttpRequestType): DataSource {
        // Only a header-aware base is told the request type; other bases ignore it.
        val baseDataSource = baseDataSourceFactory.let { dataSourceFactory ->
            if (dataSourceFactory is HeaderAwareDataSourceFactory) {
                dataSourceFactory.createForRequestType(httpRequestType)
            } else {
                dataSourceFactory.createDataSource()
            }
        }
        return SchemeRoutingDataSource(
            context = applicationContext,
            transferListener = transferListener,
            baseDataSource = baseDataSource,
        )
    }

    /**
     * Passes no request type, so even a header-aware base creates its default data source here.
     */
    override fun createDataSource(): SchemeRoutingDataSource {
        return SchemeRoutingDataSource(
            context = applicationContext,
            transferListener = transferListener,
            baseDataSource = baseDataSourceFactory.createDataSource(),
        )
    }
}
