/*
 * Runs the home screen for a signed-in listener: going online or offline, incoming calls, balance
 * and withdrawals, stats and reviews, profile and avatar editing, and app updates. onCreate wires
 * the buttons and bottom navigation, restores the online state from the shared call session or the
 * running OnlineService, and launches lifecycleScope coroutines that collect the session's state,
 * stats, update, balance and current-call flows and redraw views. Going online passes a permission
 * check, then toggleStatus connects the coordinator and starts OnlineService; going offline stops
 * both. Profile, avatar and withdrawal input is stored through the manager objects and sent to the
 * server through the call session.
 */
package com.priverel.listener

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.priverel.listener.databinding.ActivityHomeBinding
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.call.ConnectionState
import com.priverel.slushatelonline.core.data.AvatarManager
import com.priverel.slushatelonline.core.data.CallHistory
import com.priverel.slushatelonline.core.data.ProfileManager
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.ui.SystemBars
import com.priverel.slushatelonline.core.update.UpdateNotifier
import com.priverel.slushatelonline.core.update.Updater
import com.priverel.slushatelonline.protocol.SignalingMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    /**
     * Assigned only after the signed-in check in onCreate, which returns early when there is no
     * user, so no other method may touch binding before that point.
     */
    private lateinit var binding: ActivityHomeBinding
    /**
     * Local view of whether the listener chose to be online; it drives renderStatus and decides
     * which way toggleStatus goes, and onCreate seeds it from the socket state or the running
     * service.
     */
    private var isOnline = false
    /**
     * Set when the toggle had to ask for permissions, so that onRequestPermissionsResult knows to
     * finish going online; it is cleared after every REQ_PERMISSIONS result.
     */
    private var pendingGoOnline = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a current user the screen closes at once, before any view is inflated or any
        // flow is collected.
        if (AuthManager.currentUser == null) {
            finish()
            return
        }
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SystemBars.apply(this, binding.root)

        CallHistory.ensureStartBonus(this)

        binding.toggleStatusButton.setOnClickListener { onToggleClicked() }
        binding.deleteAccountButton.setOnClickListener { confirmDeleteAccount() }
        binding.logoutButton.setOnClickListener { confirmLogout() }
        binding.saveProfileButton.setOnClickListener { saveProfile() }
        binding.withdrawButton.setOnClickListener { showWithdrawDialog() }

        // Фото профиля: тап по аватарке
        binding.statusDot.setOnClickListener { pickAvatar() }
        // Shows the locally stored avatar right away; a null or undecodable value falls back to
        // the logo.
        renderMyAvatar(AvatarManager.myAvatar(this))

        renderStatus()
        renderProfile()
        renderVersion()
        setupBottomNav()

        // Every flow and request on this screen goes through this coordinator's callSession.
        val coordinator = AppCallCoordinator.get(this)
        val socketOnline = coordinator.callSession.state.value is ConnectionState.Online ||
            coordinator.callSession.state.value is ConnectionState.InCall
        // A running OnlineService also counts as online, so reopening the screen while the service
        // runs shows the online state even when the socket is not connected.
        val serviceRunning = isOnlineServiceRunning(this)
        isOnline = socketOnline || serviceRunning
        // The service is up but the socket is not, so the screen reconnects with the stored
        // credentials. restore runs first and the token is read again afterwards, falling back to
        // the one captured before restore.
        if (serviceRunning && !socketOnline) {
            val u = AuthManager.currentUser
            val token = AuthManager.token
            if (u != null && token != null) {
                AuthManager.restore(this)
                coordinator.callSession.setAppVersion(Updater.currentVersionCode(this))
                coordinator.reconnect(u.name, UserRole.LISTENER, AuthManager.token ?: token)
            }
        }
        observeIncomingCalls(coordinator)

        observeBalance(coordinator.callSession)
        // Each time the session reaches Online, balance and stats are requested again; the replies
        // come back through the balance and stats flows collected below.
        lifecycleScope.launch {
            coordinator.callSession.state.collect { s ->
                if (s is ConnectionState.Online) {
                    coordinator.callSession.requestBalance()
                    coordinator.callSession.requestStats()
                }
            }
        }
        lifecycleScope.launch {
            // stats stays null until the first server reply, and null values are skipped.
            coordinator.callSession.stats.collect { s -> if (s != null) renderStats(s) }
        }

        lifecycleScope.launch {
            coordinator.callSession.updateEvents.collect { ev ->
                if (ev is CallSession.UpdateEvent.Available) {
                    // Stored for renderProfile, which draws the card again on each profile render.
                    pendingUpdate = ev.info
                    renderUpdateCard()
                    UpdateNotifier.maybeNotify(this@HomeActivity, ev.info)
                }
            }
        }
        // Asks the server about updates for the "listener" app with the installed version code; an
        // available update arrives through the updateEvents collector above.
        coordinator.callSession.checkForUpdates("listener", Updater.currentVersionCode(this))
    }

    /**
     * Last update the server reported; null keeps the update card hidden.
     */
    private var pendingUpdate: SignalingMessage.UpdateInfo? = null

    private fun setupBottomNav() {
        // Returning true marks the tapped item as selected. The wallet and stats tabs send fresh
        // requests every time they are opened.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> showPage(binding.homePage)
                R.id.nav_wallet -> { showPage(binding.walletPage); refreshWallet() }
                R.id.nav_stats -> { showPage(binding.statsPage); refreshStats() }
                R.id.nav_profile -> showPage(binding.profilePage)
            }
            true
        }
        showPage(binding.homePage)
    }

    /**
     * Shows exactly one of the four pages, matched by reference, and hides the other three.
     */
    private fun showPage(page: android.view.View) {
        listOf(binding.homePage, binding.walletPage, binding.statsPage, binding.profilePage)
            .forEach { it.visibility = if (it === page) android.view.View.VISIBLE else android.view.View.GONE }
    }

    /**
     * Opens the system chooser for any openable image; the pick comes back in onActivityResult
     * under REQ_AVATAR, and if no app can handle the request a toast is shown instead.
     */
    private fun pickAvatar() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        try {
            startActivityForResult(Intent.createChooser(intent, "Фото профиля"), REQ_AVATAR)
        } catch (_: Exception) {
            Toast.makeText(this, R.string.avatar_picker_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful avatar pick is handled; other request codes and cancellations go no
        // further than super.
        if (requestCode == REQ_AVATAR && resultCode == RESULT_OK) {
            // A result without a URI ends silently.
            val uri = data?.data ?: return
            try {
                val bmp = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                // A null result from saveFromBitmap stops here with no toast; otherwise the same
                // Base64 string is drawn locally and then uploaded.
                val base64 = AvatarManager.saveFromBitmap(this, bmp) ?: return
                renderMyAvatar(base64)
                // Выкладываем фото на сервер.
                AppCallCoordinator.get(this).callSession.uploadAvatar(base64)
                Toast.makeText(this, R.string.avatar_saved, Toast.LENGTH_SHORT).show()
            } catch (_: Exception) {
                Toast.makeText(this, R.string.avatar_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A decoded bitmap fills the badge with center crop and no background; a null or undecodable
     * string restores the logo on its badge background.
     */
    private fun renderMyAvatar(base64: String?) {
        val bmp = AvatarManager.decode(base64)
        if (bmp != null) {
            binding.statusDot.setImageBitmap(bmp)
            binding.statusDot.scaleType = ImageView.ScaleType.CENTER_CROP
            binding.statusDot.background = null
        } else {
            binding.statusDot.setImageResource(R.drawable.logo_splash)
            binding.statusDot.setBackgroundResource(R.drawable.logo_badge_bg)
        }
    }

    /**
     * Permissions are checked only when going online; going offline goes straight to toggleStatus.
     * The microphone is always needed, and on Android 13 and later notifications need a runtime
     * grant too. If anything is missing, the request is sent and toggleStatus waits for the
     * result.
     */
    private fun onToggleClicked() {
        if (!isOnline) {
            val perms = mutableListOf<String>()
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) perms.add(Manifest.permission.RECORD_AUDIO)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) perms.add(Manifest.permission.POST_NOTIFICATIONS)
            if (perms.isNotEmpty()) {
                pendingGoOnline = true
                @Suppress("DEPRECATION")
                requestPermissions(perms.toTypedArray(), REQ_PERMISSIONS)
                return
            }
        }
        toggleStatus()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the microphone decides the outcome, read from the live permission state rather than
        // grantResults. Example: microphone granted and notifications denied still goes online;
        // microphone denied shows the toast.
        if (requestCode == REQ_PERMISSIONS) {
            val micGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
            if (pendingGoOnline && micGranted) toggleStatus()
            else if (pendingGoOnline) Toast.makeText(this, R.string.mic_permission_needed, Toast.LENGTH_LONG).show()
            pendingGoOnline = false
        }
    }

    /**
     * Going offline stops the service and then disconnects. Going online saves the name, sets the
     * app version before connecting as a listener, uploads about and age, and starts the service;
     * renderStatus then redraws either way.
     */
    private fun toggleStatus() {
        val coordinator = AppCallCoordinator.get(this)
        if (isOnline) {
            isOnline = false
            OnlineService.stop(this)
            coordinator.disconnect()
        } else {
            isOnline = true
            val u = AuthManager.currentUser ?: return
            // A blank name field saves the account name instead, so "  " stores u.name. connect
            // always uses u.name, not the typed name.
            ProfileManager.saveName(this, binding.nameInput.text?.toString().orEmpty().ifBlank { u.name })
            coordinator.callSession.setAppVersion(Updater.currentVersionCode(this))
            coordinator.connect(u.name, UserRole.LISTENER)
            coordinator.callSession.uploadAbout(ProfileManager.about(this))
            coordinator.callSession.uploadAge(ProfileManager.age(this))
            OnlineService.start(this)
        }
        renderStatus()
    }

    private fun renderStatus() {
        binding.statusText.setText(if (isOnline) R.string.status_online else R.string.status_offline)
        binding.toggleStatusButton.setText(if (isOnline) R.string.toggle_go_offline else R.string.toggle_go_online)
    }

    /** Запросить свежий баланс с сервера (вызывается при открытии вкладки «Кошелёк»). */
    private fun refreshWallet() {
        AppCallCoordinator.get(this).callSession.requestBalance()
    }

    /**
     * Updated redraws the wallet; WithdrawDone shows the server's message and reloads the balance
     * only when accepted; PurchaseDone is ignored on this screen.
     */
    private fun observeBalance(session: CallSession) {
        lifecycleScope.launch {
            session.balanceEvents.collect { ev ->
                when (ev) {
                    is CallSession.BalanceEvent.Updated -> renderBalance(ev)
                    is CallSession.BalanceEvent.WithdrawDone -> {
                        Toast.makeText(this@HomeActivity, ev.message, Toast.LENGTH_LONG).show()
                        if (ev.accepted) refreshWallet()
                    }
                    is CallSession.BalanceEvent.PurchaseDone -> {}
                }
            }
        }
    }

    private fun renderBalance(b: CallSession.BalanceEvent.Updated) {
        // The chip and the available field show the same value.
        binding.balanceChip.text = getString(R.string.balance_rub, b.availableRub)
        binding.balanceAvailable.text = getString(R.string.balance_rub, b.availableRub)
        binding.balanceEarned.text = getString(R.string.balance_rub, b.earnedRub)
        binding.balanceWithdrawn.text = getString(R.string.balance_rub, b.withdrawnRub)

        // The payout list is rebuilt from scratch on every update, and the empty label shows only
        // when there are no payouts.
        binding.payoutsContainer.removeAllViews()
        binding.payoutsEmpty.visibility =
            if (b.payouts.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        b.payouts.forEach { p ->
            val row = TextView(this).apply {
                // Only the status "paid" gets the paid label; any other value, including an
                // unknown one, shows as pending.
                val status = if (p.status == "paid") getString(R.string.payout_status_paid)
                             else getString(R.string.payout_status_pending)
                text = getString(R.string.payout_row, p.amountRub, p.cardLast4, status)
                setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.text_main))
                textSize = 14f
                // setPadding takes pixels, so these rows get 12 px above and below.
                setPadding(0, 12, 0, 12)
            }
            binding.payoutsContainer.addView(row)
        }
    }

    private fun showWithdrawDialog() {
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_withdraw, null)
        val amount = v.findViewById<TextInputEditText>(R.id.withdrawAmount)
        val card = v.findViewById<TextInputEditText>(R.id.withdrawCard)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.withdraw_title)
            .setView(v)
            .setPositiveButton(R.string.withdraw_submit) { _, _ ->
                val rub = amount.text?.toString()?.trim()?.toIntOrNull() ?: 0
                val cardStr = card.text?.toString()?.trim().orEmpty()
                AppCallCoordinator.get(this).callSession.requestWithdraw(rub, cardStr)
            }
            .setNegativeButton(R.string.delete_account_no, null)
            .show()
    }

    /** Запросить свежую статистику с сервера. */
    private fun refreshStats() {
        // The server reply comes back through the stats flow collected in onCreate, which calls
        // renderStats again.
        AppCallCoordinator.get(this).callSession.requestStats()
        // если уже закеширована — отрисовать мгновенно
        AppCallCoordinator.get(this).callSession.stats.value?.let { renderStats(it) }
    }

    /**
     * Day.month hour:minute, used only for the recent-call rows in renderStats.
     */
    private val timeFmt = SimpleDateFormat("dd.MM HH:mm", Locale("ru"))

    private fun renderStats(s: SignalingMessage.ListenerStats) {
        binding.statsCalls.text = s.totalCalls.toString()
        binding.statsMinutes.text = s.totalMinutes.toString()
        // A rating of 0 or below shows a dash. Otherwise it is formatted with one decimal and a
        // dot separator, so 4.66 shows "4.7".
        binding.statsRating.text = if (s.ratingAvg > 0.0)
            String.format(Locale.US, "%.1f", s.ratingAvg) else "—"

        binding.statsEmpty.visibility =
            if (s.recentCalls.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        binding.recentCallsContainer.removeAllViews()
        // At most 15 calls are shown. Minutes are whole minutes plus one: 59 s gives 1, 60 s gives
        // 2, 125 s gives 3. startedAt is read as epoch milliseconds.
        s.recentCalls.take(15).forEach { c ->
            val row = TextView(this).apply {
                text = getString(R.string.stats_call_row,
                    timeFmt.format(Date(c.startedAt)), (c.durationSec / 60) + 1, c.earnedRub)
                setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.text_main))
                textSize = 14f
                setPadding(0, 12, 0, 12)
            }
            binding.recentCallsContainer.addView(row)
        }

        binding.reviewsEmpty.visibility =
            if (s.reviews.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        binding.reviewsContainer.removeAllViews()
        // At most 10 reviews are shown.
        s.reviews.take(10).forEach { r ->
            val row = TextView(this).apply {
                // The star count is clamped to 0..5, so a rating of 7 draws five stars and -1
                // draws none, while the row text still shows the raw rating.
                val stars = "★".repeat(r.rating.coerceIn(0, 5))
                text = getString(R.string.stats_review_row, r.clientName, r.rating) +
                    (if (r.comment.isNotBlank()) "\n${r.comment}" else "") + "\n" + stars
                setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.text_main))
                textSize = 14f
                setPadding(0, 12, 0, 12)
            }
            binding.reviewsContainer.addView(row)
        }
    }

    /**
     * Refills every profile field from stored values and overwrites anything typed but not saved;
     * an age of 0 or less leaves the field empty.
     */
    private fun renderProfile() {
        val u = AuthManager.currentUser
        binding.greetingText.text = getString(R.string.greeting, u?.name ?: "")
        binding.emailText.text = AuthManager.email.orEmpty()
        binding.nameInput.setText(ProfileManager.displayName(this))
        binding.aboutInput.setText(ProfileManager.about(this))
        val a = ProfileManager.age(this)
        binding.ageInput.setText(if (a > 0) a.toString() else "")

        // Обновление (если уже нашли, но ещё не показали)
        renderUpdateCard()
    }

    /**
     * Rebuilt on every call, which also replaces the click listener. A click disables the button
     * and starts the download at 0 %. The progress and completion callbacks touch views only
     * through runOnUiThread, and the button is enabled again whether or not the download worked,
     * with a toast only on failure.
     */
    private fun renderUpdateCard() {
        val u = pendingUpdate
        if (u == null) {
            binding.updateCard.visibility = android.view.View.GONE; return
        }
        binding.updateCard.visibility = android.view.View.VISIBLE
        binding.updateTitle.text = getString(R.string.update_available, u.versionName)
        if (u.notes.isNotBlank()) {
            binding.updateNotes.text = u.notes
            binding.updateNotes.visibility = android.view.View.VISIBLE
        } else binding.updateNotes.visibility = android.view.View.GONE
        binding.updateButton.text = getString(R.string.update_button)
        binding.updateButton.setOnClickListener {
            binding.updateButton.isEnabled = false
            binding.updateButton.text = getString(R.string.update_downloading, 0)
            Updater.downloadAndInstall(this, u,
                { pct -> runOnUiThread { binding.updateButton.text = getString(R.string.update_downloading, pct) } },
                { ok ->
                    runOnUiThread {
                        binding.updateButton.isEnabled = true
                        binding.updateButton.text = getString(R.string.update_button)
                        if (!ok) Toast.makeText(this, R.string.update_failed, Toast.LENGTH_LONG).show()
                    }
                })
        }
    }

    private fun renderVersion() {
        val pm = packageManager
        // Shows "?" when versionName is null or the lookup throws.
        val vn = try { pm.getPackageInfo(packageName, 0).versionName ?: "?" } catch (_: Exception) { "?" }
        binding.versionText.text = getString(R.string.app_version, vn)
    }

    /**
     * The name is stored locally only, while about and age are stored and also uploaded.
     */
    private fun saveProfile() {
        ProfileManager.saveName(this, binding.nameInput.text?.toString().orEmpty())
        val about = binding.aboutInput.text?.toString().orEmpty()
        ProfileManager.saveAbout(this, about)
        // Non-numeric input becomes 0 and the result is clamped to 0..99, so "150" saves 99 and
        // "-5" saves 0; renderProfile then shows the stored value.
        val age = (binding.ageInput.text?.toString()?.toIntOrNull() ?: 0).coerceIn(0, 99)
        ProfileManager.saveAge(this, age)
        // Отправляем профиль на сервер.
        AppCallCoordinator.get(this).callSession.uploadAbout(about)
        AppCallCoordinator.get(this).callSession.uploadAge(age)
        renderProfile()
        Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show()
    }

    private fun updateMinutesChip() {
        // Writes minutes left into the same chip that renderBalance fills with the balance.
        binding.balanceChip.text = getString(R.string.minutes_chip, CallHistory.minutesLeft(this))
    }

    /**
     * After confirmation: stop the service, disconnect, clear the local login, open MainActivity
     * and close this screen.
     */
    private fun confirmLogout() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.logout_confirm_title)
            .setMessage(R.string.logout_confirm_text)
            .setPositiveButton(R.string.logout_yes) { _, _ ->
                OnlineService.stop(this)
                AppCallCoordinator.get(this).disconnect()
                AuthManager.logout(this)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            .setNegativeButton(R.string.delete_account_no, null)
            .show()
    }

    /**
     * After confirmation the service is stopped, the delete request is sent, the local login is
     * cleared and MainActivity opens.
     */
    private fun confirmDeleteAccount() {
        val coordinator = AppCallCoordinator.get(this)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.delete_account_confirm_title)
            .setMessage(R.string.delete_account_confirm_text)
            .setPositiveButton(R.string.delete_account_yes) { _, _ ->
                OnlineService.stop(this)
                // The delete request goes out before the local logout. This path does not call
                // disconnect(). A session cleared by going offline gets the saved token first.
                if (!coordinator.callSession.hasAuthToken()) AuthManager.token?.let { coordinator.callSession.setAuthToken(it) }
                coordinator.callSession.deleteAccount()
                AuthManager.logout(this)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            .setNegativeButton(R.string.delete_account_no, null)
            .show()
    }

    private fun observeIncomingCalls(coordinator: AppCallCoordinator) {
        lifecycleScope.launch {
            coordinator.callSession.currentCall.collect { call ->
                if (call != null && call.state == CallState.RINGING && call.caller.role == UserRole.CLIENT) {
                    OnlineService.showIncomingCall(this@HomeActivity, call.caller.name)
                    // Авто-переход только если юзер на этом экране.
                    if (!isCallScreenOpen && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        // The flag is set before starting the activity, so repeated RINGING
                        // emissions for the same call do not open a second screen.
                        isCallScreenOpen = true
                        startActivity(Intent(this@HomeActivity, IncomingCallActivity::class.java))
                    }
                } else if (call == null) {
                    // The flag is cleared and the notification cancelled only when no call
                    // remains.
                    isCallScreenOpen = false
                    OnlineService.cancelIncomingCall(this@HomeActivity)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun isOnlineServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == OnlineService::class.java.name }
    }

    companion object {
        /**
         * Request codes that tell the permission result apart from the avatar pick, so they must
         * stay different.
         */
        private const val REQ_PERMISSIONS = 2001
        private const val REQ_AVATAR = 2002

        /** Признак "IncomingCallActivity уже открыта". */
        @Volatile
        var isCallScreenOpen = false
    }
}
