/*
 * Separates the two kinds of user, client and listener.
 */
package com.priverel.slushatelonline.core.model

enum class UserRole {
    CLIENT,     // клиент
    LISTENER    // слушатель
}
