package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Renaming or moving a subclass changes its serialized type name on the wire.
 */
@Serializable
sealed class SignalingMessage {

    @Serializable
    data class UploadAbout(
        val token: String,
        val about: String
    ) : SignalingMessage()

    @Serializable
    data class UploadAge(
        val token: String,
        val age: Int
    ) : SignalingMessage()

    @Serializable
    data class UploadAvatar(
        val token: String,
        val avatarBase64: String
    ) : SignalingMessage()
}
