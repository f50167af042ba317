/*
 * Shows a full-screen incoming-call screen, even over the lock screen, for the coordinator's
 * current call, and lets the listener accept or decline it. onCreate captures the call's id and
 * start time once. A countdown coroutine and a collector of the session's current call then update
 * the same views and share the expired flag. Accepting starts WebRTC, answers the call and hands
 * over to ActiveCallActivity. onDestroy always clears HomeActivity.isCallScreenOpen and cancels
 * the incoming-call notification, whatever path closed the screen.
 */
package com.priverel.listener

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.priverel.listener.databinding.ActivityIncomingCallBinding
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.ui.SystemBars
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Full-screen incoming call UI that can show above the lock screen.
 * Driven by AppCallCoordinator/CallSession state (same session the app uses).
 */
class IncomingCallActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIncomingCallBinding
    private var observeJob: Job? = null
    private var ringCountdownJob: Job? = null
    private var webrtcStarted = false
    /**
     * Set only by the countdown once time runs out; from then on accept stays blocked, even if the
     * collector sees RINGING again.
     */
    private var expired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)

        setShowWhenLocked(true)
        setTurnScreenOn(true)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ActivityIncomingCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SystemBars.apply(this, binding.root)

        val coordinator = AppCallCoordinator.get(this)
        val initialCall = coordinator.callSession.currentCall.value
        // With no call to show, the screen closes at once instead of showing empty controls.
        if (initialCall == null) {
            HomeActivity.isCallScreenOpen = false
            finish()
            return
        }

        // Captured once, so any later emission carrying a different id closes this screen rather
        // than switching to the new call.
        val callId = initialCall.id
        val callStartedAt = initialCall.startedAt

        binding.acceptButton.setOnClickListener {
            if (expired) return@setOnClickListener
            binding.acceptButton.isEnabled = false
            binding.declineButton.isEnabled = false
            // WebRTC is started before the answer is sent.
            coordinator.startWebRtc(callId, false)
            coordinator.callSession.answerCall(callId, true)
            startActivity(Intent(this, ActiveCallActivity::class.java))
            finish()
        }

        binding.declineButton.setOnClickListener {
            coordinator.callSession.answerCall(callId, false)
            HomeActivity.isCallScreenOpen = false
            finish()
        }

        // Countdown shown to the listener; slightly shorter than the ring timeout.
        val ringBudgetMs = 29500L
        ringCountdownJob = lifecycleScope.launch {
            while (true) {
                if (expired || isFinishing) return@launch
                // Measured from the call's own start time, not from when this screen opened. For
                // example, opening 10,000 ms after start leaves 19,500 ms and shows 19.
                val elapsed = System.currentTimeMillis() - callStartedAt
                val remainingMs = ringBudgetMs - elapsed
                // Integer division truncates, so anything under 1,000 ms counts as 0 and expiry
                // happens once about 28,500 ms have elapsed.
                val seconds = (remainingMs / 1000L).coerceAtLeast(0L)
                if (seconds <= 0L) {
                    expired = true
                    binding.statusText.setText(R.string.incoming_ended)
                    binding.acceptButton.isEnabled = false
                    binding.declineButton.setText(R.string.incoming_missed)
                    binding.declineButton.isEnabled = true
                    // The missed state stays visible for 1.5 s before the screen closes.
                    delay(1500L)
                    HomeActivity.isCallScreenOpen = false
                    finish()
                    return@launch
                }
                binding.statusText.text = getString(R.string.incoming_countdown, seconds)
                // Polling every 250 ms keeps the shown second within a quarter second of the
                // truth.
                delay(250L)
            }
        }

        observeJob = lifecycleScope.launch {
            coordinator.callSession.currentCall.collect { call ->
                if (call == null || call.id != callId) {
                    HomeActivity.isCallScreenOpen = false
                    finish()
                    return@collect
                }
                binding.callerNameText.text = call.caller.name
                when (call.state) {
                    CallState.RINGING -> {
                        binding.acceptButton.isEnabled = !expired
                        binding.declineButton.isEnabled = true
                    }
                    CallState.ACTIVE -> {
                        // Stops the countdown so it cannot expire the call or overwrite the status
                        // text after the call has been answered.
                        ringCountdownJob?.cancel()
                        binding.statusText.setText(R.string.call_active)
                        binding.acceptButton.isEnabled = false
                        binding.declineButton.setText(R.string.call_end_button)
                        binding.declineButton.isEnabled = true
                    }
                    else -> {
                        // Any state other than ringing or active ends media and closes the screen.
                        coordinator.stopWebRtc()
                        HomeActivity.isCallScreenOpen = false
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        observeJob?.cancel()
        ringCountdownJob?.cancel()
        HomeActivity.isCallScreenOpen = false
        // Runs on every exit, including accept, so the notification is cancelled there.
        OnlineService.cancelIncomingCall(this)
        super.onDestroy()
    }
}
