package com.priverel.slushatelonline.core.call

/** Условие ожидания подключения: пропускает значение true. */
internal val ensureConnectedResult: suspend (Boolean) -> Boolean = { connected -> connected }
