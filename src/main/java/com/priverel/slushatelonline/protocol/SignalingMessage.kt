package com.priverel.slushatelonline.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Signaling messages exchanged between client and server.
 *
 * Sealed, so kotlinx.serialization tags each subclass with a class discriminator holding its serial
 * name, by default its fully qualified class name; renaming or moving a subclass changes the wire
 * format. PayoutEntry and the other nested entries without a supertype do not extend
 * SignalingMessage.
 */
@Serializable
sealed class SignalingMessage {
    /** Подтверждение сохранения «о себе». */
    @Serializable
    data object AboutSaved : SignalingMessage()

    /** Аккаунт с этим email удалён. */
    @Serializable
    data class AccountDeleted(val email: String) : SignalingMessage()

    /** Ответ на звонок: принять или отклонить. */
    @Serializable
    data class Answer(val callId: String, val accepted: Boolean) : SignalingMessage()

    @Serializable
    data class AuthNeedPow(
        val salt: String,
        val difficulty: Int,
    ) : SignalingMessage()

    @Serializable
    data class AuthCodeSent(
        val email: String,
        val expiresInSec: Int,
    ) : SignalingMessage()

    /**
     * An input lacking retryAfterSec still decodes, with the value 0.
     */
    @Serializable
    data class AuthError(
        val message: String,
        val retryAfterSec: Int = 0,
    ) : SignalingMessage()

    @Serializable
    data class AuthRequestCode(
        val email: String,
        val purpose: String,
        val powSalt: String? = null,
        val powNonce: Long = -1
    ) : SignalingMessage()

    @Serializable
    data class AuthOk(
        val token: String,
        val email: String,
        val isNewAccount: Boolean
    ) : SignalingMessage()

    @Serializable
    data class AuthVerify(
        val email: String,
        val code: String,
        val purpose: String
    ) : SignalingMessage()

    @Serializable
    data class AvatarData(
        val userId: String,
        val avatarBase64: String?
    ) : SignalingMessage()

    @Serializable
    data class AvatarSaved(
        val avatarBase64: String
    ) : SignalingMessage()

    @Serializable
    data class BalanceRequest(val token: String) : SignalingMessage()

    @Serializable
    data class BalanceInfo(
        val earnedRub: Int,
        val withdrawnRub: Int,
        val availableRub: Int,
        val payouts: List<PayoutEntry>,
    ) : SignalingMessage()

    @Serializable
    data class CallAnswered(val callId: String, val accepted: Boolean) : SignalingMessage()

    /**
     * Not a SignalingMessage subtype itself; a missing rating decodes as 0.
     */
    @Serializable
    data class CallEntry(
        val callId: String,
        val peerName: String,
        val startedAt: Long,
        val durationSec: Int,
        val earnedRub: Int,
        val rating: Int = 0,
    )

    /** Запрос на удаление аккаунта; [token] — токен авторизации. */
    @Serializable
    data class DeleteAccount(val token: String) : SignalingMessage()

    /** Сообщение об ошибке с текстом [message]. */
    @Serializable
    data class Error(val message: String) : SignalingMessage()

    @Serializable
    @SerialName("invite-female")
    data class InviteFemale(
        val callId: String,
        val soulId: String,
        val displayName: String,
    ) : SignalingMessage()

    /** ICE candidate blob for a call. */
    @Serializable
    @SerialName("ice")
    data class Ice(val callId: String, val candidate: String) : SignalingMessage()

    /**
     * Credited time for a grant.
     * [minutes] defaults to [seconds] rounded up to whole minutes.
     */
    @Serializable
    data class GrantCredited(
        val seconds: Long,
        val reason: String = "",
        val grantId: String,
        val minutes: Int = ((seconds + 59) / 60).toInt(),
    ) : SignalingMessage()

    /** Acknowledgement of the grant identified by [grantId]. */
    @Serializable
    data class GrantsAck(
        val grantId: String,
    ) : SignalingMessage()

    /** Hang up the call. */
    @Serializable
    data class HangUp(val callId: String) : SignalingMessage()

    companion object

    // ─── ICE ────────────────────────────────────────────────────────────────

    @Serializable
    data class IceCandidate(
        val callId: String,
        val sdpMid: String,
        val sdpMLineIndex: Int,
        val candidate: String
    ) : SignalingMessage()

    // ─── INCOMING CALL ──────────────────────────────────────────────────────

    /** An IncomingCall missing fromAvatar or sentAt decodes with null and 0. */
    @Serializable
    data class IncomingCall(
        val callId: String,
        val fromId: String,
        val fromName: String,
        val fromAvatar: String? = null,
        val sentAt: Long = 0
    ) : SignalingMessage()

    @Serializable
    data class Invite(
        val toListenerId: String
    ) : SignalingMessage()

    @Serializable
    data class InviteAccepted(
        val callId: String,
        val listener: ListenerInfo
    ) : SignalingMessage()

