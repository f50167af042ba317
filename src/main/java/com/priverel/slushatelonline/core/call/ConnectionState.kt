/*
 * Models the signaling channel as a sealed set of states; only Incoming and InCall carry data, so
 * a when over them can be exhaustive.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.protocol.SignalingMessage

/**
 * Состояние сигнального канала.
 */
sealed class ConnectionState {
    data object Connecting : ConnectionState()
    data object AwaitingCode : ConnectionState()
    data object Online : ConnectionState()
    /** Входящий звонок. */
    data class Incoming(val call: SignalingMessage.IncomingCall) : ConnectionState()
    /** Активный звонок. */
    data class InCall(val callId: String) : ConnectionState()
    data object Disconnected : ConnectionState()
}
