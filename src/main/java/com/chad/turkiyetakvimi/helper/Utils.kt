package com.chad.turkiyetakvimi.helper

import com.chad.turkiyetakvimi.R
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField

object Utils {
    private val days = arrayOf("Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi")
    private val hijriMonths = arrayOf(
        "Muharrem", "Safer", "Rebiülevvel", "Rebiülahir", "Cemaziyelevvel", "Cemaziyelahir",
        "Recep", "Şaban", "Ramazan", "Şevval", "Zilkade", "Zilhicce"
    )
    private val noteColors = intArrayOf(
        R.color.note1, R.color.note2, R.color.note3, R.color.note4, R.color.note5, R.color.note6
    )

    /** The Turkish name of Calendar.DAY_OF_WEEK (1 is Pazar). */
    fun dayOfWeekToString(dayOfWeek: Int) = days[dayOfWeek - 1]

    /** The colour resource of a note day: n is the day or a stored colour number. */
    fun colorDate(n: Int) = noteColors[n % noteColors.size]

    /** The Hijri date (Umm al-Qura) of a Gregorian day with a zero-based month, as "d month y". */
    fun masehiToHijriah(year: Int, month: Int, day: Int): String {
        val hijri = HijrahDate.from(LocalDate.of(year, month + 1, day))
        return "${hijri[ChronoField.DAY_OF_MONTH]} ${hijriMonths[hijri[ChronoField.MONTH_OF_YEAR] - 1]} ${hijri[ChronoField.YEAR]}"
    }
}
