package com.priverel.slushatelonline.core.model

enum class CallState {
    RINGING,    // идёт набор
    ACTIVE,     // соединение установлено
    ENDED,      // завершён
    DECLINED,   // сброшен/отклонён
    MISSED      // пропущен
}
