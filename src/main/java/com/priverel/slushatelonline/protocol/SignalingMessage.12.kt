package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Sealed, so kotlinx.serialization tags each subclass with a type discriminator. PayoutEntry is
 * nested here but does not extend SignalingMessage.
 */
@Serializable
sealed class SignalingMessage {

    /** Подтверждение начисления минут по идентификатору grantId. */
    @Serializable
    data class MinutesGrantAck(
        val grantId: String,
    ) : SignalingMessage()

    /** Уведомление о зачислении минут. */
    @Serializable
    data class MinutesGranted(
        val minutes: Int,
        val reason: String = "",
    ) : SignalingMessage()

    /** Одна запись о выплате. */
    @Serializable
    data class PayoutEntry(
        val amountRub: Int,
        /** Последние 4 цифры карты */
        val cardLast4: String,
        /** Момент создания записи */
        val createdAt: Long,
        val status: String,
    )
}
