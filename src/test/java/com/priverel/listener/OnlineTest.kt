/*
 * Checks the listener's online state and incoming calls. online signs the app in, saves an about
 * text and an age through the profile tab, and goes online. It then registers a client session and
 * waits until that client sees the listener with both profile values. invite goes one step
 * further: the client calls, and the test waits for the incoming-call screen. The tests cover
 * going offline again, declining with the incoming-call notification, letting a call ring out, and
 * the microphone permission gate.
 */
package com.priverel.listener

import android.Manifest
import android.app.NotificationManager
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.call.ConnectionState
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.model.User
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.protocol.SignalingMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OnlineTest : AppTest() {

    /**
     * Returns every notification currently posted in Robolectric's shadow NotificationManager.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** A listener on Home who went online with its about and age, and a registered client. */
    private fun online(email: String): Pair<CallSession, SignalingMessage.ListenerInfo> {
        startSignedIn(email)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        host.tap("nav_profile")
        host.type("aboutInput", "Выслушаю без оценок")
        host.type("ageInput", "34")
        host.tap("saveProfileButton")
        host.tap("nav_home")
        host.tap("toggleStatusButton")
        val client = client()
        signIn(client, "caller-$email")
        client.connectAndRegister("Мария", UserRole.CLIENT)
        var info: SignalingMessage.ListenerInfo? = null
        // info is reassigned on each poll. The wait ends only when the entry carries a non-empty
        // about and a non-zero age, which shows the saved profile reached the server.
        assertTrue(host.until {
            info = client.listeners.value.firstOrNull { it.id == session.myId.value }
            info.let { it != null && it.about.isNotEmpty() && it.age != 0 }
        })
        return client to info!!
    }

    private fun invite(email: String): CallSession {
        val (client, info) = online(email)
        client.inviteListener(info, User(client.myId.value!!, "Мария", UserRole.CLIENT, true))
        assertTrue(host.until { host.top is IncomingCallActivity })
        return client
    }

    @Test
    fun togglesOnlineAndBackOffline() {
        val (client, info) = online("toggle@example.org")
        assertEquals(str(R.string.status_online), text("statusText"))
        assertEquals("Выслушаю без оценок", info.about)
        assertEquals(34, info.age)
        assertTrue(host.isRunning(OnlineService::class.java))

        host.tap("toggleStatusButton")
        // Going offline removes the listener from the client's list, stops OnlineService and
        // leaves the session Disconnected.
        assertTrue(host.until { client.listeners.value.isEmpty() })
        assertEquals(str(R.string.status_offline), text("statusText"))
        assertFalse(host.isRunning(OnlineService::class.java))
        assertEquals(ConnectionState.Disconnected, session.state.value)
    }

    @Test
    fun incomingCallNotifiesAndDeclineAnswers() {
        val client = invite("decline@example.org")
        // Finds the incoming-call notification by its title extra; single() fails if that
        // notification is missing or was posted twice.
        val call = notifications().single { it.extras.getCharSequence("android.title") == str(R.string.incoming_title) }
        assertEquals(str(R.string.incoming_from, "Мария"), call.extras.getCharSequence("android.text"))
        assertEquals("Мария", text("callerNameText"))
        val countdown = text("statusText")
        // Pulls the seconds left out of the countdown text. A value outside 1..29, or text that
        // does not match, fails with the text as the message.
        val left = Regex("Ответьте в течение (\\d+) с").matchEntire(countdown)?.groupValues?.get(1)?.toInt()
        assertTrue(countdown, left != null && left in 1..29)

        host.tap("declineButton")
        assertTrue(host.until { client.currentCall.value?.state == CallState.DECLINED })
        assertTrue(host.until { host.top is HomeActivity })
        // Declining also removes the incoming-call notification.
        assertTrue(notifications().none { it.extras.getCharSequence("android.title") == str(R.string.incoming_title) })
    }

    @Test
    fun callLeftRingingIsMissed() {
        invite("missed@example.org")
        // Waits up to 35 s, longer than the ringing countdown, for the decline button to show the
        // missed label. After that, accept is disabled and the app returns to Home.
        assertTrue(host.until(35_000) { text("declineButton") == str(R.string.incoming_missed) })
        assertFalse(host.view<android.view.View>("acceptButton")!!.isEnabled)
        assertTrue(host.until { host.top is HomeActivity })
    }

    @Test
    fun withoutMicrophoneStaysOfflineUntilAllowed() {
        startSignedIn("nomic@example.org")
        host.tap("toggleStatusButton")
        // Denying the microphone request leaves the listener offline, with a toast and no service
        // running; a second tap that is granted starts OnlineService.
        host.answerPermissions(false)
        host.run(200)
        assertEquals(str(R.string.mic_permission_needed), ShadowToast.getTextOfLatestToast())
        assertEquals(str(R.string.status_offline), text("statusText"))
        assertFalse(host.isRunning(OnlineService::class.java))

        host.tap("toggleStatusButton")
        host.answerPermissions(true)
        assertTrue(host.until { host.isRunning(OnlineService::class.java) })
        assertEquals(str(R.string.status_online), text("statusText"))
    }
}
