package com.priverel.listener

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.priverel.listener.databinding.ActivityMainBinding
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.data.PinManager
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.pin.PinActivity
import com.priverel.slushatelonline.core.ui.SystemBars
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Стартовый экран: вход по e-mail и коду из письма. Сохранённая сессия ведёт на главный экран,
 * через PIN-код, если он задан.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private val session: CallSession get() = AppCallCoordinator.get(this).callSession

    /** E-mail, на который отправлен код; null — шаг ввода e-mail. */
    private var codeEmail: String? = null
    private var resendJob: Job? = null
    private var retryJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SystemBars.apply(this, binding.root)

        binding.primaryButton.setOnClickListener { if (codeEmail == null) requestCode() else verifyCode() }
        binding.resendButton.setOnClickListener { codeEmail?.let { sendCode(it) } }
        binding.changeEmailButton.setOnClickListener { showEmailStep() }
        lifecycleScope.launch { session.authEvents.collect { onAuthEvent(it) } }

        AuthManager.restore(this)
        AuthManager.token?.let { session.setAuthToken(it) }
        if (AuthManager.currentUser != null && savedInstanceState == null) {
            if (PinManager.isSet(this)) {
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(this, PinActivity::class.java), REQ_PIN)
            } else {
                openHome()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the right PIN opens Home; "use e-mail" or back leaves the e-mail form on screen.
        if (requestCode == REQ_PIN && resultCode == RESULT_OK) openHome()
    }

    private fun requestCode() {
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(getString(R.string.login_error))
            return
        }
        sendCode(email)
    }

    private fun sendCode(email: String) {
        hideError()
        binding.primaryButton.isEnabled = false
        binding.resendButton.isEnabled = false
        session.requestAuthCode(email, "login")
    }

    private fun verifyCode() {
        val email = codeEmail ?: return
        val code = binding.codeInput.text?.toString()?.trim().orEmpty()
        if (code.isEmpty()) {
            showError(getString(R.string.login_error))
            return
        }
        hideError()
        binding.primaryButton.isEnabled = false
        session.verifyAuthCode(email, code)
    }

    private fun onAuthEvent(event: CallSession.AuthEvent) {
        when (event) {
            is CallSession.AuthEvent.CodeSent -> showCodeStep(event.email)
            is CallSession.AuthEvent.Verified -> {
                AuthManager.saveSession(this, event.token, event.email, event.email.substringBefore('@'), UserRole.LISTENER)
                if (PinManager.isSet(this) || PinManager.offerDeclined(this)) {
                    openHome()
                } else {
                    PinActivity.start(this, true, HomeActivity::class.java.name)
                    finish()
                }
            }
            is CallSession.AuthEvent.Failed -> {
                showError(event.message)
                // The server's retryAfterSec keeps the button off that long.
                retryJob?.cancel()
                binding.primaryButton.isEnabled = event.retryAfterSec <= 0
                if (event.retryAfterSec > 0) {
                    retryJob = lifecycleScope.launch {
                        delay(event.retryAfterSec * 1000L)
                        binding.primaryButton.isEnabled = true
                    }
                }
            }
            CallSession.AuthEvent.Deleted -> {}
        }
    }

    private fun showEmailStep() {
        codeEmail = null
        resendJob?.cancel()
        hideError()
        binding.emailLayout.visibility = View.VISIBLE
        binding.codeLayout.visibility = View.GONE
        binding.codeSentText.visibility = View.GONE
        binding.resendButton.visibility = View.GONE
        binding.changeEmailButton.visibility = View.GONE
        binding.primaryButton.setText(R.string.login_button)
        binding.primaryButton.isEnabled = true
    }

    private fun showCodeStep(email: String) {
        codeEmail = email
        binding.emailLayout.visibility = View.GONE
        binding.codeSentText.text = getString(R.string.login_code_sent, email)
        binding.codeSentText.visibility = View.VISIBLE
        binding.codeLayout.visibility = View.VISIBLE
        binding.changeEmailButton.visibility = View.VISIBLE
        binding.resendButton.visibility = View.VISIBLE
        binding.primaryButton.setText(R.string.login_verify_button)
        binding.primaryButton.isEnabled = true
        resendJob?.cancel()
        resendJob = lifecycleScope.launch {
            binding.resendButton.isEnabled = false
            for (left in RESEND_AFTER_SEC downTo 1) {
                binding.resendButton.text = getString(R.string.login_resend, left)
                delay(1000L)
            }
            binding.resendButton.setText(R.string.login_resend_now)
            binding.resendButton.isEnabled = true
        }
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun hideError() {
        binding.errorText.visibility = View.GONE
    }

    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    companion object {
        private const val REQ_PIN = 1001
        private const val RESEND_AFTER_SEC = 60
    }
}
