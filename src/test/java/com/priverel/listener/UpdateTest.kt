package com.priverel.listener

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.update.UpdateJobService
import com.priverel.slushatelonline.core.update.UpdateScheduler
import com.priverel.slushatelonline.core.update.Updater
import com.priverel.slushatelonline.protocol.SignalingMessage
import java.io.File
import java.util.Collections
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class UpdateTest : AppTest() {
    private val apk = File(StandIn.dir, "listener-2.apk")
    /**
     * The fixed seed makes the 300 000 bytes the same on every run, so the cached download can be
     * compared with them byte for byte.
     */
    private val bytes = Random(7).nextBytes(300_000)

    @Before
    fun release() {
        apk.writeBytes(bytes)
        StandIn.releases.writeText("listener.versionCode=2\nlistener.versionName=1.1\nlistener.notes=Исправления\nlistener.apk=${apk.name}\n")
    }

    @After
    fun noRelease() {
        StandIn.releases.delete()
        apk.delete()
    }

    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Matches on the notification title built from update_available and "1.1", the versionName in
     * the release file, so other notifications are not counted.
     */
    private fun updateNotifications() = shadowOf(notifications).allNotifications
        .filter { it.extras.getCharSequence("android.title") == str(R.string.update_available, "1.1") }

    @Test
    fun homeShowsTheUpdateAndInstallsIt() {
        startSignedIn("update@example.org")
        host.tap("nav_profile")
        assertTrue(host.until { text("updateTitle") == str(R.string.update_available, "1.1") })
        assertEquals("Исправления", text("updateNotes"))
        assertEquals(1, updateNotifications().size)
        notifications.cancelAll()
        // After all notifications are cancelled, a second check for the same release must post no
        // new update notification within the next second.
        session.checkForUpdates("listener", 1)
        host.run(1000)
        assertEquals(0, updateNotifications().size)

        host.tap("updateButton")
        assertTrue(host.until { host.systemIntents.any { it.action == Intent.ACTION_VIEW } })
        val install = host.systemIntents.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is offered through a content URI with this authority, and the read-grant flag
        // checked next lets the installer open it.
        assertEquals("com.priverel.listener.updates", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The download is stored under the cache's updates folder with the release's apk name.
        assertArrayEquals(bytes, File(app.cacheDir, "updates/listener-2.apk").readBytes())
        assertTrue(host.until { text("updateButton") == str(R.string.update_button) })
    }

    @Test
    fun downloadReportsWholePercents() {
        val home = startSignedIn("progress@example.org")
        val info = SignalingMessage.UpdateInfo("listener", 2, "1.1", "https://127.0.0.1:${server.port}/apk/listener")
        val progress = Collections.synchronizedList(ArrayList<Int>())
        var done: Boolean? = null
        Updater.downloadAndInstall(home, info, { progress.add(it) }, { done = it })
        assertTrue(host.until { done != null })
        assertEquals(true, done)
        assertEquals(100, progress.last())
        // The sorted, de-duplicated list equals the original only if every percent is strictly
        // higher than the one before it. For example, [0, 5, 5] fails because distinct() gives [0,
        // 5].
        assertEquals(progress.sorted().distinct(), progress)
    }

    @Test
    fun missingApkShowsUpdateFailed() {
        // The release file still advertises version 2, so the update is offered, but the server's
        // /apk route answers 404 when the file is missing.
        apk.delete()
        startSignedIn("noapk@example.org")
        host.tap("nav_profile")
        assertTrue(host.until { text("updateTitle") == str(R.string.update_available, "1.1") })
        host.tap("updateButton")
        assertTrue(host.until { ShadowToast.getTextOfLatestToast() == str(R.string.update_failed) })
        assertTrue(host.systemIntents.none { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun scheduledJobPostsTheNotification() {
        // The update job must already be pending before the test does anything.
        assertNotNull(shadowOf(app.getSystemService(JobScheduler::class.java)).getPendingJob(UpdateScheduler.JOB_ID))
        AuthManager.saveSession(app, "token", "job@example.org", "Анна", UserRole.LISTENER)
        // The job is started by hand with null parameters, after a listener session has been saved
        // for it to use.
        Robolectric.buildService(UpdateJobService::class.java).create().get().onStartJob(null)
        assertTrue(host.until { updateNotifications().size == 1 })
    }
}
