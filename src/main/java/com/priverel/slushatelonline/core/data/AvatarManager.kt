package com.priverel.slushatelonline.core.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.max

/** Аватары: своё фото хранится локально, фото собеседников — в кэше памяти. */
object AvatarManager {
    private const val PREFS = "avatars"
    private const val MAX_DIM_PX = 256
    private const val JPEG_QUALITY = 82

    /** Своё фото из Bitmap → base64 JPEG, сохраняется локально. */
    fun saveFromBitmap(context: Context, bitmap: Bitmap): String? {
        val prepared = scaleDown(bitmap)
        val bytes = jpegBytes(prepared) ?: return null
        val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // The returned string is the same value that was stored; apply() writes asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(myKey(), b64).apply()
        return b64
    }

    /** Свой аватар, сохранённый локально. */
    fun myAvatar(context: Context): String? = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString(myKey(), null)

    /** Свой аватар, полученный с сервера: сохраняем локально. */
    fun saveMyFromServer(context: Context, base64: String?) {
        // Passing null removes the stored key, so myAvatar then returns null.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(myKey(), base64).apply()
    }

    // Аватары собеседников по userId; null = «без фото».
    private val remoteCache = HashMap<String, String?>()

    /**
     * Returns null both for a cached "no photo" and for a user not cached yet.
     */
    fun cachedPeerAvatar(userId: String): String? = remoteCache[userId]

    fun cachePeerAvatar(userId: String, base64: String?) {
        remoteCache[userId] = base64
    }

    /** Стереть свой аватар и кэш собеседников. */
    fun clearAll(context: Context) {
        // Clears the whole avatars file, not only the own-photo key.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        remoteCache.clear()
    }

    private fun myKey() = "me"

    /** Уменьшаем до MAX_DIM_PX по большей стороне. */
    private fun scaleDown(src: Bitmap): Bitmap {
        val maxDim = max(src.width, src.height)
        // Photos already within the limit are returned as is, not copied.
        if (maxDim <= MAX_DIM_PX) return src
        // Example: 1024x768 gives r = 0.25, so the result is 256x192.
        val r = MAX_DIM_PX.toFloat() / maxDim
        return Bitmap.createScaledBitmap(
            src,
            (src.width * r).toInt().coerceAtLeast(1),
            (src.height * r).toInt().coerceAtLeast(1),
            true,
        )
    }

    private fun jpegBytes(bitmap: Bitmap): ByteArray? {
        val stream = ByteArrayOutputStream()
        return if (bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) stream.toByteArray() else null
    }

    /** Декодирует base64 в Bitmap для UI (null — нет фото / битые данные). */
    fun decode(base64: String?): Bitmap? {
        if (base64.isNullOrBlank()) return null
        return try {
            // Invalid base64 throws IllegalArgumentException; bytes that are not an image make
            // decodeByteArray return null.
            val bytes = Base64.decode(base64, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}
