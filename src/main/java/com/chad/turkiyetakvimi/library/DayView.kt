/*
 * Converts the Date to the system default zone before taking the day number, so the shown day is
 * the local day. Both binders only store the decorators, which take effect when decorate runs, so
 * decorate must follow bind.
 */
package com.chad.turkiyetakvimi.library

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.time.ZoneId
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.util.Date

/** A cell's text: the Gregorian day number (bind) or the Hijri day number (bindHijri). */
class DayView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var decorators: List<DayDecorator>? = null

    fun bind(date: Date, decorators: List<DayDecorator>?) {
        this.decorators = decorators
        text = date.toInstant().atZone(ZoneId.systemDefault()).dayOfMonth.toString()
    }

    fun bindHijri(date: Date, decorators: List<DayDecorator>?) {
        this.decorators = decorators
        text = HijrahDate.from(date.toInstant().atZone(ZoneId.systemDefault()))[ChronoField.DAY_OF_MONTH].toString()
    }

    /**
     * Null decorators leave the cell unstyled.
     */
    fun decorate() {
        decorators?.forEach { it.decorate(this) }
    }
}
