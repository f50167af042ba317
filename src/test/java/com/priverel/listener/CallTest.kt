package com.priverel.listener

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.model.User
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.webrtc.WebRtcCall
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.webrtc.AudioTrack
import org.webrtc.PeerConnection

class CallTest : AppTest() {
    private lateinit var client: CallSession
    private var clientRtc: WebRtcCall? = null
    /**
     * Set from the client WebRtcCall's connected callback and polled by host.until, so the write
     * has to be visible across threads.
     */
    @Volatile private var clientConnected = false

    /**
     * Reads a private field by reflection with an unchecked cast, so a wrong T only fails where
     * the value is used.
     */
    private fun <T> field(owner: Any, name: String): T =
        @Suppress("UNCHECKED_CAST")
        (owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T)

    /**
     * Re-read on every access. After hang-up the coordinator clears this field, and the first test
     * checks that with a nullable read instead.
     */
    private val listenerRtc: WebRtcCall get() = field(AppCallCoordinator.get(app), "webrtc")

    /** The client calls, the listener accepts, and both sides' WebRTC connect. */
    private fun activeCall(email: String): ActiveCallActivity {
        startSignedIn(email)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        host.tap("toggleStatusButton")
        client = client()
        signIn(client, "caller-$email")
        client.connectAndRegister("Мария", UserRole.CLIENT)
        client.uploadAvatar(png())
        // The listener's own id showing up in the client's list proves the toggle took the app
        // online on the server.
        assertTrue(host.until { client.listeners.value.any { it.id == session.myId.value } })
        client.inviteListener(client.listeners.value.first { it.id == session.myId.value }, User(client.myId.value!!, "Мария", UserRole.CLIENT, true))
        assertTrue(host.until { host.top is IncomingCallActivity })

        host.tap("acceptButton")
        assertTrue(host.until { client.currentCall.value?.state == CallState.ACTIVE })
        // The client side's WebRTC is created by the test, not by the app; the third callback is
        // the one that sets clientConnected.
        val rtc = WebRtcCall(app, client.currentCall.value!!.id, true, { client.sendSdp(it) }, { client.sendIce(it) }, { clientConnected = true }, {})
        // These handlers are installed before start() so that any SDP and ICE the listener sends
        // back reach rtc.
        client.onSdp = { rtc.setRemoteSdp(it) }
        client.onIce = { rtc.addRemoteIce(it) }
        rtc.start(app)
        clientRtc = rtc
        assertTrue(host.until { host.top is ActiveCallActivity })
        return host.top as ActiveCallActivity
    }

    /**
     * Makes an 8×8 black RGB image, encodes it as PNG, then as Base64; the first test waits for it
     * to appear as the caller's avatar.
     */
    private fun png(): String {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return Base64.getEncoder().encodeToString(bytes)
    }

    @Test
    fun acceptedCallConnectsAndHangsUpOnBothSides() {
        activeCall("call@example.org")
        assertTrue(host.until { clientConnected })
        val peer: PeerConnection = field(listenerRtc, "peer")
        assertTrue(host.until { peer.connectionState() == PeerConnection.PeerConnectionState.CONNECTED })
        assertEquals("Мария", text("callerNameText"))
        // Only reached once the active-call timer has run for a full second.
        assertTrue(host.until { text("durationTimer") == "00:01" })
        assertTrue(host.until { host.view<android.widget.ImageView>("callerAvatar")!!.drawable is BitmapDrawable })

        val track: AudioTrack = field(listenerRtc, "localTrack")
        host.tap("muteButton")
        assertEquals(str(R.string.call_mute_on), text("muteButton"))
        assertTrue(host.view<com.google.android.material.button.MaterialButton>("muteButton")!!.isChecked)
        assertFalse(track.enabled())
        host.tap("muteButton")
        assertTrue(track.enabled())

        host.tap("holdButton")
        assertEquals(str(R.string.call_hold_on), text("holdButton"))
        assertFalse(track.enabled())
        // Hold disables the received remote track as well as the local one; single() also requires
        // exactly one receiver.
        assertFalse(peer.receivers.single().track()!!.enabled())
        host.tap("holdButton")
        assertTrue(track.enabled())

        val audio = app.getSystemService(AudioManager::class.java)
        host.tap("speakerButton")
        assertTrue(audio.isSpeakerphoneOn)
        host.tap("speakerButton")
        assertFalse(audio.isSpeakerphoneOn)

        val screen = host.top as ActiveCallActivity
        host.tap("endCallButton")
        assertTrue(host.until { client.currentCall.value?.state == CallState.ENDED })
        assertTrue(host.until { screen.binding.statusText.text == str(R.string.call_ended) })
        assertTrue(host.until { host.top is HomeActivity })
        assertNull(field<WebRtcCall?>(AppCallCoordinator.get(app), "webrtc"))
        session.requestStats()
        // The finished call must show up as the listener's only call in the server's stats.
        assertTrue(host.until { session.stats.value?.totalCalls == 1 })
        // The app does not own clientRtc, so the test closes it.
        clientRtc?.close()
    }

    @Test
    fun clientHangUpClosesTheCallScreen() {
        val screen = activeCall("hangup@example.org")
        client.hangUp()
        assertTrue(host.until { screen.binding.statusText.text == str(R.string.call_ended) })
        assertTrue(host.until { host.top is HomeActivity })
        clientRtc?.close()
    }

    @Test
    fun droppedConnectionShowsConnectionLost() {
        val screen = activeCall("drop@example.org")
        server.drop(session.myId.value!!)
        assertTrue(host.until { screen.binding.statusText.text == str(R.string.call_connection_lost) })
        assertTrue(host.until { host.top is HomeActivity })
        assertTrue(host.until { client.currentCall.value?.state == CallState.ENDED })
        clientRtc?.close()
    }
}
