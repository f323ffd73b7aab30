package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.OfflineWarningCode

/**
 * The events of an offline content manager's work that its listener's calls do not carry: its
 * offline licence's failures, warnings and notes.
 */
sealed class OfflineEvent : Event() {
    /** An offline error: [code], its [message] and what caused it, [data]. */
    class Error(val code: OfflineErrorCode, val message: String, val data: Any? = null) : OfflineEvent()

    /** An offline warning: [code] and its [message]. */
    class Warning(val code: OfflineWarningCode, val message: String) : OfflineEvent()

    /** Something worth knowing happened, e.g. which step the licence update took. */
    class Info(val message: String) : OfflineEvent()
}
