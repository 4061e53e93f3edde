/*
 * Compares the current local time with a window given in hours and minutes, counting everything as
 * minutes since midnight.
 */
package com.cytaria.powersave.superstrong.tool

import java.util.Calendar

object TimeRangeUtil {

    /** Whether now lies in [start, end); an end before the start runs over midnight. */
    fun inTimeRange(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int): Boolean {
        val calendar = Calendar.getInstance()
        val now = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
        val start = startHour * 60 + startMinute
        val end = endHour * 60 + endMinute
        // For 22:00 to 06:00, start 1320 is after end 360, so 23:30 (1410) and 05:00 (300) match
        // and 12:00 doesn't; equal start and end match nothing.
        return if (start <= end) now in start until end else now >= start || now < end
    }
}
