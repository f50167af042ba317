package com.priverel.slushatelonline.core.call

import android.content.Context
import android.net.ConnectivityManager
import com.priverel.slushatelonline.core.data.AvatarManager
import com.priverel.slushatelonline.core.data.CallHistory
import com.priverel.slushatelonline.core.model.Call
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.model.User
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.signal.SignalingClient
import com.priverel.slushatelonline.protocol.SignalingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Сколько ждём исходящего вызова в RINGING.
 */
private const val RINGING_TIMEOUT_MS = 35_000L

/** Таймаут на подключение к серверу при запуске звонка. */
private const val CONNECT_TIMEOUT_MS = 10_000L

/**
 * Owns one SignalingClient and exposes its results as flows. Every launch goes through `scope`,
 * which runs on Dispatchers.Default, so flow collectors must not assume they are on the main
 * thread.
 */
class CallSession(serverUrl: String) {

    internal val signaling = SignalingClient(serverUrl)

    private val _state = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val state: StateFlow<ConnectionState> = _state

    private val _listeners = MutableStateFlow<List<SignalingMessage.ListenerInfo>>(emptyList())
    val listeners: StateFlow<List<SignalingMessage.ListenerInfo>> = _listeners
    private val _myId = MutableStateFlow<String?>(null)
    val myId: StateFlow<String?> = _myId

