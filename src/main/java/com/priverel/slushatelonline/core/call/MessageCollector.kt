/*
 * Passes each signaling message collected from a flow to the session's handleMessage, in arrival
 * order.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.protocol.SignalingMessage
import kotlinx.coroutines.flow.FlowCollector

internal class MessageCollector(private val session: CallSession) : FlowCollector<SignalingMessage> {
    override suspend fun emit(value: SignalingMessage) {
        // The next message is not delivered until this handler call returns.
        session.handleMessage(value)
    }
}
