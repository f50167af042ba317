package com.priverel.slushatelonline.core.net

import android.content.Context

/**
 * Единый провайдер адреса сигнального сервера.
 * Host берётся из SharedPreferences("server") по ключу "host",
 * по умолчанию -- DEFAULT_HOST.
 */
object AppServer {
    private const val DEFAULT_HOST = "signal.example"

    fun signalingUrl(context: Context): String {
        val host = context.getSharedPreferences("server", Context.MODE_PRIVATE)
            .getString("host", DEFAULT_HOST) ?: DEFAULT_HOST
        return "wss://$host/signaling"
    }
}
