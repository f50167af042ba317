/*
 * Checks that protocol messages survive an encode/decode round trip through SignalingJson, that
 * decoding tolerates absent and unknown fields, and that PowSolver finds and checks the smallest
 * nonce meeting a difficulty.
 */
package com.priverel.slushatelonline.protocol

import com.priverel.slushatelonline.core.security.PowSolver
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignalingJsonTest {

    @Test
    fun sdpAndIceCandidateComeBackUnchanged() {
        val sdp = SignalingMessage.Sdp("c1", "offer", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
        val ice = SignalingMessage.IceCandidate("c1", "0", 0, "candidate:1 1 udp 2122260223 0.0.0.0 9 typ host")
        assertEquals(sdp, SignalingJson.decode(SignalingJson.encode(sdp)))
        assertEquals(ice, SignalingJson.decode(SignalingJson.encode(ice)))
        assertTrue(SignalingJson.encode(sdp).contains("\"type\":\"sdp\""))
    }

    @Test
    fun absentDefaultsDecodeAndUnknownKeysAreIgnored() {
        // The type tag is taken from the serializer's serialName. The unknown "extra" key is
        // ignored, and the field left out decodes to 0.
        val error = SignalingJson.decode("""{"type":"${SignalingMessage.AuthError.serializer().descriptor.serialName}","message":"x","extra":1}""")
        assertEquals(SignalingMessage.AuthError("x", 0), error)
    }

    @Test
    fun powSolverFindsTheSmallestNonceWithLeadingZeroBits() {
        val nonce = PowSolver.solve("salt-1", 12)
        fun zeroBits(n: Long): Int {
            val hash = MessageDigest.getInstance("SHA-256").digest("salt-1$n".toByteArray())
            var bits = 0
            for (b in hash) {
                // A byte widened to 0..255 has 24 extra leading zero bits as an Int. For example,
                // 0x0f gives 28 - 24 = 4, and 0 gives 8, so counting continues into the next byte.
                val lead = Integer.numberOfLeadingZeros(b.toInt() and 0xff) - 24
                bits += lead
                if (lead < 8) break
            }
            return bits
        }
        assertTrue(zeroBits(nonce) >= 12)
        // Every nonce below the returned one fails, which makes it the smallest.
        assertTrue((0 until nonce).all { zeroBits(it) < 12 })
        assertTrue(PowSolver.check("salt-1", 12, nonce))
        assertFalse(PowSolver.check("salt-2", 12, nonce) && PowSolver.check("salt-1", 12, nonce + 1))
        // With difficulty 0, nonce 0 already qualifies.
        assertEquals(0L, PowSolver.solve("any", 0))
    }
}
