/*
 * Keeps the session token, email and current user in volatile fields and mirrors them into the
 * private "auth" SharedPreferences. restore rebuilds the in-memory state from those entries,
 * saveSession and rename write them, and logout clears both sides. The user id is built the same
 * way in restore and saveSession, lowercase role name plus email.hashCode(), so a restored session
 * yields the same id as the one saved.
 */
package com.priverel.slushatelonline.core.auth

import android.content.Context
import android.content.SharedPreferences
import com.priverel.slushatelonline.core.model.User
import com.priverel.slushatelonline.core.model.UserRole
import java.util.Locale

/**
 * Хранит токен сессии и текущего пользователя. Сохраняется в SharedPreferences,
 * чтобы сессия переживала перезапуск.
 */
object AuthManager {
    private const val PREFS = "auth"
    private const val KEY_TOKEN = "token"
    private const val KEY_EMAIL = "email"
    private const val KEY_NAME = "name"
    private const val KEY_ROLE = "role"

    @Volatile var token: String? = null
        private set
    @Volatile var email: String? = null
        private set
    @Volatile var currentUser: User? = null
        private set

    /** Восстанавливает сессию из SharedPreferences. */
    fun restore(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // If any of the four keys is missing, restore returns before touching the fields, so a
        // partial set of entries restores no session and leaves current values as they are.
        val t = p.getString(KEY_TOKEN, null) ?: return
        val e = p.getString(KEY_EMAIL, null) ?: return
        val n = p.getString(KEY_NAME, null) ?: return
        val r = p.getString(KEY_ROLE, null) ?: return
        token = t
        email = e
        // The role is saved as role.name and looked up upper-cased here; a stored string that
        // matches no UserRole constant makes valueOf throw IllegalArgumentException.
        currentUser = User(id = "${r.lowercase(Locale.ROOT)}_${e.hashCode()}", name = n, role = UserRole.valueOf(r.uppercase(Locale.ROOT)), isOnline = true)
    }

    /** Сохраняет сессию после успешного логина/регистрации. */
    fun saveSession(context: Context, token: String, email: String, name: String, role: UserRole) {
        this.token = token
        this.email = email
        this.currentUser = User(id = "${role.name.lowercase(Locale.ROOT)}_${email.hashCode()}", name = name, role = role, isOnline = true)
        // apply() writes asynchronously, while the in-memory fields above are already updated when
        // this returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_EMAIL, email)
            .putString(KEY_NAME, name)
            .putString(KEY_ROLE, role.name)
            .apply()
    }

    /** Выход из аккаунта. */
    fun logout(context: Context) {
        token = null
        email = null
        currentUser = null
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /** Смена отображаемого имени (только локально). */
    fun rename(context: Context, newName: String) {
        // Without a logged-in user nothing changes; otherwise only the name key is rewritten.
        val u = currentUser ?: return
        currentUser = u.copy(name = newName)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_NAME, newName).apply()
    }
}
