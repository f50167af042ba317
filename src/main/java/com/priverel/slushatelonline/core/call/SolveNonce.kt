/*
 * Computes a proof-of-work nonce from the salt and difficulty in an AuthNeedPow message.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.core.security.PowSolver
import com.priverel.slushatelonline.protocol.SignalingMessage

/**
 * Решает PoW-пазл из сообщения AuthNeedPow.
 */
internal fun solveNonce(message: SignalingMessage): Long {
    // Precondition: any message other than AuthNeedPow throws ClassCastException here.
    val m = message as SignalingMessage.AuthNeedPow
    return PowSolver.solve(m.salt, m.difficulty)
}
