/*
 * Converts signaling messages to and from JSON text through one shared configuration that
 * tolerates unknown fields and tags each message subtype in "type".
 */
package com.priverel.slushatelonline.protocol

import kotlinx.serialization.json.Json

object SignalingJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        classDiscriminator = "type"
    }

    /**
     * Serializing through the base serializer rather than T's own lets the "type" tag be written,
     * so decode can pick the subtype back.
     */
    inline fun <reified T : SignalingMessage> encode(message: T): String =
        json.encodeToString(SignalingMessage.serializer(), message)

    fun decode(text: String): SignalingMessage =
        json.decodeFromString(SignalingMessage.serializer(), text)
}
