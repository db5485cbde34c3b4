package com.chad.turkiyetakvimi.models

import com.chad.turkiyetakvimi.helper.DateUtils
import com.chad.turkiyetakvimi.library.CalendarUtils
import java.util.Calendar

/** A day of the calendar; month is zero-based as in Calendar.MONTH. */
class CalendarDate(val calender: Calendar) {
    constructor(day: Int, month: Int, year: Int) : this(Calendar.getInstance().apply {
        clear()
        set(year, month, day)
    })

    constructor(millis: Long) : this(Calendar.getInstance().apply { timeInMillis = millis })

    val day get() = calender[Calendar.DAY_OF_MONTH]
    val month get() = calender[Calendar.MONTH]
    val year get() = calender[Calendar.YEAR]

    /** Calendar.DAY_OF_WEEK: 1 is Sunday, 7 Saturday. */
    val dayOfWeek get() = calender[Calendar.DAY_OF_WEEK]
    val isFree get() = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY
    val isToday get() = CalendarUtils.isToday(calender)

    fun monthToStringName() = DateUtils.monthToString(month)

    /** "day/month/year" with the zero-based month: the key form of the holidays in preferences. */
    fun toStringTwo() = "$day/$month/$year"
}
