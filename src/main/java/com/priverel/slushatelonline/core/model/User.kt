package com.priverel.slushatelonline.core.model

/** Пользователь */
data class User(
    val id: String,
    val name: String,
    val role: UserRole,
    val isOnline: Boolean = false
)
