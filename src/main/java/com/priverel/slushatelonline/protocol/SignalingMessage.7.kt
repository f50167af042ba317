package com.priverel.slushatelonline.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class SignalingMessage {

    @Serializable
    @SerialName("invite-female")
    data class InviteFemale(
        val callId: String,
        val soulId: String,
        val displayName: String,
    ) : SignalingMessage()

    /** SDP blob for a call. */
    @Serializable
    @SerialName("sdp")
    data class Sdp(val callId: String, val sdp: String) : SignalingMessage()

    /** ICE candidate blob for a call. */
    @Serializable
    @SerialName("ice")
    data class Ice(val callId: String, val candidate: String) : SignalingMessage()

    /**
     * Credited time for a grant.
     * [minutes] defaults to [seconds] rounded up to whole minutes.
     */
    @Serializable
    data class GrantCredited(
        val seconds: Long,
        val reason: String = "",
        val grantId: String,
        val minutes: Int = ((seconds + 59) / 60).toInt(),
    ) : SignalingMessage()

    /** Acknowledgement of the grant identified by [grantId]. */
    @Serializable
    data class GrantsAck(
        val grantId: String,
    ) : SignalingMessage()

    /** Hang up the call. */
    @Serializable
    data class HangUp(val callId: String) : SignalingMessage()

    companion object
}
