package com.bitmovin.player.core.datasource

/** The data source part that ContextualComponent is built with; the tree calls none of its members. */
internal class DataSourceComponent
