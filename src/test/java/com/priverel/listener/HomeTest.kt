/*
 * Checks the listener's Home tabs: wallet, stats, profile, logout and account deletion. earned
 * sets up an account that has earned from one answered call, using two side sessions: a listener
 * that answers, and a payer that calls and then hangs up. It then shuts the listener session down
 * and returns its token, so that startSignedIn can open the app as that account. payer and callId
 * stay set for the stats test, which submits the payer's review of that call. ReadingMediaStore
 * replaces MediaStore's bitmap loading in the profile test, so picked images are decoded from
 * their real bytes.
 */
package com.priverel.listener

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.call.ConnectionState
import com.priverel.slushatelonline.core.data.AvatarManager
import com.priverel.slushatelonline.core.data.ProfileManager
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.model.User
import com.priverel.slushatelonline.core.model.UserRole
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    /**
     * Kept as fields because the stats test reviews the call after earned has returned.
     */
    private lateinit var payer: CallSession
    private lateinit var callId: String

    /** A listener account that earned from one answered call; returns its token. */
    private fun earned(email: String): String {
        val listener = client()
        val token = signIn(listener, email)
        listener.connectAndRegister("Анна", UserRole.LISTENER)
        payer = client()
        signIn(payer, "payer-$email")
        payer.connectAndRegister("Мария", UserRole.CLIENT)
        assertTrue(host.until { payer.listeners.value.any { it.id == listener.myId.value } })
        payer.inviteListener(payer.listeners.value.first { it.id == listener.myId.value }, User(payer.myId.value!!, "Мария", UserRole.CLIENT))
        // The listener side answers only once its call is ringing, using the call id captured
        // here.
        assertTrue(host.until { listener.currentCall.value?.state == CallState.RINGING })
        callId = listener.currentCall.value!!.id
        listener.answerCall(callId, true)
        assertTrue(host.until { payer.currentCall.value?.state == CallState.ACTIVE })
        // Keeps the call active for 1100 ms before the payer hangs up; the wallet and stats tests
        // then expect 10 ₽ earned and one call.
        host.run(1100)
        payer.hangUp()
        assertTrue(host.until { listener.currentCall.value?.state == CallState.ENDED })
        // The side listener session is closed before the app signs in with the same token.
        listener.shutdown()
        return token
    }

    /**
     * Collects the text of each child of a container; every child must be a TextView or the cast
     * fails.
     */
    private fun rows(id: String) = host.view<LinearLayout>(id)!!.let { l -> (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun walletShowsTheBalanceAndWithdraws() {
        startSignedIn("wallet@example.org", token = earned("wallet@example.org"))
        host.tap("nav_wallet")
        // The balance fills in asynchronously, so the test waits for its first value. With 10
        // earned and 0 withdrawn, available is 10.
        assertTrue(host.until { text("balanceAvailable") == "10 ₽" })
        assertEquals("10 ₽", text("balanceEarned"))
        assertEquals("0 ₽", text("balanceWithdrawn"))
        assertEquals("10 ₽", text("balanceChip"))
        assertEquals(View.VISIBLE, host.view<View>("payoutsEmpty")!!.visibility)

        // The first attempt gives a card but no amount, so the dialog's positive button is
        // rejected with a toast and no payout is made.
        host.tap("withdrawButton")
        host.type("withdrawCard", "1234")
        host.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.until { ShadowToast.getTextOfLatestToast() == "Укажите сумму больше нуля" })

        // The second attempt withdraws all 10. Withdrawn becomes 10, available becomes 10 − 10 =
        // 0, and a single pending payout row lists amount 10 and card 1234.
        host.tap("withdrawButton")
        host.type("withdrawAmount", "10")
        host.type("withdrawCard", "1234")
        host.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.until { ShadowToast.getTextOfLatestToast() == "Заявка на вывод 10 ₽ принята" })
        assertTrue(host.until { text("balanceWithdrawn") == "10 ₽" })
        assertEquals("0 ₽", text("balanceAvailable"))
        assertEquals(listOf(str(R.string.payout_row, 10, "1234", str(R.string.payout_status_pending))), rows("payoutsContainer"))
        assertEquals(View.GONE, host.view<View>("payoutsEmpty")!!.visibility)
    }

    @Test
    fun statsShowCallsAndTheClientsReview() {
        startSignedIn("stats@example.org", token = earned("stats@example.org"))
        host.tap("nav_stats")
        assertTrue(host.until { text("statsCalls") == "1" })
        assertEquals("—", text("statsRating"))
        assertEquals(1, rows("recentCallsContainer").size)
        // Before any review, the rating shows a dash and the empty-reviews label is visible.
        assertEquals(View.VISIBLE, host.view<View>("reviewsEmpty")!!.visibility)

        // The payer rates the earned call 4 with a comment. After a short wait, the test leaves
        // and reopens the stats tab so that it loads again.
        payer.submitReview(callId, 4, "Спасибо")
        host.run(500)
        host.tap("nav_home")
        host.tap("nav_stats")
        assertTrue(host.until { text("statsRating") == "4.0" })
        // A review row is the formatted name-and-rating line, then the comment, then one star per
        // rating point: a rating of 4 gives four stars.
        assertEquals(listOf(str(R.string.stats_review_row, "Мария", 4) + "\nСпасибо\n★★★★"), rows("reviewsContainer"))
        assertEquals(View.GONE, host.view<View>("reviewsEmpty")!!.visibility)
    }

    /** Reads the picked image as a device does, so that an unreadable one fails. */
    @Implements(MediaStore.Images.Media::class)
    class ReadingMediaStore {
        /**
         * getBitmap opens and decodes the URI's actual content, so a file that was never written
         * makes the pick fail as it would on a device.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        }
    }

    @Test
    @Config(shadows = [ReadingMediaStore::class])
    fun profileSavesClampsAndShowsTheAvatar() {
        val home = startSignedIn("profile@example.org")
        host.tap("nav_profile")
        assertEquals("profile@example.org", text("emailText"))
        assertEquals(str(R.string.app_version, "1.0"), text("versionText"))
        host.type("nameInput", "Анна Петровна")
        host.type("aboutInput", "Слушаю")
        // An age of 150 is clamped to 99 on save, both in the field and in ProfileManager.
        host.type("ageInput", "150")
        host.tap("saveProfileButton")
        assertEquals("99", text("ageInput"))
        assertEquals(99, ProfileManager.age(app))
        assertEquals("Слушаю", ProfileManager.about(app))
        assertEquals(str(R.string.greeting, "Анна Петровна"), text("greetingText"))

        // A 600×400 PNG written to the cache serves as the picked photo.
        val photo = File(app.cacheDir, "photo.png").also { ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Tapping the status dot opens a chooser; its result is fed back to HomeActivity through
        // the shadow, carrying the photo's file URI.
        host.tap("statusDot")
        host.run(100)
        val chooser = host.systemIntents.single { it.action == Intent.ACTION_CHOOSER }
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(str(R.string.avatar_saved), ShadowToast.getTextOfLatestToast())
        // Once an avatar is shown, the dot is expected to have no background.
        assertNull(host.view<View>("statusDot")!!.background)
        assertNotNull(AvatarManager.myAvatar(app))

        // A picked file that cannot be read.
        host.tap("statusDot")
        host.run(100)
        // broken.png is never written. last() takes the second chooser, since single() would now
        // match two.
        shadowOf(home).receiveResult(host.systemIntents.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "broken.png"))))
        assertEquals(str(R.string.avatar_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutAsksThenOpensTheEmailForm() {
        startSignedIn("logout@example.org")
        host.tap("nav_profile")
        host.tap("logoutButton")
        host.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.until { host.top is MainActivity })
        assertNull(AuthManager.currentUser)
        assertEquals(View.VISIBLE, host.view<View>("emailLayout")!!.visibility)
    }

    @Test
    fun deleteAccountAfterGoingOfflineRemovesItOnTheServer() {
        // Signs in on a separate session first, so the same token can be tried again after the
        // account is deleted.
        val token = signIn(client(), "delete@example.org")
        startSignedIn("delete@example.org", token = token)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        // The listener goes online and then offline before deleting; the wait is for the app
        // session to drop its auth token.
        host.tap("toggleStatusButton")
        assertTrue(host.until { session.state.value is ConnectionState.Online })
        host.tap("toggleStatusButton")
        assertTrue(host.until { !session.hasAuthToken() })
        host.tap("nav_profile")
        host.tap("deleteAccountButton")
        host.dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.until { host.top is MainActivity })
        assertNull(AuthManager.currentUser)
        // A fresh session with the deleted account's token asks for the balance every 200 ms,
        // until the server replies with a ServerError.
        val old = client().apply { setAuthToken(token) }
        assertTrue(host.until {
            old.requestBalance()
            host.run(200)
            old.callEvents.replayCache.any { it is CallSession.CallEvent.ServerError }
        })
    }
}
