package com.bitmovin.player.core.cast

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession

/** The cast session the framework holds now, or null when none is open. */
internal fun CastContext.getCurrentCastSession(): CastSession? = sessionManager.currentCastSession