    /**
     * Fields with defaults may be absent from incoming JSON; decoding then uses these values.
     */
    @Serializable
    data class ListenerInfo(
        val id: String,
        val name: String,
        val busy: Boolean = false,
        val online: Boolean = true,
        val avatar: String? = null,
        val ratingAvg: Double = 0.0,
        val reviewsCount: Int = 0,
        val totalMinutes: Int = 0,
        val age: Int = 0,
        val about: String = ""
    )

    @Serializable
    data class ListenerList(val listeners: List<ListenerInfo>) : SignalingMessage()

    @Serializable
    data class ListenerStats(
        val earnedRub: Int,
        val totalMinutes: Int,
        val totalCalls: Int,
        val ratingAvg: Double,
        val recentCalls: List<CallEntry>,
        val reviews: List<ReviewEntry>,
    ) : SignalingMessage()

    /** Подтверждение начисления минут по идентификатору grantId. */
    @Serializable
    data class MinutesGrantAck(
        val grantId: String,
    ) : SignalingMessage()

    /** Уведомление о зачислении минут. */
    @Serializable
    data class MinutesGranted(
        val minutes: Int,
        val reason: String = "",
    ) : SignalingMessage()

    /** Одна запись о выплате. */
    @Serializable
    data class PayoutEntry(
        val amountRub: Int,
        /** Последние 4 цифры карты */
        val cardLast4: String,
        /** Момент создания записи */
        val createdAt: Long,
        val status: String,
    )

    // Purchase message types carry the purchase token, pack id, minutes and price or totals.
    
    /**
     * Sent polymorphically, so the class's qualified name is the wire type tag; renaming breaks
     * peers.
     */
    @Serializable
    data class PurchaseMinutes(
        val token: String,
        val packId: String,
        val minutes: Int,
        val priceRub: Int
    ) : SignalingMessage()
    
    @Serializable
    data class PurchaseOk(
        val minutesTotal: Int,
        val spentRubTotal: Int
    ) : SignalingMessage()

    @Serializable
    data class Register(
        val name: String,
        val role: String,
        val token: String
    ) : SignalingMessage()

    @Serializable
    data class Registered(
        val userId: String,
        val name: String,
        val role: String,
        /** Optional; left out of the encoded form when null. */
        val avatar: String? = null
    ) : SignalingMessage()

    @Serializable
    data class RequestAvatar(val userId: String) : SignalingMessage()

    // ── Average Rating ────────────────────────────────────────────────────

    @Serializable
    data class AverageRating(
        val totalReviews: Int,
        val averageRating: Double,
    )

    // ── Call Review History ──────────────────────────────────────────────

    @Serializable
    data class ReviewEntry(
        val callId: String,
        val clientName: String,
        val rating: Int,
        val comment: String,
        val createdAt: Long,
        val clientAvatar: String? = null,
    )

    /**
     * Unlike the classes above, this one extends SignalingMessage, so it belongs to the sealed
     * hierarchy; it carries only the call's id.
     */
    @Serializable
    data class ReviewSaved(
        val callId: String,
    ) : SignalingMessage()

    /**
     * Comment defaults to empty, so incoming messages may omit it.
     */
    @Serializable
    data class ReviewSubmit(
        val callId: String,
        val token: String,
        val rating: Int,
        val comment: String = ""
    ) : SignalingMessage()

    @Serializable
    data class StatsRequest(
        val token: String
    ) : SignalingMessage()

    /** SDP blob for a call. */
    @Serializable
    @SerialName("sdp")
    data class Sdp(
        val callId: String,
        @SerialName("sdpType") val type: String,
        val sdp: String
    ) : SignalingMessage()

    /**
     * Проверка наличия обновления: имя приложения [app] и его [versionCode].
     */
    @Serializable
    data class UpdateCheck(
        val app: String,
        val versionCode: Int,
    ) : SignalingMessage()

    /**
     * Данные об обновлении: версия, ссылка на скачивание APK [apkUrl],
     * её размер [sizeBytes] и примечания [notes].
     */
    @Serializable
    data class UpdateInfo(
        val app: String,
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val sizeBytes: Long = 0,
        val notes: String = "",
    ) : SignalingMessage()

    @Serializable
    data class UploadAbout(
        val token: String,
        val about: String
    ) : SignalingMessage()

    @Serializable
    data class UploadAge(
        val token: String,
        val age: Int
    ) : SignalingMessage()

    @Serializable
    data class UploadAvatar(
        val token: String,
        val avatarBase64: String
    ) : SignalingMessage()

    // Withdraw flow
    @Serializable
    data class WithdrawRequest(
        val token: String,
        val amountRub: Int,
        val cardLast4: String,
    ) : SignalingMessage()

    /**
     * Absent fields decode as 0 and empty text, so rejections may omit them.
     */
    @Serializable
    data class WithdrawResult(
        val accepted: Boolean,
        val balanceLeftRub: Int = 0,
        val message: String = "",
    ) : SignalingMessage()
}
