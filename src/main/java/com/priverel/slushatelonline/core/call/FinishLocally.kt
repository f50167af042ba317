/*
 * Ends the current call locally by reporting its final state, if there is one, and then clearing
 * the current call.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.core.model.Call

/** Локально завершает звонок. */
internal suspend fun finishLocally(session: CallSession, finalCall: Call?) {
    // A null finalCall skips the Finished event, but the current call is still cleared.
    if (finalCall != null) session._callEvents.emit(CallSession.CallEvent.Finished(finalCall.state))
    session._currentCall.value = null
}
