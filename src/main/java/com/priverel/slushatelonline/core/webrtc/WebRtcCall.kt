package com.priverel.slushatelonline.core.webrtc

import android.content.Context
import android.media.AudioManager
import com.priverel.slushatelonline.protocol.SignalingMessage
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Один аудиозвонок поверх WebRTC: фабрика, одно PeerConnection и один локальный аудиотрек.
 * Инициатор делает offer, отвечающая сторона отвечает на offer собеседника; описания и
 * ICE-кандидаты уходят наружу через [onLocalSdp] и [onLocalIce].
 */
class WebRtcCall(
    context: Context,
    private val callId: String,
    private val isInitiator: Boolean,
    private val onLocalSdp: (SignalingMessage.Sdp) -> Unit,
    private val onLocalIce: (SignalingMessage.IceCandidate) -> Unit,
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit,
) {
    private val audioManager = context.applicationContext.getSystemService(AudioManager::class.java)
    private var factory: PeerConnectionFactory? = null
    private var audioSource: AudioSource? = null
    private var localTrack: AudioTrack? = null
    private var peer: PeerConnection? = null
    @Volatile private var muted = false
    @Volatile private var held = false

    // Remote candidates wait until the remote description is set, as the engine requires.
    private val pendingIce = ArrayList<IceCandidate>()
    private var remoteSet = false

    fun start(context: Context) {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context.applicationContext).createInitializationOptions()
        )
        val f = PeerConnectionFactory.builder().createPeerConnectionFactory()
        factory = f
        audioSource = f.createAudioSource(MediaConstraints())
        val track = f.createAudioTrack("audio0", audioSource)
        localTrack = track
        val pc = f.createPeerConnection(PeerConnection.RTCConfiguration(emptyList()), observer) ?: return
        peer = pc
        pc.addTrack(track, listOf("stream0"))
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        if (isInitiator) pc.createOffer(sdpObserver(pc), MediaConstraints())
    }

    fun setRemoteSdp(sdp: SignalingMessage.Sdp) {
        val pc = peer ?: return
        val type = SessionDescription.Type.fromCanonicalForm(sdp.type)
        pc.setRemoteDescription(object : SdpObserverAdapter() {
            override fun onSetSuccess() {
                val queued = synchronized(pendingIce) {
                    remoteSet = true
                    pendingIce.toList().also { pendingIce.clear() }
                }
                queued.forEach { pc.addIceCandidate(it) }
                // The answering side answers the remote offer.
                if (!isInitiator && type == SessionDescription.Type.OFFER) {
                    pc.createAnswer(sdpObserver(pc), MediaConstraints())
                }
            }
        }, SessionDescription(type, sdp.sdp))
    }

    fun addRemoteIce(candidate: SignalingMessage.IceCandidate) {
        val pc = peer ?: return
        val ice = IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate)
        val now = synchronized(pendingIce) { remoteSet.also { if (!it) pendingIce.add(ice) } }
        if (now) pc.addIceCandidate(ice)
    }

    /** Выключает/включает микрофон; возвращает новое состояние. */
    fun setMuted(muted: Boolean): Boolean {
        this.muted = muted
        localTrack?.setEnabled(!muted && !held)
        return muted
    }

    fun isMuted(): Boolean = muted

    /** Удержание: не отправляем и не слышим собеседника; возвращает новое состояние. */
    fun setHeld(context: Context, held: Boolean): Boolean {
        this.held = held
        localTrack?.setEnabled(!held && !muted)
        peer?.receivers?.forEach { it.track()?.setEnabled(!held) }
        context.applicationContext.getSystemService(AudioManager::class.java).mode =
            if (held) AudioManager.MODE_NORMAL else AudioManager.MODE_IN_COMMUNICATION
        return held
    }

    @Suppress("DEPRECATION")
    fun setSpeakerphoneOn(context: Context, enabled: Boolean) {
        context.applicationContext.getSystemService(AudioManager::class.java).isSpeakerphoneOn = enabled
    }

    fun close() {
        val pc = peer
        peer = null
        pc?.close()
        localTrack?.dispose()
        localTrack = null
        audioSource?.dispose()
        audioSource = null
        factory?.dispose()
        factory = null
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    /** Creates a local description, sets it and sends it out. */
    private fun sdpObserver(pc: PeerConnection) = object : SdpObserverAdapter() {
        override fun onCreateSuccess(sdp: SessionDescription) {
            pc.setLocalDescription(SdpObserverAdapter(), sdp)
            onLocalSdp(SignalingMessage.Sdp(callId, sdp.type.canonicalForm(), sdp.description))
        }
    }

    private val observer = object : PeerConnection.Observer {
        override fun onIceCandidate(candidate: IceCandidate) {
            onLocalIce(SignalingMessage.IceCandidate(callId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> onConnected()
                PeerConnection.PeerConnectionState.DISCONNECTED,
                PeerConnection.PeerConnectionState.FAILED -> onDisconnected()
                else -> {}
            }
        }
    }

    private open class SdpObserverAdapter : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {}
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String) {}
        override fun onSetFailure(error: String) {}
    }
}
