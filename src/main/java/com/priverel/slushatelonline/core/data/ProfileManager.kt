/*
 * Keeps the profile's about text and age in a private preferences file, while the name is read
 * from and written to the account held by AuthManager. The readers return an empty string or zero
 * when nothing is stored.
 */
package com.priverel.slushatelonline.core.data

import android.content.Context
import com.priverel.slushatelonline.core.auth.AuthManager

/**
 * Имя/описание/возраст пользователя.
 * Имя берётся из AuthManager.currentUser.name.
 */
object ProfileManager {

    private const val PREFS = "profile"
    private const val KEY_ABOUT = "about"
    private const val KEY_AGE = "age"

    fun displayName(context: Context): String = AuthManager.currentUser?.name ?: ""
    fun about(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ABOUT, "") ?: ""
    fun age(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_AGE, 0)

    /** Сохранить имя: пишем в аккаунт (AuthManager.rename). */
    fun saveName(context: Context, name: String) {
        // A blank name is ignored and the account name stays unchanged.
        if (name.isBlank()) return
        AuthManager.rename(context, name.trim())
    }

    fun saveAbout(context: Context, about: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_ABOUT, about.trim()).apply()
    }

    fun saveAge(context: Context, age: Int) {
        // Age is clamped into 0..99, so 150 is saved as 99 and -5 as 0.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt(KEY_AGE, age.coerceIn(0, 99)).apply()
    }
}
