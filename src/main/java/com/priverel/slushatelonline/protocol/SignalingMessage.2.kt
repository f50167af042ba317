package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed class SignalingMessage {

    @Serializable
    data class AuthNeedPow(
        val salt: String,
        val difficulty: Int,
    ) : SignalingMessage()

    @Serializable
    data class AuthCodeSent(
        val email: String,
        val expiresInSec: Int,
    ) : SignalingMessage()

    /**
     * An input lacking retryAfterSec still decodes, with the value 0.
     */
    @Serializable
    data class AuthError(
        val message: String,
        val retryAfterSec: Int = 0,
    ) : SignalingMessage()
}
