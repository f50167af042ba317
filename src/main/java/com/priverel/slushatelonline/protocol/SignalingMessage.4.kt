package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Subclasses serialize with their class name as type discriminator; renaming or moving one changes
 * the wire format.
 */
@Serializable
sealed class SignalingMessage {

    @Serializable
    data class AuthVerify(
        val email: String,
        val code: String,
        val purpose: String
    ) : SignalingMessage()

    @Serializable
    data class AvatarData(
        val userId: String,
        val avatarBase64: String?
    ) : SignalingMessage()

    @Serializable
    data class AvatarSaved(
        val avatarBase64: String
    ) : SignalingMessage()

}
