/*
 * Holds one call-history entry and maps the CallState a call ended in to the outcome that is
 * stored.
 */
package com.priverel.slushatelonline.core.data

import com.priverel.slushatelonline.core.model.CallState

/** Одна строка истории: собеседник, время начала, длительность и исход. */
data class CallRecord(
    val peerName: String,
    val startedAt: Long,
    val durationSec: Int,
    val outcome: Outcome,
) {
    enum class Outcome { COMPLETED, DECLINED, MISSED }

    companion object {
        fun from(state: CallState): Outcome = when (state) {
            // A call still ACTIVE when recorded also counts as completed, and every CallState not
            // named here falls through to MISSED.
            CallState.ENDED, CallState.ACTIVE -> Outcome.COMPLETED
            CallState.DECLINED -> Outcome.DECLINED
            else -> Outcome.MISSED
        }
    }
}
