package com.taobao.selvodor.utils

/**
 * AiStatistics compares these indexes to decide which events may fire.
 */
enum class PointStep(val index: Int) {
    INIT(1),
    START(2),
    FIRST_TOKEN(3),
    FIRST_VIEW(4),
    FIRST_REPLAY_TEXT(5),
    FIRST_REPLAY_TEXT_VIEW(6),
    END(7),
    FAIL(8),
    CANCEL(9)
}
