/*
 * STAND-IN for the app's signaling server, which is not part of this code. A small working
 * replacement over WebSockets and TLS, built from the app's own protocol classes
 * (com.priverel.slushatelonline.protocol) and PowSolver. It keeps its state in memory. The mail
 * service is the stand-in part of the sign-in: a code is "mailed" by printing it and keeping it in
 * [StandInServer.mailbox].
 *
 * Start: mvn test-compile antrun:run@server [-Dport=8443] [-Dpow=0] [-Dreleases=FILE]
 * It writes a trust store with its self-signed certificate for the client side (--truststore).
 */
package com.priverel.stubs.server

import com.priverel.slushatelonline.core.security.PowSolver
import com.priverel.slushatelonline.protocol.SignalingJson
import com.priverel.slushatelonline.protocol.SignalingMessage
import com.priverel.slushatelonline.protocol.SignalingMessage.*
import io.ktor.http.HttpStatusCode
import io.ktor.network.tls.certificates.buildKeyStore
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class StandInServer(
    listenPort: Int = 0,
    @Volatile var powDifficulty: Int = 0,
    /** Properties naming each app's newest release: APP.versionCode, .versionName, .notes, .apk. */
    private val releasesFile: File? = null,
    trustStoreFile: File,
    private val resendAfterSec: Int = 60,
    private val codeTtlSec: Int = 600,
    /** The client waits 35 s for an answer; a second more lets its own missed-call end come first. */
    private val ringTimeoutMs: Long = 36_000L,
    private val rubPerMinute: Int = 10,
    private val welcomeGrantSec: Long = 600,
) : AutoCloseable {

    /** The last code "mailed" to each address. */
    val mailbox = ConcurrentHashMap<String, String>()

    private class Code(val code: String, val expiresAt: Long, val sentAt: Long)

    private class Account(val id: String, val email: String, val token: String) {
        var name = email.substringBefore('@')
        var role = ""
        var about = ""
        var age = 0
        var avatar: String? = null
        var minutesBought = 0
        var spentRub = 0
        var secondsLeft = 0L
        var welcomed = false
        val grants = LinkedHashMap<String, Long>()
        val payouts = ArrayList<PayoutEntry>()
        val calls = ArrayList<CallEntry>()
        val reviews = ArrayList<ReviewEntry>()
    }

    private inner class Conn(val ws: DefaultWebSocketServerSession, val host: String) {
        val out = Channel<SignalingMessage>(Channel.UNLIMITED)
        var account: Account? = null
        var role = ""
        var call: Call? = null
        var powSalt: String? = null
        fun send(m: SignalingMessage) {
            out.trySend(m)
        }
    }

    private class Call(val id: String, val client: Conn, val listener: Conn, val sentAt: Long) {
        var answeredAt = 0L
        var timeout: Job? = null
    }

    private val lock = Any()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val random = SecureRandom()
    private val ids = AtomicInteger()
    private val codes = HashMap<String, Code>()
    private val byEmail = HashMap<String, Account>()
    private val byToken = HashMap<String, Account>()
    private val byId = HashMap<String, Account>()
    private val conns = LinkedHashSet<Conn>()
    private val calls = HashMap<String, Call>()
    /** Ended, answered calls: callId to (client, listener), for reviews. */
    private val ended = HashMap<String, Pair<Account, Account>>()

    private val server: EmbeddedServer<*, *>
    val port: Int

    init {
        val keyStore = buildKeyStore {
            certificate(ALIAS) {
                password = PASSWORD
                domains = listOf("localhost")
                ipAddresses = listOf(InetAddress.getLoopbackAddress())
            }
        }
        val trust = KeyStore.getInstance("JKS").apply { load(null, null) }
        trust.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS))
        trustStoreFile.absoluteFile.parentFile.mkdirs()
        trustStoreFile.outputStream().use { trust.store(it, PASSWORD.toCharArray()) }

        server = embeddedServer(Netty, configure = {
            sslConnector(keyStore, ALIAS, { PASSWORD.toCharArray() }, { PASSWORD.toCharArray() }) {
                host = InetAddress.getLoopbackAddress().hostAddress
                port = listenPort
            }
        }) {
            install(WebSockets)
            routing {
                webSocket("/signaling") { serve(this) }
                get("/apk/{app}") {
                    val file = release(call.parameters["app"].orEmpty())?.let { apkFile(it) }
                    if (file == null || !file.isFile) call.respond(HttpStatusCode.NotFound) else call.respondFile(file)
                }
            }
        }.start(wait = false)
        this.port = runBlocking { server.engine.resolvedConnectors().first().port }
    }

    private suspend fun serve(ws: DefaultWebSocketServerSession) {
        val conn = Conn(ws, ws.call.request.headers["Host"] ?: "localhost:$port")
        synchronized(lock) { conns.add(conn) }
        val writer = ws.launch {
            for (m in conn.out) ws.send(Frame.Text(SignalingJson.json.encodeToString(SignalingMessage.serializer(), m)))
        }
        try {
            for (frame in ws.incoming) {
                if (frame !is Frame.Text) continue
                val message = runCatching { SignalingJson.decode(frame.readText()) }.getOrNull() ?: continue
                synchronized(lock) { handle(conn, message) }
            }
        } finally {
            synchronized(lock) {
                conns.remove(conn)
                conn.call?.let { endCall(it, by = conn) }
                if (conn.role == "listener") broadcastListeners()
            }
            writer.cancel()
        }
    }

    private fun handle(conn: Conn, m: SignalingMessage) {
        when (m) {
            is AuthRequestCode -> requestCode(conn, m)
            is AuthVerify -> {
                val code = codes[m.email]
                if (code == null || code.code != m.code || now() > code.expiresAt) {
                    conn.send(AuthError("Неверный или просроченный код"))
                    return
                }
                codes.remove(m.email)
                val existing = byEmail[m.email]
                val account = existing ?: newAccount(m.email)
                conn.send(AuthOk(account.token, m.email, existing == null))
            }
            is Register -> {
                val account = byToken[m.token] ?: return conn.send(Error("Сессия недействительна, войдите снова"))
                conn.account = account
                conn.role = m.role
                account.name = m.name
                account.role = m.role
                conn.send(Registered(account.id, m.name, m.role, account.avatar))
                if (m.role == "client" && !account.welcomed) {
                    account.welcomed = true
                    account.secondsLeft += welcomeGrantSec
                    account.grants["g${ids.incrementAndGet()}"] = welcomeGrantSec
                }
                account.grants.forEach { (id, seconds) -> conn.send(GrantCredited(seconds, "welcome", id)) }
                conn.send(ListenerList(onlineListeners().map { info(it) }))
                broadcastListeners()
            }
            is GrantsAck -> conn.account?.grants?.remove(m.grantId)
            is Invite -> invite(conn, m)
            is Answer -> {
                val call = calls[m.callId]?.takeIf { it.listener === conn } ?: return conn.send(Error("Звонок не найден"))
                call.client.send(CallAnswered(m.callId, m.accepted))
                if (m.accepted) {
                    call.timeout?.cancel()
                    call.answeredAt = now()
                } else {
                    endCall(call, by = conn, notify = false)
                }
            }
            is Sdp -> peerOf(conn, m.callId)?.send(m)
            is IceCandidate -> peerOf(conn, m.callId)?.send(m)
            is HangUp -> calls[m.callId]?.takeIf { it.client === conn || it.listener === conn }?.let { endCall(it, by = conn) }
            is BalanceRequest -> withAccount(conn, m.token) { conn.send(balance(it)) }
            is WithdrawRequest -> withAccount(conn, m.token) { withdraw(conn, it, m) }
            is StatsRequest -> withAccount(conn, m.token) { conn.send(stats(it)) }
            is ReviewSubmit -> withAccount(conn, m.token) { review(conn, it, m) }
            is UploadAbout -> withAccount(conn, m.token) {
                it.about = m.about.take(300)
                conn.send(AboutSaved)
                broadcastListeners()
            }
            is UploadAge -> withAccount(conn, m.token) {
                it.age = m.age.coerceIn(0, 99)
                broadcastListeners()
            }
            is UploadAvatar -> withAccount(conn, m.token) {
                it.avatar = m.avatarBase64
                conn.send(AvatarSaved(m.avatarBase64))
                broadcastListeners()
            }
            is RequestAvatar -> conn.send(AvatarData(m.userId, byId[m.userId]?.avatar))
            is UpdateCheck -> updateInfo(conn, m)?.let { conn.send(it) }
            is PurchaseMinutes -> withAccount(conn, m.token) {
                it.minutesBought += m.minutes
                it.spentRub += m.priceRub
                it.secondsLeft += m.minutes * 60L
                conn.send(PurchaseOk(it.minutesBought, it.spentRub))
            }
            is DeleteAccount -> withAccount(conn, m.token) { account ->
                byEmail.remove(account.email)
                byToken.remove(account.token)
                byId.remove(account.id)
                codes.remove(account.email)
                mailbox.remove(account.email)
                conns.filter { it.account === account }.forEach { it.account = null; it.role = "" }
                conn.send(AccountDeleted(account.email))
                broadcastListeners()
            }
            else -> {}
        }
    }

    private fun requestCode(conn: Conn, m: AuthRequestCode) {
        if (powDifficulty > 0) {
            val salt = conn.powSalt
            if (salt == null || m.powSalt != salt || !PowSolver.check(salt, powDifficulty, m.powNonce)) {
                val fresh = UUID.randomUUID().toString()
                conn.powSalt = fresh
                conn.send(AuthNeedPow(fresh, powDifficulty))
                return
            }
            conn.powSalt = null
        }
        if (!m.email.contains('@')) return conn.send(AuthError("Некорректный e-mail"))
        val last = codes[m.email]
        val wait = last?.let { resendAfterSec - ((now() - it.sentAt) / 1000).toInt() } ?: 0
        if (wait > 0) return conn.send(AuthError("Код уже отправлен. Повторите через $wait с", wait))
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[m.email] = Code(code, now() + codeTtlSec * 1000L, now())
        mailbox[m.email] = code
        println("[mail] to ${m.email}: код для входа $code")
        conn.send(AuthCodeSent(m.email, codeTtlSec))
    }

    private fun invite(conn: Conn, m: Invite) {
        if (conn.account == null) return conn.send(Error("Сначала войдите"))
        if (conn.call != null) return conn.send(Error("Звонок уже идёт"))
        val target = onlineListeners().firstOrNull { it.account?.id == m.toListenerId }
            ?: return conn.send(Error("Слушатель не в сети"))
        if (target.call != null) return conn.send(Error("Слушатель занят"))
        val caller = conn.account!!
        val call = Call("c${ids.incrementAndGet()}", conn, target, now())
        calls[call.id] = call
        conn.call = call
        target.call = call
        target.send(IncomingCall(call.id, caller.id, caller.name, caller.avatar, call.sentAt))
        conn.send(InviteAccepted(call.id, info(target)))
        // An unanswered call ends when the client stops waiting for it.
        call.timeout = scope.launch {
            delay(ringTimeoutMs)
            synchronized(lock) { if (calls[call.id] === call && call.answeredAt == 0L) endCall(call, by = null) }
        }
        broadcastListeners()
    }

    /** Ends a call: the other side (both, when [by] is null) gets HangUp; an answered call is recorded. */
    private fun endCall(call: Call, by: Conn?, notify: Boolean = true) {
        if (calls.remove(call.id) == null) return
        call.timeout?.cancel()
        call.client.call = null
        call.listener.call = null
        val client = call.client.account
        val listener = call.listener.account
        if (call.answeredAt > 0 && client != null && listener != null) {
            val seconds = ((now() - call.answeredAt) / 1000).toInt()
            val minutes = (seconds + 59) / 60
            listener.calls.add(0, CallEntry(call.id, client.name, call.answeredAt, seconds, minutes * rubPerMinute))
            client.secondsLeft = (client.secondsLeft - seconds).coerceAtLeast(0)
            ended[call.id] = client to listener
        }
        if (notify) listOf(call.client, call.listener).filter { it !== by }.forEach { it.send(HangUp(call.id)) }
        broadcastListeners()
    }

    private fun peerOf(conn: Conn, callId: String): Conn? = calls[callId]?.let {
        when {
            it.client === conn -> it.listener
            it.listener === conn -> it.client
            else -> null
        }
    }

    private fun withAccount(conn: Conn, token: String, block: (Account) -> Unit) {
        val account = byToken[token] ?: return conn.send(Error("Сессия недействительна, войдите снова"))
        block(account)
    }

    private fun balance(a: Account): BalanceInfo {
        val earned = a.calls.sumOf { it.earnedRub }
        val withdrawn = a.payouts.sumOf { it.amountRub }
        return BalanceInfo(earned, withdrawn, earned - withdrawn, a.payouts.reversed())
    }

    private fun withdraw(conn: Conn, a: Account, m: WithdrawRequest) {
        val available = balance(a).availableRub
        val refusal = when {
            m.amountRub <= 0 -> "Укажите сумму больше нуля"
            m.amountRub > available -> "Недостаточно средств: доступно $available ₽"
            !m.cardLast4.matches(Regex("\\d{4}")) -> "Укажите последние 4 цифры карты"
            else -> null
        }
        if (refusal != null) return conn.send(WithdrawResult(false, available, refusal))
        a.payouts.add(PayoutEntry(m.amountRub, m.cardLast4, now(), "pending"))
        conn.send(WithdrawResult(true, available - m.amountRub, "Заявка на вывод ${m.amountRub} ₽ принята"))
    }

    private fun stats(a: Account) = ListenerStats(
        earnedRub = a.calls.sumOf { it.earnedRub },
        totalMinutes = a.calls.sumOf { (it.durationSec + 59) / 60 },
        totalCalls = a.calls.size,
        ratingAvg = rating(a),
        recentCalls = a.calls.toList(),
        reviews = a.reviews.reversed(),
    )

    private fun rating(a: Account) = if (a.reviews.isEmpty()) 0.0 else a.reviews.map { it.rating }.average()

    private fun review(conn: Conn, client: Account, m: ReviewSubmit) {
        val (caller, listener) = ended[m.callId] ?: return conn.send(Error("Звонок не найден"))
        if (caller !== client) return conn.send(Error("Звонок не найден"))
        if (m.rating !in 1..5) return conn.send(Error("Оценка должна быть от 1 до 5"))
        if (listener.reviews.any { it.callId == m.callId }) return conn.send(Error("Отзыв уже оставлен"))
        listener.reviews.add(ReviewEntry(m.callId, client.name, m.rating, m.comment, now(), client.avatar))
        val i = listener.calls.indexOfFirst { it.callId == m.callId }
        if (i >= 0) listener.calls[i] = listener.calls[i].copy(rating = m.rating)
        conn.send(ReviewSaved(m.callId))
        broadcastListeners()
    }

    private fun release(app: String): Properties? {
        val file = releasesFile?.takeIf { it.isFile } ?: return null
        val all = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
        if (all.getProperty("$app.versionCode") == null) return null
        return Properties().apply {
            all.stringPropertyNames().filter { it.startsWith("$app.") }.forEach { setProperty(it.removePrefix("$app."), all.getProperty(it)) }
        }
    }

    private fun apkFile(release: Properties): File? =
        release.getProperty("apk")?.let { File(it).takeIf { f -> f.isAbsolute } ?: File(releasesFile!!.absoluteFile.parentFile, it) }

    private fun updateInfo(conn: Conn, m: UpdateCheck): UpdateInfo? {
        val release = release(m.app) ?: return null
        val code = release.getProperty("versionCode").toInt()
        if (code <= m.versionCode) return null
        return UpdateInfo(
            app = m.app,
            versionCode = code,
            versionName = release.getProperty("versionName", code.toString()),
            apkUrl = "https://${conn.host}/apk/${m.app}",
            sizeBytes = apkFile(release)?.takeIf { it.isFile }?.length() ?: 0,
            notes = release.getProperty("notes", ""),
        )
    }

    private fun onlineListeners() = conns.filter { it.role == "listener" && it.account != null }

    private fun info(c: Conn): ListenerInfo {
        val a = c.account!!
        return ListenerInfo(
            id = a.id, name = a.name, busy = c.call != null, online = true, avatar = a.avatar,
            ratingAvg = rating(a), reviewsCount = a.reviews.size,
            totalMinutes = a.calls.sumOf { (it.durationSec + 59) / 60 }, age = a.age, about = a.about,
        )
    }

    private var lastList: List<ListenerInfo>? = null

    /** Sends ListenerList to every connection when the online listeners or their details change. */
    private fun broadcastListeners() {
        val list = onlineListeners().map { info(it) }
        if (list == lastList) return
        lastList = list
        conns.forEach { it.send(ListenerList(list)) }
    }

    private fun newAccount(email: String): Account {
        val a = Account("u${ids.incrementAndGet()}", email, UUID.randomUUID().toString())
        byEmail[email] = a
        byToken[a.token] = a
        byId[a.id] = a
        return a
    }

    /** Closes the socket of the user's connections, as a dropped network would. */
    fun drop(userId: String) {
        val targets = synchronized(lock) { conns.filter { it.account?.id == userId } }
        targets.forEach { c -> c.ws.launch { c.ws.close(CloseReason(CloseReason.Codes.GOING_AWAY, "dropped")) } }
    }

    private fun now() = System.currentTimeMillis()

    override fun close() {
        scope.cancel()
        server.stop(100, 1000)
    }

    companion object {
        const val PASSWORD = "changeit"
        private const val ALIAS = "standin"
    }
}

fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
    val server = StandInServer(
        listenPort = options["port"]?.toInt() ?: 8443,
        powDifficulty = options["pow"]?.toInt() ?: 0,
        releasesFile = options["releases"]?.let { File(it) },
        trustStoreFile = File(options["truststore"] ?: "target/standin-truststore.jks"),
    )
    println("Signaling stand-in on wss://127.0.0.1:${server.port}/signaling (trust store: ${options["truststore"]})")
    Thread.currentThread().join()
}
