package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Subclasses serialize polymorphically, tagged with a class discriminator.
 */
@Serializable
sealed class SignalingMessage {

    // Withdraw flow
    @Serializable
    data class WithdrawRequest(
        val token: String,
        val amountRub: Int,
        val cardLast4: String,
    ) : SignalingMessage()

    /**
     * Absent fields decode as 0 and empty text, so rejections may omit them.
     */
    @Serializable
    data class WithdrawResult(
        val accepted: Boolean,
        val balanceLeftRub: Int = 0,
        val message: String = "",
    ) : SignalingMessage()
}
