package com.priverel.slushatelonline.core.data

import android.content.Context

/**
 * Локальный список избранных собеседников. Ключ — публичный ID.
 */
object Favorites {
    private const val PREFS = "favorites"
    private const val KEY_IDS = "ids" // построчно: id|name

    /** Избранный собеседник: id и имя. */
    data class Fav(
        val id: String,
        val name: String,
    )

    fun all(context: Context): List<Fav> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_IDS, null)
            ?: return emptyList()
        val all = ArrayList<Fav>()
        for (s in raw.lines()) {
            // Строки без id перед первым «|» пропускаются; имя — всё после него.
            val i = s.indexOf('|')
            // Lines without '|' or with it first, meaning an empty id, are skipped.
            if (i > 0) all.add(Fav(id = s.substring(0, i), name = s.substring(i + 1)))
        }
        return all
    }

    /**
     * Reads and parses the whole stored list on every call.
     */
    fun isFavorite(context: Context, id: String): Boolean = all(context).any { it.id == id }

    /** Переключить; вернёт true если теперь в избранном. Новые — наверх. */
    fun toggle(context: Context, id: String, name: String): Boolean {
        val list = all(context).toMutableList()
        // Removes every entry with this id, including duplicates.
        val removed = list.removeAll { it.id == id }
        if (!removed) {
            // The name is saved as given at toggle time and is not updated later.
            list.add(0, Fav(id = id, name = name))
        }
        save(context, list)
        return !removed
    }

    fun remove(context: Context, id: String) {
        save(context, all(context).filter { it.id != id })
    }

    private fun save(context: Context, list: List<Fav>) {
        val s = list.joinToString("\n") {
            // Only the name is escaped; the id is written unchanged before the '|'.
            listOf(it.id, it.name.replace("|", "/").replace("\n", " ")).joinToString("|")
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_IDS, s).apply()
    }
}
