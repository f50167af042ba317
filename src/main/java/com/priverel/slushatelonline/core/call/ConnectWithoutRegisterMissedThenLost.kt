/*
 * Reports the call as missed, then reports the connection as lost, as two events in that fixed
 * order.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.core.model.CallState

/** Сначала помечаем пропущенный вызов, затем — потеря связи. */
internal suspend fun emitMissedThenConnectionLost(session: CallSession) {
    // Finished(MISSED) goes first, so collectors see the call's outcome before the disconnect.
    session._callEvents.emit(CallSession.CallEvent.Finished(CallState.MISSED))
    session._callEvents.emit(CallSession.CallEvent.ConnectionLost)
}
