/*
 * Compares Calendar fields: the same month needs equal year and month, and today also needs the
 * same day, read against the current time in the default zone.
 */
package com.chad.turkiyetakvimi.library

import java.util.Calendar

object CalendarUtils {
    fun isSameMonth(c1: Calendar, c2: Calendar) = c1[Calendar.YEAR] == c2[Calendar.YEAR] && c1[Calendar.MONTH] == c2[Calendar.MONTH]

    fun isToday(calendar: Calendar): Boolean {
        val today = Calendar.getInstance()
        return isSameMonth(calendar, today) && calendar[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]
    }
}
