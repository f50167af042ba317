/*
 * Sends a Register signaling message with the user's name, role and token through the session's
 * signaling channel.
 */
package com.priverel.slushatelonline.core.call

import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.protocol.SignalingMessage

/** Посылает Register — имя, роль, токен. */
internal fun registerWithServer(session: CallSession, name: String, role: UserRole, token: String) {
    // The role is sent as its enum constant name in lowercase.
    session.signaling.send(SignalingMessage.Register(name, role.name.lowercase(), token))
}
