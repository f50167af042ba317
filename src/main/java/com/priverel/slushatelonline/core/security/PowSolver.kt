package com.priverel.slushatelonline.core.security

import java.security.MessageDigest

/**
 * Proof of work for the e-mail code request: the nonce is good when SHA-256 of the UTF-8 text
 * salt + nonce (decimal) begins with [difficulty] zero bits.
 */
object PowSolver {

    /** Наименьший nonce ≥ 0, подходящий для salt и difficulty. */
    fun solve(salt: String, difficulty: Int): Long {
        val digest = MessageDigest.getInstance("SHA-256")
        var nonce = 0L
        while (!check(digest, salt, difficulty, nonce)) nonce++
        return nonce
    }

    /** Проверка решения по тому же правилу, что и [solve]. */
    fun check(salt: String, difficulty: Int, nonce: Long): Boolean =
        nonce >= 0 && check(MessageDigest.getInstance("SHA-256"), salt, difficulty, nonce)

    private fun check(digest: MessageDigest, salt: String, difficulty: Int, nonce: Long): Boolean {
        val hash = digest.digest((salt + nonce).toByteArray(Charsets.UTF_8))
        for (bit in 0 until difficulty) {
            if (hash[bit / 8].toInt() and (0x80 ushr (bit % 8)) != 0) return false
        }
        return true
    }
}
