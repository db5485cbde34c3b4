/*
 * Callbacks for a chosen day and a changed month; either date may be null.
 */
package com.chad.turkiyetakvimi.library

import com.chad.turkiyetakvimi.models.CalendarDate

interface CalendarListener {
    fun onDateSelected(date: CalendarDate?)
    fun onMonthChanged(date: CalendarDate?)
}
