package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed class SignalingMessage {

    /**
     * Fields with defaults may be absent from incoming JSON; decoding then uses these values.
     */
    @Serializable
    data class ListenerInfo(
        val id: String,
        val name: String,
        val busy: Boolean = false,
        val online: Boolean = true,
        val avatar: String? = null,
        val ratingAvg: Double = 0.0,
        val reviewsCount: Int = 0,
        val totalMinutes: Int = 0,
        val age: Int = 0,
        val about: String = ""
    )
}
