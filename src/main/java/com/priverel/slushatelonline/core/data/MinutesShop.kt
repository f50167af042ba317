package com.priverel.slushatelonline.core.data

import android.content.Context

/**
 * Минутный пакет. Начисление идёт через [CallHistory.addMinutes].
 * Пакет сейчас начисляет минуты сразу, без списания с карты.
 */
object MinutesShop {

    data class Pack(
        val id: String,
        val minutes: Int,
        val priceRub: Int,
        val title: String,
        /** Подпись выгоды (не для минимального пакета). */
        val savingsLabel: String? = null,
    ) {
        /** Цена за 1 минуту, ₽. */
        val perMinuteRub: Double get() = priceRub.toDouble() / minutes
    }

    /**
     * Пакеты. Выгода — % скидки на минуту от минимального пакета.
     */
    val packs = listOf(
        Pack("p30", 30, 749, "Старт · 30 минут"),
        Pack("p60", 60, 1439, "Лайт · 60 минут", savingsLabel = "−4%"),
        Pack("p120", 120, 2799, "Стандарт · 120 минут", savingsLabel = "−7%"),
    )

    /**
     * Покупка пакета. Зачисляет минуты сразу, без списания с карты.
     * Возвращает результат [CallHistory.addMinutes].
     */
    fun purchase(context: Context, pack: Pack): Int =
        CallHistory.addMinutes(context, pack.minutes)
}
