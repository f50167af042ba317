package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Subclasses are encoded with their fully qualified name as type tag by default, so renaming or
 * moving one changes the wire format.
 */
@Serializable
sealed class SignalingMessage {
    @Serializable
    data class Register(
        val name: String,
        val role: String,
        val token: String
    ) : SignalingMessage()

    @Serializable
    data class Registered(
        val userId: String,
        val name: String,
        val role: String,
        /** Optional; left out of the encoded form when null. */
        val avatar: String? = null
    ) : SignalingMessage()

    @Serializable
    data class RequestAvatar(val userId: String) : SignalingMessage()
}
