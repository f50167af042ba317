/*
 * Emits a Finished event with state MISSED, which marks the invite as missed.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.core.model.CallState

/** Сообщает о пропущенном вызове. */
internal suspend fun emitInviteMissed(session: CallSession) {
    session._callEvents.emit(CallSession.CallEvent.Finished(CallState.MISSED))
}
