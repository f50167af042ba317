package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed class SignalingMessage {

    @Serializable
    data class ListenerList(val listeners: List<ListenerInfo>) : SignalingMessage()

    @Serializable
    data class ListenerStats(
        val earnedRub: Int,
        val totalMinutes: Int,
        val totalCalls: Int,
        val ratingAvg: Double,
        val recentCalls: List<CallEntry>,
        val reviews: List<ReviewEntry>,
    ) : SignalingMessage()

}
