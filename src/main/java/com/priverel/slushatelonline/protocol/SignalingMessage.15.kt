package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Signaling messages exchanged between client and server.
 */
@Serializable
sealed class SignalingMessage {

    // ── Average Rating ────────────────────────────────────────────────────

    @Serializable
    data class AverageRating(
        val totalReviews: Int,
        val averageRating: Double,
    )

    // ── Call Review History ──────────────────────────────────────────────

    @Serializable
    data class ReviewEntry(
        val callId: String,
        val clientName: String,
        val rating: Int,
        val comment: String,
        val createdAt: Long,
        val clientAvatar: String? = null,
    )

    /**
     * Unlike the classes above, this one extends SignalingMessage, so it belongs to the sealed
     * hierarchy; it carries only the call's id.
     */
    @Serializable
    data class ReviewSaved(
        val callId: String,
    ) : SignalingMessage()

}
