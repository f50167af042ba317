package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed class SignalingMessage {

    @Serializable
    data class AuthRequestCode(
        val email: String,
        val purpose: String,
        val powSalt: String? = null,
        val powNonce: Long = -1
    ) : SignalingMessage()

    @Serializable
    data class AuthOk(
        val token: String,
        val email: String,
        val isNewAccount: Boolean
    ) : SignalingMessage()

}
