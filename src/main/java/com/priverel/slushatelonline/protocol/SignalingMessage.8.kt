package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Sealed, so kotlinx.serialization tags each subclass with a class discriminator; an IncomingCall
 * missing fromAvatar or sentAt decodes with null and 0.
 */
@Serializable
sealed class SignalingMessage {

    // ─── ICE ────────────────────────────────────────────────────────────────

    @Serializable
    data class IceCandidate(
        val callId: String,
        val sdpMid: String,
        val sdpMLineIndex: Int,
        val candidate: String
    ) : SignalingMessage()

    // ─── INCOMING CALL ──────────────────────────────────────────────────────

    @Serializable
    data class IncomingCall(
        val callId: String,
        val fromId: String,
        val fromName: String,
        val fromAvatar: String? = null,
        val sentAt: Long = 0
    ) : SignalingMessage()
}