    /** События входа по E-mail (код отправлен / вход выполнен / ошибка / аккаунт удалён). */
    private val _authEvents = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 8)
    val authEvents: SharedFlow<AuthEvent> = _authEvents

    /** События баланса: заработано/выведено/доступно (₽), вывод средств, покупка минут. */
    private val _balanceEvents = MutableSharedFlow<BalanceEvent>(extraBufferCapacity = 8)
    val balanceEvents: SharedFlow<BalanceEvent> = _balanceEvents

    /** Статистика слушателя от сервера. */
    private val _stats = MutableStateFlow<SignalingMessage.ListenerStats?>(null)
    val stats: StateFlow<SignalingMessage.ListenerStats?> = _stats

    /**
     * userId, чей аватар подгружен, либо [MY_AVATAR_SAVED], если на сервере
     * сохранён наш собственный аватар.
     */
    private val _avatarEvents = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val avatarEvents: SharedFlow<String> = _avatarEvents

    /** Доступное обновление приложения (от сервера по UpdateCheck). */
    // replay=1 — событие об обновлении не теряется, даже если коллектор подписался позже.
    private val _updateEvents = MutableSharedFlow<UpdateEvent>(replay = 1, extraBufferCapacity = 4)
    val updateEvents: SharedFlow<UpdateEvent> = _updateEvents

    /**
     * Контекст приложения — нужен для записи пополнений в CallHistory и для
     * проверки VPN. Пока он не задан, пополнение в историю не пишется, но
     * событие всё равно уходит в grantEvents.
     */
    @Volatile
    private var grantContext: Context? = null

    /**
     * Only the application context is kept, so the session does not hold an Activity.
     */
    fun setGrantContext(context: Context) { grantContext = context.applicationContext }

    /** Событие пополнения минут. */
    private val _grantEvents = MutableSharedFlow<GrantEvent>(extraBufferCapacity = 4)
    val grantEvents: SharedFlow<GrantEvent> = _grantEvents

    internal val _currentCall = MutableStateFlow<Call?>(null)
    val currentCall: StateFlow<Call?> = _currentCall

    /**
     * События звонка. replay = 1: событие не теряется, даже если коллектор
     * подписался уже после того, как оно было эмитировано.
     */
    internal val _callEvents = MutableSharedFlow<CallEvent>(replay = 1, extraBufferCapacity = 8)
    val callEvents: SharedFlow<CallEvent> = _callEvents

    private fun resetCallEventReplay() = _callEvents.resetReplayCache()

    var onSdp: ((SignalingMessage.Sdp) -> Unit)? = null

    var onIce: ((SignalingMessage.IceCandidate) -> Unit)? = null

    /**
     * Maps callId to the peer's display name; cleared when a new outgoing invite starts.
     */
    private val peerNames = HashMap<String, String>()
    private var myName = ""
    private var myRole = UserRole.CLIENT

    private var registered = false

    private var ringingTimeoutJob: Job? = null

    /** E-mail, для которого отправлен код на проверку. */
    private var pendingEmail: String? = null
    // Последний запрос кода (email, purpose) — повторяется с nonce после AuthNeedPow.
    @Volatile private var pendingCodeRequest: Pair<String, String>? = null

    /** Token, выданный сервером после успешного входа (подтверждения по почте). */
    private var authToken: String? = null

    /** Сохранить токен после подтверждения кода. */
    fun setAuthToken(token: String) {
        authToken = token
    }

    /** Есть ли сохранённый токен (значит, E-mail подтверждён). */
    fun hasAuthToken(): Boolean = authToken != null

    /** Удалить аккаунт на сервере. */
    fun deleteAccount() {
        // Without a token nothing is sent and no event is emitted.
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) {
                _authEvents.emit(AuthEvent.Failed(connectFailedMessage()))
                return@launch
            }
            signaling.send(SignalingMessage.DeleteAccount(token))
        }
    }

    /** Запросить у сервера баланс. */
    fun requestBalance() {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.BalanceRequest(token))
        }
    }

    /** Оставить заявку на вывод средств (сумма ₽ и последние 4 цифры карты). */
    fun requestWithdraw(amountRub: Int, cardLast4: String) {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.WithdrawRequest(token, amountRub, cardLast4))
        }
    }

    /** Запросить статистику слушателя. */
    fun requestStats() {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.StatsRequest(token))
        }
    }

    /** Сохранить краткую «Обо мне» (до 300 символов) в свой профиль. */
    fun uploadAbout(about: String) {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.UploadAbout(token, about.take(300)))
        }
    }

    /** Загрузить свой аватар (base64) на сервер. */
    fun uploadAvatar(base64: String) {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.UploadAvatar(token, base64))
        }
    }

    /** Сохранить свой возраст (ограничивается диапазоном 0–99). */
    fun uploadAge(age: Int) {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            // Out-of-range ages are clamped before sending, for example 150 becomes 99 and -5
            // becomes 0.
            signaling.send(SignalingMessage.UploadAge(token, age.coerceIn(0, 99)))
        }
    }

    /** Спросить сервер, есть ли новее версия приложения. */
    fun checkForUpdates(app: String, currentVersionCode: Int) {
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.UpdateCheck(app, currentVersionCode))
        }
    }

    /** Оставить отзыв после звонка. */
    fun submitReview(callId: String, rating: Int, comment: String) {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.ReviewSubmit(callId, token, rating, comment))
        }
    }

    /** Запросить аватар другой стороны звонка по её публичному id. */
    fun requestAvatar(userId: String) {
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.RequestAvatar(userId))
        }
    }

    /** Купить минуты; сервер отвечает PurchaseOk. */
    fun purchaseMinutes(packId: String, minutes: Int, priceRub: Int) {
        val token = authToken ?: return
        scope.launch {
            if (!ensureConnected()) return@launch
            signaling.send(SignalingMessage.PurchaseMinutes(token, packId, minutes, priceRub))
        }
    }

    /** Убедиться, что сокет подключён; подключения ждём не дольше 10 секунд. */
    private suspend fun ensureConnected(): Boolean {
        // The first check avoids a reconnect when already online. Otherwise this waits up to
        // CONNECT_TIMEOUT_MS for `connected` to become true, and a timeout yields false.
        if (signaling.connected.value) return true
        connectWithoutRegister()
        val connected = withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
            signaling.connected.first { it }
        }
        return connected == true
    }

    /**
     * Медиа-соединение упало во время звонка: завершаем звонок локально и
     * сообщаем ConnectionLost.
     */
    fun onMediaDisconnected() {
        val call = _currentCall.value ?: return
        // Calls already finished, declined or missed are left alone, so a late media drop does not
        // emit a second end event.
        if (call.state != CallState.ACTIVE && call.state != CallState.RINGING) return
        finishLocally(CallState.ENDED)
        scope.launch { _callEvents.emit(CallEvent.ConnectionLost) }
    }

    /**
     * Пригласить слушателя. Если за 35 секунд звонок так и не перешёл из
     * RINGING, он завершается как пропущенный.
     */
    fun inviteListener(listener: SignalingMessage.ListenerInfo, me: User) {
        // Only one call at a time; an invite while a call exists is ignored. The id stays
        // "pending" until InviteAccepted supplies the server's callId.
        if (_currentCall.value != null) return
        // Drops the Finished event replayed from the previous call, so a new collector does not
        // see it as the end of this one.
        resetCallEventReplay()
        peerNames.clear()
        _currentCall.value = Call(
            "pending",
            me,
            User(listener.id, listener.name, UserRole.LISTENER, true),
            CallState.RINGING,
        )
        _state.value = ConnectionState.Connecting
        signaling.send(SignalingMessage.Invite(listener.id))
        // Any earlier timer is cancelled so only one missed-call timeout is pending.
        // CallAnswered and finishLocally cancel it too; InviteAccepted leaves the call RINGING, so
        // the timer keeps running through it.
        ringingTimeoutJob?.cancel()
        ringingTimeoutJob = scope.launch {
            delay(RINGING_TIMEOUT_MS)
            val call = _currentCall.value
            if (call != null && call.state == CallState.RINGING) {
                finishLocally(CallState.MISSED)
                // Only a missed outgoing call is cleared from currentCall; other outcomes leave
                // the finished call visible.
                scope.launch { _currentCall.value = null }
            }
        }
    }

    sealed class CallEvent {
        data class Finished(val state: CallState) : CallEvent()
        /** Связь потеряна во время звонка. */
        data object ConnectionLost : CallEvent()
        /** Ошибка, присланная сервером. */
        data class ServerError(val message: String) : CallEvent()
    }

    /** Результаты попытки входа по E-mail. */
    sealed class AuthEvent {
        /** Код отправлен, истечёт через expiresInSec сек. */
        data class CodeSent(val email: String, val expiresInSec: Int) : AuthEvent()
        /** Вход выполнен; isNewAccount — аккаунт только что создан. */
        data class Verified(val token: String, val email: String, val isNewAccount: Boolean) : AuthEvent()
        data object Deleted : AuthEvent()
        /** Ошибка входа; retryAfterSec — через сколько секунд можно повторить. */
        data class Failed(val message: String, val retryAfterSec: Int = 0) : AuthEvent()
    }

    /** События баланса и выплат. */
    sealed class BalanceEvent {
        data class Updated(
            val earnedRub: Int,
            val withdrawnRub: Int,
            val availableRub: Int,
            val payouts: List<SignalingMessage.PayoutEntry>,
        ) : BalanceEvent()
        data class WithdrawDone(val accepted: Boolean, val balanceLeftRub: Int, val message: String) : BalanceEvent()
        data class PurchaseDone(val minutesTotal: Int, val spentRubTotal: Int) : BalanceEvent()
    }

    /**
     * Подключиться и зарегистрироваться под именем и ролью. Без токена
     * регистрация не отправляется.
     */
    fun connectAndRegister(name: String, role: UserRole) {
        connectWithoutRegister()
        registered = false
        // Name and role are stored even without a token, so a reconnect after login can register
        // under them.
        pendingName = name
        pendingRole = role
        val token = authToken ?: return
        scope.launch {
            // Waits for the socket with no timeout; the coroutine stays suspended until a
            // connection succeeds or the scope is cancelled.
            signaling.connected.first { it }
            signaling.send(
                SignalingMessage.Register(name, role.name.lowercase(), token)
            )
            val appKey = when (role) {
                UserRole.LISTENER -> "listener"
                else -> "client"
            }
            // currentVersionCodeHint is 0 until setAppVersion is called.
            signaling.send(SignalingMessage.UpdateCheck(appKey, currentVersionCodeHint))
        }
    }

    private var pendingName: String = ""
    private var pendingRole: UserRole = UserRole.CLIENT

    /** Код версии приложения (versionCode) для UpdateCheck. */
    @Volatile
    private var currentVersionCodeHint: Int = 0

    fun setAppVersion(code: Int) {
        currentVersionCodeHint = code
    }

    fun connectWithoutRegister() {
        registered = false
        // A second socket is never opened while one is connected or a connect job is still
        // running. `registered` is reset even when this returns early.
        if (signaling.connected.value || connectionJob?.isActive == true) return
        _state.value = ConnectionState.Connecting
        connectionJob = scope.launch {
            // The disconnect callback decides which event the UI gets from the state at the moment
            // of loss. An active call is finished as ENDED. A pending outgoing invite is dropped
            // without a Finished event. An incoming invite only reports ConnectionLost.
            signaling.connect { _ ->
                when {
                    _state.value is ConnectionState.InCall -> {
                        finishLocally(CallState.ENDED)
                        scope.launch { _callEvents.emit(CallEvent.ConnectionLost) }
                    }
                    // Connecting plus a non-null call means our own invite is still waiting.
                    // Clearing the call here stops the 35 s missed-call timer from finding a
                    // RINGING call later.
                    _state.value is ConnectionState.Connecting
                        && _currentCall.value != null -> {
                        val call = _currentCall.value
                        _currentCall.value = null
                        if (call != null) {
                            scope.launch { _callEvents.emit(CallEvent.ConnectionLost) }
                        }
                    }
                    _state.value is ConnectionState.Incoming -> {
                        scope.launch { _callEvents.emit(CallEvent.ConnectionLost) }
                    }
                }
                if (_state.value !is ConnectionState.Disconnected) {
                    _state.value = ConnectionState.Disconnected
                }
            }
        }
    }

    /** Шаг 1: запросить код подтверждения на e-mail. */
    fun requestAuthCode(email: String, purpose: String) {
        connectWithoutRegister()
        scope.launch {
            if (!ensureConnected()) {
                _authEvents.emit(AuthEvent.Failed(connectFailedMessage()))
                return@launch
            }
            // Stored before sending so an AuthNeedPow reply can repeat exactly this email and
            // purpose.
            pendingCodeRequest = email to purpose
            signaling.send(SignalingMessage.AuthRequestCode(email, purpose))
            _state.value = ConnectionState.AwaitingCode
        }
    }

    /** Шаг 2: отправить введённый код → сервер проверяет и присылает AuthOk/AuthError. */
    fun verifyAuthCode(email: String, code: String) {
        scope.launch {
            if (!ensureConnected()) {
                _authEvents.emit(AuthEvent.Failed(connectFailedMessage()))
                return@launch
            }
            pendingEmail = email
            signaling.send(SignalingMessage.AuthVerify(email, code, "login"))
        }
    }

    /** Есть ли среди сетей устройства сеть с транспортом VPN. */
    private fun isVpnActive(): Boolean {
        // Without a context VPN is reported as absent, so the generic connection message is used.
        val context = grantContext ?: return false
        val cm = context.getSystemService(ConnectivityManager::class.java)
            ?: return false
        for (network in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(network) ?: continue
            if (caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)) return true
        }
        return false
    }

    private fun connectFailedMessage(): String {
        if (isVpnActive()) {
            return "Обнаружен VPN — отключите его, чтобы подключиться"
        }
        return "Не удалось подключиться к серверу. Проверьте интернет."
    }

    /**
     * Any earlier collector is cancelled first, so each message is handled once.
     */
    private fun ensureMessageCollector() {
        messageCollectorJob?.cancel()
        messageCollectorJob = scope.launch {
            signaling.messages.collect { message -> handleMessage(message) }
        }
    }

    private var messageCollectorJob: Job? = null
    @Volatile
    private var connectionJob: Job? = null

    fun signalingMessages(): SharedFlow<SignalingMessage> = signaling.messages

    fun sendSdp(sdp: SignalingMessage.Sdp) {
        signaling.send(sdp)
    }

    fun sendIce(candidate: SignalingMessage.IceCandidate) {
        signaling.send(candidate)
    }

    fun callListener(listenerId: String) {
        _state.value = ConnectionState.Connecting
        signaling.send(SignalingMessage.Invite(listenerId))
    }

    fun answerCall(callId: String, accepted: Boolean) {
        signaling.send(SignalingMessage.Answer(callId, accepted))
        if (accepted) {
            update { it?.copy(state = CallState.ACTIVE) }
            _state.value = ConnectionState.InCall(callId)
        } else {
            // A local decline sends Answer first, then marks DECLINED and clears the call, so no
            // finished call remains visible.
            update { it?.copy(state = CallState.DECLINED) }
            _state.value = ConnectionState.Online
            _currentCall.value = null
        }
    }

    fun shutdown() {
        signaling.shutdown()
        scope.cancel()
        // A cancelled scope cannot launch again, so a fresh one is built. The message collector is
        // restarted in it so the session stays usable after shutdown.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        ensureMessageCollector()
        connectionJob = null
        registered = false
        myName = ""
        // Сбрасываем токен, pendingEmail и текущий звонок.
        authToken = null
        pendingEmail = null
        _currentCall.value = null
        _myId.value = null
        _state.value = ConnectionState.Disconnected
    }

    /** Завершить звонок: сообщить серверу и закрыть его локально. */
    fun hangUp(callId: String? = null) {
        // An explicit id wins over the current call's id; with neither, nothing is sent.
        val id = callId ?: _currentCall.value?.id ?: return
        signaling.send(SignalingMessage.HangUp(id))
        finishLocally(CallState.ENDED)
    }

    /**
     * The call is kept in currentCall with its final state rather than cleared, so observers can
     * still read it. The state returns to Online even when there was no call. Finished is emitted
     * only if a call existed.
     */
    private fun finishLocally(state: CallState) {
        ringingTimeoutJob?.cancel()
        val call = _currentCall.value?.copy(state = state)
        if (call != null) {
            _currentCall.value = call
        }
        _state.value = ConnectionState.Online
        scope.launch {
            if (call != null) {
                _callEvents.emit(CallEvent.Finished(call.state))
            }
        }
    }

    /**
     * This must stay above the init block. Property initializers run in declaration order, and
     * init calls ensureMessageCollector(), which launches in `scope`.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        ensureMessageCollector()
        // После (пере)подключения сокета повторяем регистрацию, если есть токен.
        signaling.onConnected = {
            if (registered || authToken != null) {
                val name = if (myName.isNotBlank()) myName else pendingName
                val role = if (registered) myRole else pendingRole
                val token = authToken
                if (token != null) {
                    scope.launch {
                        signaling.send(SignalingMessage.Register(name, role.name.lowercase(), token))
                    }
                }
            }
        }
    }

    private fun update(transform: (Call?) -> Call?) {
        _currentCall.value = transform(_currentCall.value)
    }

    /** Обработка входящих signaling-сообщений. */
    internal fun handleMessage(message: SignalingMessage) {
        when (message) {
            is SignalingMessage.Registered -> {
                // Registered promotes the pending name and role. It does not move the state to
                // Online during a ringing or active call.
                _myId.value = message.userId
                myName = pendingName
                myRole = pendingRole
                if (_state.value !is ConnectionState.InCall &&
                    _state.value !is ConnectionState.Incoming
                ) {
                    _state.value = ConnectionState.Online
                }
            }

            // --- Вход по E-mail ---
            is SignalingMessage.AuthCodeSent -> scope.launch {
                _authEvents.emit(AuthEvent.CodeSent(message.email, message.expiresInSec))
            }
            is SignalingMessage.AuthOk -> {
                authToken = message.token
                scope.launch {
                    _authEvents.emit(
                        AuthEvent.Verified(message.token, message.email, message.isNewAccount)
                    )
                }
            }
            is SignalingMessage.AuthError -> scope.launch {
                _authEvents.emit(AuthEvent.Failed(message.message, message.retryAfterSec))
            }
            is SignalingMessage.AuthNeedPow -> {
                // The server demands proof of work. The last code request is repeated with the
                // server's salt and the computed nonce. Without a stored request the challenge is
                // ignored.
                val pending = pendingCodeRequest
                if (pending != null) {
                    scope.launch {
                        // Подбор nonce выполняем на Default, затем повторяем запрос кода.
                        val nonce = withContext(Dispatchers.Default) { solveNonce(message) }
                        signaling.send(
                            SignalingMessage.AuthRequestCode(
                                pending.first,
                                pending.second,
                                message.salt,
                                nonce,
                            )
                        )
                    }
                }
            }
            is SignalingMessage.AccountDeleted -> scope.launch {
                _authEvents.emit(AuthEvent.Deleted)
            }

            // --- Баланс и выплаты ---
            is SignalingMessage.BalanceInfo -> scope.launch {
                _balanceEvents.emit(
                    BalanceEvent.Updated(message.earnedRub, message.withdrawnRub, message.availableRub, message.payouts)
                )
            }
            is SignalingMessage.WithdrawResult -> scope.launch {
                _balanceEvents.emit(
                    BalanceEvent.WithdrawDone(message.accepted, message.balanceLeftRub, message.message)
                )
            }
            is SignalingMessage.PurchaseOk -> scope.launch {
                _balanceEvents.emit(BalanceEvent.PurchaseDone(message.minutesTotal, message.spentRubTotal))
            }

            // --- Статистика слушателя ---
            is SignalingMessage.ListenerStats -> _stats.value = message

            // --- Аватар ---
            is SignalingMessage.AvatarData -> {
                AvatarManager.cachePeerAvatar(message.userId, message.avatarBase64)
                scope.launch { _avatarEvents.emit(message.userId) }
            }
            is SignalingMessage.AvatarSaved -> scope.launch {
                _avatarEvents.emit(MY_AVATAR_SAVED)
            }

            // --- Обновления ---
            is SignalingMessage.UpdateInfo -> scope.launch { _updateEvents.emit(UpdateEvent.Available(message)) }

            // --- Пополнение минут ---
            is SignalingMessage.GrantCredited -> {
                // Seconds go into CallHistory only when a context was set. The ack and the
                // Credited event are sent either way.
                grantContext?.let { CallHistory.addSeconds(it, message.seconds) }
                // Подтверждаем серверу получение начисления.
                signaling.send(SignalingMessage.GrantsAck(message.grantId))
                scope.launch { _grantEvents.emit(GrantEvent.Credited(message.seconds, message.reason)) }
            }

            is SignalingMessage.ListenerList -> _listeners.value = message.listeners

            is SignalingMessage.IncomingCall -> {
                // The caller is always stored as CLIENT. Our own id is "" if no Registered reply
                // has arrived yet.
                peerNames[message.callId] = message.fromName
                resetCallEventReplay()
                _currentCall.value = Call(
                    message.callId,
                    User(message.fromId, message.fromName, UserRole.CLIENT, true),
                    User(
                        _myId.value ?: "",
                        myName,
                        myRole,
                        true,
                    ),
                    CallState.RINGING,
                    message.sentAt,
                )
                _state.value = ConnectionState.Incoming(message)
            }

            is SignalingMessage.InviteAccepted -> {
                peerNames[message.callId] = message.listener.name
                // Replaces the "pending" id with the server's callId. The call stays RINGING until
                // CallAnswered, while the connection state already moves to InCall.
                update { it?.copy(id = message.callId, state = CallState.RINGING) }
                _state.value = ConnectionState.InCall(message.callId)
            }

            is SignalingMessage.CallAnswered -> {
                ringingTimeoutJob?.cancel()
                if (message.accepted) {
                    update { it?.copy(state = CallState.ACTIVE) }
                    _state.value = ConnectionState.InCall(message.callId)
                } else {
                    // A declined outgoing call remains in currentCall with DECLINED; only the
                    // connection state returns to Online.
                    update { it?.copy(state = CallState.DECLINED) }
                    _state.value = ConnectionState.Online
                }
            }

            is SignalingMessage.HangUp -> {
                finishLocally(CallState.ENDED)
            }

            is SignalingMessage.Error -> scope.launch { _callEvents.emit(CallEvent.ServerError(message.message)) }

            is SignalingMessage.Sdp ->
                onSdp?.invoke(message)

            is SignalingMessage.IceCandidate ->
                onIce?.invoke(message)

            else -> {}
        }
    }

    sealed class GrantEvent {
        data class Credited(val seconds: Long, val reason: String) : GrantEvent()
    }

    sealed class UpdateEvent {
        data class Available(val info: SignalingMessage.UpdateInfo) : UpdateEvent()
    }

    companion object {
        /** userId в avatarEvents, означающий, что сохранён наш собственный аватар. */
        const val MY_AVATAR_SAVED = "__me__"
    }
}
