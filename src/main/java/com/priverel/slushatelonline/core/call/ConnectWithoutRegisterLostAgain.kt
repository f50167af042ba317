/*
 * Emits one ConnectionLost event on the session's call event stream.
 */
package com.priverel.slushatelonline.core.call

/** Сообщает о потере связи. */
internal suspend fun emitConnectionLostAgain(session: CallSession) {
    session._callEvents.emit(CallSession.CallEvent.ConnectionLost)
}
