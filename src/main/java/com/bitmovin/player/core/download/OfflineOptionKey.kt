package com.bitmovin.player.core.download

/** The period, group and stream indexes that one offline option's state is kept under. */
internal data class OfflineOptionKey(val periodIndex: Int, val groupIndex: Int, val streamIndex: Int)
