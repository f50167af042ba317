/*
 * STAND-IN for the native WebRTC engine (org.webrtc), which cannot load on the JVM under
 * Robolectric. It holds only the org.webrtc members that WebRtcCall uses, and carries no audio:
 * it writes SDP and ICE candidate text of its own, reports the connection as CONNECTED once both
 * descriptions are set and a remote candidate is in, and as CLOSED when closed. Callbacks run on
 * one thread of the factory, as the engine's signaling thread does.
 */
package org.webrtc

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class MediaConstraints

class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type {
        OFFER, PRANSWER, ANSWER;

        fun canonicalForm(): String = name.lowercase()

        companion object {
            @JvmStatic
            fun fromCanonicalForm(canonical: String): Type = valueOf(canonical.uppercase())
        }
    }
}

class IceCandidate(@JvmField val sdpMid: String, @JvmField val sdpMLineIndex: Int, @JvmField val sdp: String)

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String)
    fun onSetFailure(error: String)
}

open class MediaStreamTrack(private val id: String) {
    @Volatile private var enabled = true
    fun id(): String = id
    fun enabled(): Boolean = enabled
    /**
     * setEnabled always returns true here, whereas the library reports the result from its native
     * track.
     */
    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }
    open fun dispose() {}
}

class AudioTrack(id: String) : MediaStreamTrack(id)

class AudioSource {
    fun dispose() {}
}

class RtpReceiver(private val track: MediaStreamTrack?) {
    fun track(): MediaStreamTrack? = track
}

class PeerConnection internal constructor(
    private val thread: ExecutorService,
    private val observer: Observer,
) {
    enum class PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    interface Observer {
        fun onIceCandidate(candidate: IceCandidate)
        fun onConnectionChange(newState: PeerConnectionState) {}
    }

    class IceServer

    class RTCConfiguration(@JvmField val iceServers: List<IceServer>)

    private var local: SessionDescription? = null
    private var remote: SessionDescription? = null
    private var remoteCandidates = 0
    private var state = PeerConnectionState.NEW
    private val tracks = ArrayList<MediaStreamTrack>()
    private val receiverList = ArrayList<RtpReceiver>()

    val receivers: List<RtpReceiver> get() = synchronized(this) { receiverList.toList() }

    fun addTrack(track: MediaStreamTrack, streamIds: List<String>): Boolean = synchronized(this) { tracks.add(track) }

    fun createOffer(observer: SdpObserver, constraints: MediaConstraints) = create(observer, SessionDescription.Type.OFFER)

    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) = create(observer, SessionDescription.Type.ANSWER)

    private fun create(observer: SdpObserver, type: SessionDescription.Type) {
        thread.execute {
            if (type == SessionDescription.Type.ANSWER && remote?.type != SessionDescription.Type.OFFER) {
                observer.onCreateFailure("no remote offer")
                return@execute
            }
            val direction = if (tracks.isEmpty()) "recvonly" else "sendrecv"
            val sdp = "v=0\r\no=- ${sessions.incrementAndGet()} 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\n" +
                "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=$direction\r\na=rtpmap:111 opus/48000/2\r\n"
            observer.onCreateSuccess(SessionDescription(type, sdp))
        }
    }

    fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) {
        thread.execute {
            if (state == PeerConnectionState.CLOSED) return@execute observer.onSetFailure("closed")
            local = sdp
            observer.onSetSuccess()
            // One host candidate of its own for each local description.
            this.observer.onIceCandidate(
                IceCandidate("0", 0, "candidate:${sessions.incrementAndGet()} 1 udp 2122260223 0.0.0.0 9 typ host")
            )
            updateState()
        }
    }

    fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) {
        thread.execute {
            if (state == PeerConnectionState.CLOSED) return@execute observer.onSetFailure("closed")
            remote = sdp
            // Only the first remote description adds a receiver here, one with a fixed track id
            // whatever the SDP holds, whereas the library builds receivers from the media sections
            // of the remote description.
            synchronized(this) { if (receiverList.isEmpty()) receiverList.add(RtpReceiver(AudioTrack("remote-audio"))) }
            observer.onSetSuccess()
            updateState()
        }
    }

    fun addIceCandidate(candidate: IceCandidate): Boolean {
        if (remote == null || state == PeerConnectionState.CLOSED) return false
        thread.execute {
            remoteCandidates++
            updateState()
        }
        return true
    }

    private fun updateState() {
        if (state == PeerConnectionState.NEW && local != null && remote != null && remoteCandidates > 0) {
            state = PeerConnectionState.CONNECTED
            observer.onConnectionChange(state)
        }
    }

    fun connectionState(): PeerConnectionState = state

    fun close() {
        thread.execute {
            if (state == PeerConnectionState.CLOSED) return@execute
            state = PeerConnectionState.CLOSED
            observer.onConnectionChange(state)
        }
    }

    companion object {
        private val sessions = AtomicLong(System.currentTimeMillis())
    }
}

class PeerConnectionFactory private constructor() {
    private val thread = Executors.newSingleThreadExecutor { Thread(it, "webrtc-signaling").apply { isDaemon = true } }

    class InitializationOptions private constructor() {
        class Builder internal constructor() {
            fun createInitializationOptions() = InitializationOptions()
        }

        companion object {
            @JvmStatic
            fun builder(context: Context) = Builder()
        }
    }

    class Builder internal constructor() {
        fun createPeerConnectionFactory() = PeerConnectionFactory()
    }

    fun createAudioSource(constraints: MediaConstraints) = AudioSource()

    /**
     * The source argument is ignored here, whereas in the library the track takes its audio from
     * that source.
     */
    fun createAudioTrack(id: String, source: AudioSource?) = AudioTrack(id)

    /**
     * The configuration, ICE servers included, is ignored here, whereas the library uses it to set
     * up the connection.
     */
    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(thread, observer)

    fun dispose() {
        thread.shutdown()
    }

    companion object {
        /**
         * initialize does nothing here, whereas the library loads and starts its native code.
         */
        @JvmStatic
        fun initialize(options: InitializationOptions) {}

        @JvmStatic
        fun builder() = Builder()
    }
}
