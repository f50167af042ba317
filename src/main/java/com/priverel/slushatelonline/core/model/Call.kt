package com.priverel.slushatelonline.core.model

/** Звонок между двумя пользователями */
data class Call(
    val id: String,
    val caller: User,
    val callee: User,
    val state: CallState,
    val startedAt: Long = System.currentTimeMillis()
)
