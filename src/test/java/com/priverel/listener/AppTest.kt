package com.priverel.listener

import android.app.Application
import androidx.core.content.FileProvider
import com.priverel.example.Host
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.data.AvatarManager
import com.priverel.stubs.server.StandInServer
import java.io.File
import java.security.Security
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stand-in server, started once for the test JVM; it writes the trust store that surefire names. */
object StandIn {
    val dir = File("target/standin").apply { mkdirs() }
    val releases = File(dir, "releases.properties")

    val server: StandInServer by lazy {
        // Robolectric's Conscrypt provider closes the handshakes of a Netty server built on it.
        val conscrypt = Security.getProvider("Conscrypt")
        if (conscrypt != null) Security.removeProvider("Conscrypt")
        try {
            StandInServer(releasesFile = releases, trustStoreFile = File("target/test-truststore.jks"))
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1)
        }
    }

    val url get() = "wss://127.0.0.1:${server.port}/signaling"
}

/** A Robolectric test of the app against the stand-in server, with the app's singletons reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var app: Application
    lateinit var host: Host
    val server get() = StandIn.server
    private val clients = ArrayList<CallSession>()

    @Before
    fun startApp() {
        app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("server", 0).edit().putString("host", "127.0.0.1:${server.port}").commit()
        resetCoordinator()
        AuthManager.logout(app)
        AvatarManager.clearAll(app)
        HomeActivity.isCallScreenOpen = false
        // FileProvider keeps each authority's roots in a static cache; each test has its own data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        host = Host(app)
    }

    @After
    fun stopApp() {
        clients.forEach { it.shutdown() }
        resetCoordinator()
    }

    private fun resetCoordinator() {
        val field = AppCallCoordinator::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppCallCoordinator?)?.disconnect()
        field.set(null, null)
    }

    val session: CallSession get() = AppCallCoordinator.get(app).callSession

    /** A session of the client app, as the other side of a call. */
    fun client(): CallSession = CallSession(StandIn.url).also { clients.add(it) }

    /** Signs [session] in by the e-mail code that the stand-in mails, and returns the token. */
    fun signIn(session: CallSession, email: String): String = runBlocking {
        val verified = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            session.authEvents.filterIsInstance<CallSession.AuthEvent.Verified>().first()
        }
        session.requestAuthCode(email, "login")
        session.verifyAuthCode(email, mailedCode(email))
        withTimeout(10_000) { verified.await() }.token
    }

    fun mailedCode(email: String): String {
        val end = System.currentTimeMillis() + 10_000
        while (server.mailbox[email] == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return server.mailbox.remove(email)!!
    }

    /** A listener signed in with a saved session, on Home after the app's start. */
    fun startSignedIn(email: String, name: String = "Анна", token: String = signIn(client(), email)): HomeActivity {
        AuthManager.saveSession(app, token, email, name, com.priverel.slushatelonline.core.model.UserRole.LISTENER)
        host.start()
        assertTrue(host.until { host.top is HomeActivity })
        return host.top as HomeActivity
    }

    fun text(id: String): String = host.view<android.widget.TextView>(id)!!.text.toString()
    fun str(res: Int, vararg args: Any): String = app.getString(res, *args)
}
