/*
 * Keeps a reconnecting WebSocket signalling session and exposes it through coroutine flows.
 * connect() starts one background loop that opens a socket, publishes the connected state, writes
 * queued outgoing messages, emits decoded text frames to messages, and waits before retrying after
 * each drop. send() only enqueues onto the current session's channel, so it succeeds only while a
 * session is open. disconnect() sets a stop flag and tears down the channel, loop and client, and
 * shutdown() also replaces the scope. connect() runs under connectMutex, which disconnect() takes
 * only if it is free.
 */
package com.priverel.slushatelonline.core.signal

import com.priverel.slushatelonline.protocol.SignalingJson
import com.priverel.slushatelonline.protocol.SignalingMessage
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Клиент сигнального WebSocket-канала.
 *
 * Держит постоянное соединение, шлёт [SignalingMessage]'и через исходящий канал ([send]),
 * получает их через [messages]. Автоматически переподключается с экспоненциальной
 * задержкой (2 → 30 с, плюс случайная добавка до 1 с).
 */
class SignalingClient(private val url: String) {
    /** Пересоздаётся в [shutdown], чтобы после него клиент можно было снова подключить. */
    private var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Set by disconnect() and cleared by connect(). The loop checks it at the top of each pass and
     * after each session, so a requested stop ends the loop without a callback or a delay.
     */
    @Volatile private var disconnectRequested = false

    /**
     * Called on the loop's IO thread each time a socket opens, after connected becomes true and
     * the send channel exists.
     */
    var onConnected: (() -> Unit)? = null
    /**
     * Replaced by whatever connect() receives, including its empty default. It is called with the
     * failure, or with null after a clean close, before each retry delay.
     */
    var onDisconnected: ((Throwable?) -> Unit)? = null

    /**
     * Holds the client of the current attempt. use closes it after each pass, and disconnect()
     * closes it early to end an open session.
     */
    private var client: HttpClient? = null
    private var outgoing: Channel<SignalingMessage>? = null
    private var readJob: Job? = null

    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected

    /**
     * Once collectors fall 64 messages behind, emit in the read loop suspends, which also stops
     * further frames from being read.
     */
    private val _messages = MutableSharedFlow<SignalingMessage>(extraBufferCapacity = 64)
    val messages: SharedFlow<SignalingMessage> = _messages

    private val connectMutex = Mutex()

    @Suppress("TooGenericExceptionCaught")
    suspend fun connect(onDisconnected: ((Throwable?) -> Unit)? = {}) {
        connectMutex.withLock {
            // A second call while connected, or while the loop is alive (even between retries),
            // does nothing, so at most one loop runs per client.
            if (_connected.value || readJob?.isActive == true) return
            disconnectRequested = false
            this.onDisconnected = onDisconnected

            readJob = scope.launch {
                var attempt = 0
                while (isActive && !disconnectRequested) {
                    var failure: Throwable? = null
                    try {
                        // A fresh client is made for each attempt. Any failure to open, read or
                        // close lands in the catch below and becomes the callback's argument.
                        HttpClient { install(WebSockets) }.use { httpClient ->
                            client = httpClient
                            httpClient.webSocket(url) {
                                // The outgoing channel exists before anyone is told that the
                                // socket is up, so a send right after that is not dropped.
                                val out = Channel<SignalingMessage>(Channel.BUFFERED).also { this@SignalingClient.outgoing = it }
                                _connected.value = true
                                // Reset only after a successful open, so the wait after this
                                // session drops starts again from the shortest step.
                                attempt = 0
                                onConnected?.invoke()

                                // Writer coroutine: it turns each queued message into a text frame
                                // until the channel closes or the job is cancelled. send() only
                                // enqueues, and this coroutine does the I/O.
                                val producerJob = launch {
                                    for (msg in out) {
                                        send(Frame.Text(SignalingJson.json.encodeToString(SignalingMessage.serializer(), msg)))
                                    }
                                }
                                val pingJob = launch {
                                    while (isActive) {
                                        delay(PING_INTERVAL_MS)
                                        // A failed ping is ignored. A dead socket shows up instead
                                        // when the incoming loop ends or throws.
                                        runCatching { send(Frame.Ping(ByteArray(0))) }
                                    }
                                }
                                try {
                                    for (frame in incoming) {
                                        if (frame is Frame.Text) {
                                            // A frame that fails to decode is skipped without
                                            // ending the session, and non-text frames are ignored.
                                            val msg = try {
                                                SignalingJson.decode(frame.readText())
                                            } catch (e: Exception) {
                                                continue
                                            }
                                            _messages.emit(msg)
                                        }
                                    }
                                } finally {
                                    // Runs however the incoming loop ends, so the helper
                                    // coroutines stop and later send() calls fail before the
                                    // session is left.
                                    pingJob.cancel()
                                    out.close()
                                    producerJob.cancel()
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        // открытие/чтение упало — причина уходит в колбэк, дальше обычный backoff-цикл
                        failure = t
                    }
                    // Reached after every pass, whether it succeeded or failed, so the state and
                    // the send channel are reset before the callback or delay.
                    _connected.value = false
                    outgoing = null
                    if (disconnectRequested) break
                    onDisconnected?.invoke(failure)
                    // The shift is capped at 4. Attempts 0 to 3 give 2, 4, 8 and 16 s, and from
                    // attempt 4 on, 32 is cut to 30 s.
                    val baseMs = minOf(2L shl attempt.coerceAtMost(4), 30L) * 1000L
                    attempt++
                    delay(baseMs + (0..999).random())
                }
            }
        }
    }

    /**
     * Returns false when no session is open or the channel is closed or full. True means the
     * message is queued, not yet written.
     */
    fun send(message: SignalingMessage): Boolean = outgoing?.trySend(message)?.isSuccess == true

    fun disconnect() {
        // tryLock does not suspend, so this can be called from non-suspending code and does not
        // wait for connect().
        val locked = connectMutex.tryLock()
        try {
            disconnectRequested = true
            outgoing?.close()
            outgoing = null
            // Cancelling the loop also cancels the open session and any pending retry delay.
            readJob?.cancel()
            readJob = null
            client?.close()
            client = null
            _connected.value = false
        } finally {
            // disconnectRequested stays set until the next connect(), so the cancelled read loop
            // still sees it and neither calls back nor retries.
            if (locked) connectMutex.unlock()
        }
    }

    /**
     * Does everything disconnect() does and also cancels every other coroutine started in the old
     * scope.
     */
    fun shutdown() {
        disconnect()
        scope.cancel()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    companion object {
        /**
         * Each session's ping coroutine waits this long before every empty ping, so the first ping
         * goes out 25 s after open.
         */
        private const val PING_INTERVAL_MS = 25_000L
    }
}
