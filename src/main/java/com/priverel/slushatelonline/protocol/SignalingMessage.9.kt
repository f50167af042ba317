package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed class SignalingMessage {

    @Serializable
    data class Invite(
        val toListenerId: String
    ) : SignalingMessage()

    @Serializable
    data class InviteAccepted(
        val callId: String,
        val listener: ListenerInfo
    ) : SignalingMessage()

}
