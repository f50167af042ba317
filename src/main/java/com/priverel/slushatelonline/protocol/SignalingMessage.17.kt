package com.priverel.slushatelonline.protocol

import kotlinx.serialization.Serializable

/**
 * Serialized as a sealed hierarchy, each message carries its subclass's serial name as a
 * discriminator, so renaming or moving a subclass changes the wire format.
 */
@Serializable
sealed class SignalingMessage {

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

}
