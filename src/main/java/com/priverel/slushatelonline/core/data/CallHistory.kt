package com.priverel.slushatelonline.core.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Локальная история звонков и баланс минут.
 */
object CallHistory {
    private const val PREFS = "call_history"
    private const val KEY_RECORDS = "records" // записи построчно: name|startedAt|durationSec|outcome
    private const val KEY_MINUTES = "minutes_left" // минуты целиком
    private const val KEY_SECONDS = "seconds_left" // накопленные секунды
    private const val KEY_TALKED = "minutes_talked" // всего наговорено, мин

    /**
     * With zero, the "bonus" only makes the balance key exist.
     */
    private const val START_MINUTES = 0

    /** Однократно выдать стартовый бонус, если баланса еще нет. */
    fun ensureStartBonus(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Writes only on first use, so an existing balance is never reset here. clear() removes
        // the key, so it is written again after that.
        if (!prefs.contains(KEY_MINUTES)) {
            prefs.edit().putInt(KEY_MINUTES, START_MINUTES).apply()
        }
    }

    fun minutesLeft(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_MINUTES, START_MINUTES)

    /** Минуты × 60 + накопленные секунды — единый объём баланса в секундах. */
    fun secondsLeft(context: Context): Long {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Example: 3 minutes plus 45 stored seconds gives 225.
        return p.getInt(KEY_MINUTES, START_MINUTES) * 60L + p.getLong(KEY_SECONDS, 0L)
    }

    /** Начислить секунды к накопленному остатку. */
    fun addSeconds(context: Context, seconds: Long) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Seconds add up separately and are never folded into whole minutes here.
        p.edit().putLong(KEY_SECONDS, p.getLong(KEY_SECONDS, 0L) + seconds).apply()
    }

    /** Всего наговорено, мин. */
    fun minutesTalked(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TALKED, 0)

    /** Списать минуты с баланса (не ниже нуля) и добавить к «наговорено». */
    fun spendMinutes(context: Context, minutes: Int): Int {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The balance stops at zero, but talked time grows by the full amount. Example: 2 left,
        // spend 5 gives 0 left and +5 talked.
        val left = (minutesLeft(context) - minutes).coerceAtLeast(0)
        p.edit()
            .putInt(KEY_MINUTES, left)
            .putInt(KEY_TALKED, p.getInt(KEY_TALKED, 0) + minutes)
            .apply()
        return left
    }

    /** Начислить минуты на баланс. */
    fun addMinutes(context: Context, minutes: Int): Int {
        val left = minutesLeft(context) + minutes
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_MINUTES, left).apply()
        return left
    }

    /** Дописать завершённый звонок (наверх списка — свежие сверху). */
    fun addRecord(context: Context, record: CallRecord) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Кэп: старые записи выталкиваем, чтобы prefs не пухли неограниченно.
        val all = records(context).toMutableList().apply {
            add(0, record)
            // Keeps only the newest 100 records.
            if (size > 100) subList(100, size).clear()
        }
        p.edit().putString(KEY_RECORDS, encode(all)).apply()
    }

    /** Свежие сверху. */
    fun records(context: Context): List<CallRecord> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RECORDS, null)
            ?: return emptyList()
        return decode(raw)
    }

    /** Стирает историю и баланс. */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    private fun encode(list: List<CallRecord>): String =
        list.joinToString("\n") {
            // The name is the only free-text field; replacing '|' and newlines keeps one record
            // per line and four fields.
            listOf(it.peerName.replace("|", "/").replace("\n", " "), it.startedAt, it.durationSec, it.outcome.name)
                .joinToString("|")
        }

    // Неизвестный исход читается как MISSED; строки без времени начала пропускаются.
    private fun decode(raw: String): List<CallRecord> = raw.lines().mapNotNull { line ->
        val p = line.split("|")
        // Lines with fewer than four fields are dropped.
        if (p.size < 4) return@mapNotNull null
        val startedAt = p[1].toLongOrNull() ?: return@mapNotNull null
        val outcome = runCatching { CallRecord.Outcome.valueOf(p[3]) }.getOrDefault(CallRecord.Outcome.MISSED)
        // An unreadable duration becomes 0 instead of dropping the record.
        CallRecord(p[0], startedAt, p[2].toIntOrNull() ?: 0, outcome)
    }
}
