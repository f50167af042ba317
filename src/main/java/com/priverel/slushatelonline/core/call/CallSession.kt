package com.priverel.slushatelonline.core.call

/**
 * Сколько ждём исходящего вызова в RINGING.
 */
private const val RINGING_TIMEOUT_MS = 35_000L

/** Таймаут на подключение к серверу при запуске звонка. */
private const val CONNECT_TIMEOUT_MS = 10_000L
