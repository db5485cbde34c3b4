package com.chad.turkiyetakvimi.helper

object DateUtils {
    private val months = arrayOf(
        "Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran",
        "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"
    )

    /** The Turkish name of a zero-based month. */
    fun monthToString(month: Int) = months[month]
}
