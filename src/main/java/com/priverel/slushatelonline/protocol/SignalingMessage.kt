package com.priverel.slushatelonline.protocol

@kotlinx.serialization.Serializable
sealed class SignalingMessage {
    /** Подтверждение сохранения «о себе». */
    @kotlinx.serialization.Serializable
    data object AboutSaved : SignalingMessage()

    /** Аккаунт с этим email удалён. */
    @kotlinx.serialization.Serializable
    data class AccountDeleted(val email: String) : SignalingMessage()

    /** Ответ на звонок: принять или отклонить. */
    @kotlinx.serialization.Serializable
    data class Answer(val callId: String, val accepted: Boolean) : SignalingMessage()

}
