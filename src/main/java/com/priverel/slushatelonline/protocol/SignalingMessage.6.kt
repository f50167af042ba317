package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Subclasses serialize polymorphically, with a class discriminator field naming the subtype.
 */
@Serializable
sealed class SignalingMessage {

    /**
     * Not a SignalingMessage subtype itself; a missing rating decodes as 0.
     */
    @Serializable
    data class CallEntry(
        val callId: String,
        val peerName: String,
        val startedAt: Long,
        val durationSec: Int,
        val earnedRub: Int,
        val rating: Int = 0,
    )

    /** Запрос на удаление аккаунта; [token] — токен авторизации. */
    @Serializable
    data class DeleteAccount(val token: String) : SignalingMessage()

    /** Сообщение об ошибке с текстом [message]. */
    @Serializable
    data class Error(val message: String) : SignalingMessage()
}
