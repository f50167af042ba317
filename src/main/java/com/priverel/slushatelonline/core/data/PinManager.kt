/*
 * Keeps an optional PIN as a salted SHA-256 hash in a private preferences file, together with a
 * flag showing that the user declined to set one. set stores a new random salt with its hash, and
 * check rehashes a candidate with the stored salt and compares the hex strings. clear erases the
 * PIN and the declined flag together.
 */
package com.priverel.slushatelonline.core.data

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom

/** Опциональный вход по PIN-коду. */
object PinManager {

    private const val PREFS = "pin_auth"
    private const val KEY_SALT = "pin_salt"
    private const val KEY_HASH = "pin_hash"
    // Пользователь отклонил предложение задать PIN.
    private const val KEY_OFFER_DECLINED = "offer_declined"

    /**
     * Only the hash key is checked, so this is true from set until clear.
     */
    fun isSet(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_HASH)

    fun offerDeclined(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_OFFER_DECLINED, false)

    fun markOfferDeclined(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_OFFER_DECLINED, true).apply()
    }

    fun set(context: Context, pin: String) {
        val salt = newSalt()
        // The salt's hex text goes before the PIN in the hashed string, so the same PIN gives a
        // different hash each time it is set.
        val hash = sha256(salt + pin)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_SALT, salt).putString(KEY_HASH, hash).apply()
    }

    /** Верный ли PIN для сохранённого хэша. */
    fun check(context: Context, pin: String): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With no stored salt or hash, every candidate PIN is rejected.
        val salt = p.getString(KEY_SALT, null) ?: return false
        val hash = p.getString(KEY_HASH, null) ?: return false
        return sha256(salt + pin) == hash
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    private fun newSalt(): String =
        ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun sha256(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
