/*
 * Converts between epoch milliseconds and display strings with SimpleDateFormat patterns, and
 * formats a seconds count as a clock string. Each call builds a fresh formatter in the default
 * time zone and locale; null input gives "" or 0.
 */
package com.obnoria.module.utils

import java.text.SimpleDateFormat

object DateUtils {


    fun toYMD(time: Long?): String {
        return if (time == null) {
            ""
        } else {
            SimpleDateFormat("yyyy-MM-dd").format(time)
        }

    }

    fun toMonthDay(time: Long?): String {
        return if (time == null) {
            ""
        } else {
            SimpleDateFormat("MM-dd").format(time)
        }

    }

    fun toMinute(time: Long?): String {
        return if (time == null) {
            ""
        } else {
            // Only minutes and seconds of the epoch value are shown, in the default time zone:
            // 3,700,000 ms is 1 h 1 min 40 s and gives "01:40".
            SimpleDateFormat("mm:ss").format(time)
        }

    }

    fun toTime(time: String?): Long {
        return if (time == null) {
            0
        } else {
            // The string must match yyyy-MM-dd HH:mm:ss; otherwise parse throws ParseException,
            // which is not caught here.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time
        }
    }

    fun toYMDHMD(time: Long?): String {
        return if (time == null) {
            ""
        } else {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)
        }

    }

    fun generateTime(time: Long?): String {
        return if (time == null || time <= 0) {
            ""
        } else {
            // time is taken as seconds: 125 gives "02:05"; minutes are not capped, so 3600 gives
            // "60:00".
            val seconds = time % 60
            val minutes = time / 60

            String.format("%02d:%02d", minutes, seconds)
        }

    }
}
