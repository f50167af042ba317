/*
 * Starts the app under Robolectric, its host here, and does the host's part: it creates the
 * Application that the manifest names, points the preference file "server" (key "host") at the
 * signaling stand-in (-Dhost, 127.0.0.1:8443 unless told), launches the manifest's launcher
 * activity, starts what the app starts (activities, results, services), hands on taps, typing,
 * permission and picker answers read from standard input, and prints what the screen shows.
 *
 * Run: mvn -q test-compile exec:exec@app [-Dhost=127.0.0.1:PORT]
 * Commands, one a line: tap ID | type ID TEXT | ok | cancel | allow | deny | pick FILE | wait SECONDS | show
 */
package com.priverel.example

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** What Android does around the app: starts its screens and services and delivers input. */
class Host(val app: Application) {
    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val parent: Activity?)

    init {
        // Frames come at the display's pace, as on a device, instead of each one moving the clock on.
        ShadowChoreographer.setPaused(true)
    }

    private val screens = ArrayList<Screen>()
    /** Intents for screens of the system (installer, permission dialog, choosers), not launched here. */
    val systemIntents = ArrayList<Intent>()
    private val services = HashMap<String, ServiceController<out Service>>()
    val top: Activity? get() = screens.lastOrNull()?.controller?.get()

    fun start(): Activity? {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        run(0)
        return top
    }

    /** Runs the app for [ms] milliseconds of real and looper time, then until nothing is left to do. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            follow()
            if (System.currentTimeMillis() < end) Thread.sleep(STEP_MS)
        } while (System.currentTimeMillis() < end)
    }

    /** Runs the app until [done] holds; false when [timeoutMs] passed first. */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            run(0)
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            run(STEP_MS)
        }
    }

    private fun launch(intent: Intent) {
        // System screens are not the app's: permissions are answered by command.
        if (intent.component == null) return run { systemIntents.add(intent) }
        val parent = top
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) screens.forEach { it.controller.get().finish() }
        parent?.let { moveDown(it) }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        screens.add(Screen(Robolectric.buildActivity(cls, intent).setup(), intent, parent))
        toFront(top!!)
    }

    /** The window manager makes the front screen's window visible (a Chronometer ticks only then). */
    private fun toFront(a: Activity) = (a.window.decorView.parent as? ViewRootImpl)?.dispatchAppVisibility(true)

    private fun follow() {
        val shadow = shadowOf(app)
        while (true) launch(shadow.nextStartedActivity ?: break)
        for (s in screens.filter { it.controller.get().isFinishing }) {
            val activity = s.controller.get()
            moveDown(activity)
            if (state(activity).isAtLeast(Lifecycle.State.CREATED)) s.controller.destroy()
            screens.remove(s)
            s.parent?.takeUnless { it.isFinishing }?.let { p ->
                val result = shadowOf(activity)
                runCatching { shadowOf(p).receiveResult(s.intent, result.resultCode, result.resultIntent) }
            }
        }
        screens.lastOrNull()?.let { if (!state(it.controller.get()).isAtLeast(Lifecycle.State.STARTED)) toFront(it.controller.restart().resume().get()) }
        while (true) {
            val intent = shadow.nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<out Service>, intent).create() }
                .withIntent(intent).startCommand(0, 1)
        }
        while (true) services.remove((shadow.nextStoppedService ?: break).component!!.className)?.destroy()
    }

    private fun state(a: Activity) = (a as LifecycleOwner).lifecycle.currentState

    private fun moveDown(a: Activity) {
        val c = screens.firstOrNull { it.controller.get() === a }?.controller ?: return
        if (state(a).isAtLeast(Lifecycle.State.RESUMED)) c.pause()
        if (state(a).isAtLeast(Lifecycle.State.STARTED)) c.stop()
    }

    fun isRunning(service: Class<out Service>) = services.containsKey(service.name)

    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** The view with that id name on the dialog or the top screen. */
    fun <T : View> view(name: String): T? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return dialog()?.findViewById(id) ?: top?.findViewById(id)
    }

    fun tap(name: String) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val nav = top?.window?.decorView?.let { find(it) { v -> v is BottomNavigationView && v.menu.findItem(id) != null } }
        if (nav is BottomNavigationView) nav.selectedItemId = id else view<View>(name)!!.performClick()
    }

    fun type(name: String, text: String) = view<TextView>(name)!!.setText(text)

    /** Answers the permission dialog through the activity's result path, as Android does. */
    fun answerPermissions(grant: Boolean) {
        val activity = top!!
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = request.requestedPermissions.map {
            if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }.toIntArray()
        follow()
        val permissionScreen = systemIntents.last { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        shadowOf(activity).receiveResult(permissionScreen, Activity.RESULT_OK, answer)
    }

    /** Answers the latest system screen that the top activity started for a result with [file]. */
    fun pick(file: File) {
        follow()
        val answer = Intent().setData(Uri.fromFile(file))
        // An intent that was not started for a result is refused before anything is dispatched.
        check(systemIntents.asReversed().any { runCatching { shadowOf(top!!).receiveResult(it, Activity.RESULT_OK, answer) }.isSuccess })
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Each visible view's class, id name and text, then the latest toast and the notifications. */
    fun screen(): String {
        val out = StringBuilder("== ${top?.javaClass?.simpleName}\n")
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id > 0) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
                ?: (v as? TextView)?.hint?.let { "($it)" }
                ?: ((v as? ImageView)?.drawable as? BitmapDrawable)?.takeIf { shadowOf(it).createdFromResId <= 0 }?.bitmap?.let { "[photo ${it.width}×${it.height}]" }
            if (id != null || text != null) out.append("${v.javaClass.simpleName} ${id ?: "-"}: ${text ?: ""}\n")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        top?.window?.decorView?.let { walk(it) }
        dialog()?.window?.decorView?.let { out.append("== dialog\n"); walk(it) }
        ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > toastsShown }?.let { out.append("toast: $it\n") }
        toastsShown = ShadowToast.shownToastCount()
        systemIntents.drop(systemShown).forEach { out.append("system screen: ${it.action} ${it.data ?: ""}\n") }
        systemShown = systemIntents.size
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
            out.append("notification: ${it.extras.getCharSequence("android.title")} ${it.extras.getCharSequence("android.text") ?: ""}\n")
        }
        return out.toString()
    }

    private var toastsShown = 0
    private var systemShown = 0

    companion object {
        private const val STEP_MS = 20L
    }
}

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("server", 0).edit().putString("host", System.getProperty("host", "127.0.0.1:8443")).commit()
        val host = Host(app)
        host.start()
        host.run(1000)
        print(host.screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            val (command, rest) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (command) {
                    "tap" -> host.tap(rest)
                    "type" -> rest.split(" ", limit = 2).let { host.type(it[0], it.getOrElse(1) { "" }) }
                    "ok" -> host.dialog()?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
                    "cancel" -> host.dialog()?.getButton(AlertDialog.BUTTON_NEGATIVE)?.performClick()
                    "allow", "deny" -> host.answerPermissions(command == "allow")
                    "pick" -> host.pick(File(rest))
                    "wait" -> host.run((rest.toDoubleOrNull() ?: 1.0).times(1000).toLong())
                    "quit" -> break
                }
            } catch (e: Exception) {
                println("! $line: $e")
            }
            host.run(2000)
            print(host.screen())
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
