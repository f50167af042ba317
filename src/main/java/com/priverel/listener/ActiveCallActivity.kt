/*
 * Runs the in-call screen. It reads the current call from the coordinator's session once at
 * creation, then shows the caller's name, a duration timer and the avatar. The end, mute, hold and
 * speaker buttons send their changes through the coordinator. Two coroutines tied to the activity
 * lifecycle collect call events and avatar events, and onDestroy cancels them.
 */
package com.priverel.listener

import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.priverel.listener.databinding.ActivityActiveCallBinding
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.data.AvatarManager
import com.priverel.slushatelonline.core.ui.SystemBars
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The in-call screen. Observes [com.priverel.slushatelonline.core.call.CallSession] events to end
 * itself when the call finishes or the connection drops. Hangup goes through the session.
 */
class ActiveCallActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate, so every listener and collector below can use it.
     */
    lateinit var binding: ActivityActiveCallBinding
    /**
     * Both jobs stay null when onCreate finishes early for lack of a call; the null-safe cancels
     * in onDestroy allow for that.
     */
    private var observeJob: Job? = null
    private var avatarJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActiveCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SystemBars.apply(this, binding.root)

        // Keep the screen on for the duration of the call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val coordinator = AppCallCoordinator.get(this)
        val call = coordinator.callSession.currentCall.value
        // With no current call the activity closes before any listener or collector is set up.
        if (call == null) {
            finish() // nothing to show
            return
        }

        binding.callerNameText.text = call.caller.name
        binding.statusText.setText(R.string.call_active)
        // The timer counts from when this screen is created, not from any time carried by the
        // call.
        binding.durationTimer.base = SystemClock.elapsedRealtime()
        binding.durationTimer.start()

        renderAvatar(coordinator, call.caller.id)

        binding.endCallButton.setOnClickListener { coordinator.callSession.hangUp() }

        // The local flag starts false on every creation and is never read back from the
        // coordinator. Each tap flips it, pushes it to the coordinator, and updates the button
        // text and checked state.
        var muted = false
        binding.muteButton.setOnClickListener {
            muted = !muted
            coordinator.setMuted(muted)
            binding.muteButton.setText(if (muted) R.string.call_mute_on else R.string.call_mute)
            binding.muteButton.isChecked = muted
        }

        var held = false
        binding.holdButton.setOnClickListener {
            held = !held
            coordinator.setHeld(held)
            binding.holdButton.setText(if (held) R.string.call_hold_on else R.string.call_hold)
            binding.holdButton.isChecked = held
        }

        var speaker = false
        // Unlike mute and hold, the speaker toggle changes only the checked state, not the button
        // text.
        binding.speakerButton.setOnClickListener {
            speaker = !speaker
            coordinator.setSpeakerphoneOn(speaker)
            binding.speakerButton.isChecked = speaker
        }

        observeJob = lifecycleScope.launch {
            coordinator.callSession.callEvents.collect { event ->
                when (event) {
                    is CallSession.CallEvent.Finished -> {
                        binding.durationTimer.stop()
                        // Disabling the end button stops a second hangUp during the pause before
                        // closing.
                        binding.endCallButton.isEnabled = false
                        binding.statusText.setText(R.string.call_ended)
                        coordinator.stopWebRtc()
                        // The 1.2 s pause keeps the ended status readable before the screen
                        // closes. A lost connection waits 1.5 s instead, and a server error closes
                        // at once without stopping WebRTC here.
                        delay(1200)
                        finish()
                    }
                    is CallSession.CallEvent.ConnectionLost -> {
                        binding.statusText.setText(R.string.call_connection_lost)
                        coordinator.stopWebRtc()
                        delay(1500)
                        finish()
                    }
                    is CallSession.CallEvent.ServerError -> {
                        finish()
                    }
                }
            }
        }

        // Re-render the avatar when the caller's avatar arrives.
        avatarJob = lifecycleScope.launch {
            // Compares against the call captured at creation, so avatar events for any other user
            // id are ignored.
            coordinator.callSession.avatarEvents.collect { userId ->
                if (userId == call.caller.id) renderAvatar(coordinator, call.caller.id, request = false)
            }
        }
    }

    /** Shows the caller's avatar, requesting it from the server when not cached yet. */
    private fun renderAvatar(coordinator: AppCallCoordinator, callerId: String, request: Boolean = true) {
        // With no bitmap, a request is sent, and the matching avatarEvents entry calls this again
        // to render it, without asking again when the caller has no photo.
        val bitmap = AvatarManager.decode(AvatarManager.cachedPeerAvatar(callerId))
        // A cached bitmap is centre-cropped and the view background is cleared.
        if (bitmap != null) {
            binding.callerAvatar.setImageBitmap(bitmap)
            binding.callerAvatar.scaleType = ImageView.ScaleType.CENTER_CROP
            binding.callerAvatar.background = null
        } else if (request) {
            coordinator.callSession.requestAvatar(callerId)
        }
    }

    override fun onDestroy() {
        // Cancelling here stops the collectors from touching the binding once the activity is
        // being destroyed.
        observeJob?.cancel()
        avatarJob?.cancel()
        super.onDestroy()
    }
}
