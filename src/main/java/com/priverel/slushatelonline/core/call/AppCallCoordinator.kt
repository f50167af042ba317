/*
 * Owns one process-wide CallSession and at most one WebRtcCall and joins them: remote SDP and ICE
 * from the session feed the media call, and local SDP and ICE go back out through the session. An
 * incoming offer with no media call running creates a non-initiator call, while other SDP or ICE
 * arriving then is dropped. Instances come only from get(), and disconnect closes media before
 * shutting signaling down.
 */
package com.priverel.slushatelonline.core.call

import android.content.Context
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.net.AppServer
import com.priverel.slushatelonline.core.webrtc.WebRtcCall
import com.priverel.slushatelonline.protocol.SignalingMessage

/**
 * Single app-wide owner of one [CallSession] + one [WebRtcCall].
 */
class AppCallCoordinator private constructor(context: Context) {

    /**
     * Application context, so the shared instance keeps no Activity alive.
     */
    private val appContext = context.applicationContext

    private var webrtc: WebRtcCall? = null

    val callSession: CallSession = CallSession(
        serverUrl = AppServer.signalingUrl(appContext),
    ).apply {
        setGrantContext(appContext)
        onSdp = { onRemoteSdp(it) }
        onIce = { webrtc?.addRemoteIce(it) }
    }

    /** Connects signaling with the session's token, falling back to the saved auth token. */
    fun connect(name: String, role: UserRole) {
        // A token already on the session wins; otherwise the saved AuthManager token is used, and
        // with neither, connect returns without connecting.
        if (callSession.hasAuthToken()) {
            callSession.connectAndRegister(name = name, role = role)
        } else {
            val token = AuthManager.token ?: return
            callSession.setAuthToken(token)
            callSession.connectAndRegister(name = name, role = role)
        }
    }

    fun reconnect(name: String, role: UserRole, token: String?) {
        // Unlike connect, a null token here does nothing; there is no fallback to AuthManager.
        if (token != null) {
            callSession.setAuthToken(token)
            callSession.connectAndRegister(name = name, role = role)
        }
    }

    fun disconnect() {
        stopWebRtc()
        callSession.shutdown()
    }

    fun startWebRtc(callId: String, isInitiator: Boolean) {
        // Closing the previous call first keeps at most one WebRtcCall alive.
        stopWebRtc()
        webrtc = WebRtcCall(
            context = appContext,
            callId = callId,
            isInitiator = isInitiator,
            onLocalSdp = { callSession.sendSdp(it) },
            onLocalIce = { callSession.sendIce(it) },
            onConnected = { },
            onDisconnected = { callSession.onMediaDisconnected() },
        ).also {
            it.start(appContext)
            it.setSpeakerphoneOn(appContext, true)
        }
    }

    fun stopWebRtc() {
        webrtc?.close()
        webrtc = null
    }

    /**
     * With no active call the requested value is echoed back, and isMuted reports false.
     */
    fun setMuted(muted: Boolean): Boolean = webrtc?.setMuted(muted) ?: muted

    fun isMuted(): Boolean = webrtc?.isMuted() == true

    fun setHeld(held: Boolean): Boolean =
        webrtc?.setHeld(appContext, held) ?: held

    fun setSpeakerphoneOn(enabled: Boolean) {
        webrtc?.setSpeakerphoneOn(appContext, enabled)
    }

    fun hasActiveRtc(): Boolean = webrtc != null

    private fun onRemoteSdp(sdp: SignalingMessage.Sdp) {
        if (webrtc == null) {
            if (sdp.type == "offer") {
                startWebRtc(sdp.callId, isInitiator = false)
            } else return
        }
        webrtc?.setRemoteSdp(sdp)
    }

    companion object {
        @Volatile
        private var instance: AppCallCoordinator? = null

        fun get(context: Context): AppCallCoordinator {
            // Double-checked locking: only the first caller's context builds the instance.
            return instance ?: synchronized(this) {
                instance ?: AppCallCoordinator(context).also { instance = it }
            }
        }

    }
}
