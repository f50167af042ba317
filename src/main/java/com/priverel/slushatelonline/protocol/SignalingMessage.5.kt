package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Each subclass is encoded with a type tag holding its qualified name, so renaming or moving one
 * changes the wire format.
 */
@Serializable
sealed class SignalingMessage {

    @Serializable
    data class BalanceRequest(val token: String) : SignalingMessage()

    @Serializable
    data class BalanceInfo(
        val earnedRub: Int,
        val withdrawnRub: Int,
        val availableRub: Int,
        val payouts: List<PayoutEntry>,
    ) : SignalingMessage()

    @Serializable
    data class CallAnswered(val callId: String, val accepted: Boolean) : SignalingMessage()

}
