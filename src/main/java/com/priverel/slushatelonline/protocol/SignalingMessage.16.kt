package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Sealed, so each subclass is serialized with a discriminator naming it.
 */
@Serializable
sealed class SignalingMessage {
    /**
     * Comment defaults to empty, so incoming messages may omit it.
     */
    @Serializable
    data class ReviewSubmit(
        val callId: String,
        val token: String,
        val rating: Int,
        val comment: String = ""
    ) : SignalingMessage()

    @Serializable
    data class StatsRequest(
        val token: String
    ) : SignalingMessage()

    @Serializable
    data class Sdp(
        val callId: String,
        val type: String,
        val sdp: String
    ) : SignalingMessage()

}
