package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

// Purchase message types carry the purchase token, pack id, minutes and price or totals.
@Serializable
sealed class SignalingMessage {
    
    /**
     * Sent polymorphically, so the class's qualified name is the wire type tag; renaming breaks
     * peers.
     */
    @Serializable
    data class PurchaseMinutes(
        val token: String,
        val packId: String,
        val minutes: Int,
        val priceRub: Int
    ) : SignalingMessage()
    
    @Serializable
    data class PurchaseOk(
        val minutesTotal: Int,
        val spentRubTotal: Int
    ) : SignalingMessage()
}
