/*
 * Robolectric tests of the month grid: titles, weekday headers, cell texts and colours, the
 * background image, the list of the month's built-in days, the arrows, the year and month pickers,
 * and taps on days. A fresh MainNewActivity is launched before each test. Cells are found by view
 * tags numbered from 1 in Monday-first order, with AppDriver.cell turning a date into that number.
 */
package com.chad.turkiyetakvimi

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.chad.turkiyetakvimi.AppDriver.cell
import com.chad.turkiyetakvimi.AppDriver.rows
import com.chad.turkiyetakvimi.AppDriver.showMonth
import com.chad.turkiyetakvimi.AppDriver.text
import com.chad.turkiyetakvimi.feature.mainnew.MainNewActivity
import com.chad.turkiyetakvimi.feature.note.NoteActivity
import com.chad.turkiyetakvimi.library.CustomCalendarView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MonthScreenTest {
    private lateinit var activity: MainNewActivity
    /**
     * Read on each use, so it follows the current activity.
     */
    private val root get() = activity.window.decorView

    @Before
    fun start() {
        activity = AppDriver.launch() as MainNewActivity
    }

    /**
     * Turns a colour resource into the ARGB value that currentTextColor returns.
     */
    private fun color(id: Int) = activity.getColor(id)
    private fun dayText(n: Int) = root.findViewWithTag<TextView>("dayOfMonthText$n")
    /**
     * Month name, year and Hijri range, in that order.
     */
    private fun titles() = listOf(R.id.monthTitle, R.id.yearTitle, R.id.hijriDateTitle).map { activity.findViewById<TextView>(it).text.toString() }

    /** Taps a title once (it is highlighted) and again: the picker's list. */
    private fun picker(title: Int, highlight: Int): ListView {
        activity.findViewById<View>(title).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(highlight).visibility)
        activity.findViewById<View>(title).performClick()
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView
    }

    /**
     * Each entry's toString, in list order.
     */
    private fun ListView.items() = (0 until count).map { adapter.getItem(it).toString() }

    /**
     * Robolectric records the resource id the drawable was loaded from.
     */
    private fun background() = shadowOf(activity.findViewById<ImageView>(R.id.ivImg).drawable).createdFromResId

    @Test
    fun startShowsTodaysMonth() {
        val today = Calendar.getInstance()
        val turkish = Locale.forLanguageTag("tr")
        assertEquals("Takvim", activity.supportActionBar!!.title)
        assertEquals(SimpleDateFormat("EEEE, d MMMM yyyy", turkish).format(today.time), activity.findViewById<TextView>(R.id.activity_main_text_day_of_month).text.toString())
        // LLLL is the standalone month name, as a calendar title uses.
        assertEquals(listOf(SimpleDateFormat("LLLL", turkish).format(today.time), "${today[Calendar.YEAR]}"), titles().take(2))
        // Headers run from Monday to Sunday.
        assertEquals(listOf("Pzt", "Sal", "Çar", "Per", "Cum", "Cmt", "Paz"), (0..6).map { text(root, "dayOfWeek$it") })
        // For example, a month starting on a Sunday has offset (1 + 5) % 7 = 6, so its day 10 is
        // cell 16.
        val n = cell(today[Calendar.DAY_OF_MONTH], today[Calendar.MONTH], today[Calendar.YEAR])
        assertEquals("${today[Calendar.DAY_OF_MONTH]}", dayText(n).text.toString())
        // The same cell carries today's Hijri day number.
        assertEquals("${HijrahDate.now()[ChronoField.DAY_OF_MONTH]}", text(root, "JavaOfMonthText$n"))
        val highlight = root.findViewWithTag<View>("dayOfMonthContainer$n").background as GradientDrawable
        // Today's cell is marked by its background fill colour.
        assertEquals(color(R.color.current_day_of_month), highlight.color!!.defaultColor)
    }

    @Test
    fun arrowsChangeGridTitlesBackgroundAndList() {
        showMonth(activity, 4, 2025)
        // From month 4, one step right shows month 5.
        activity.findViewById<View>(R.id.rightButton).performClick()
        AppDriver.settle()
        assertEquals(listOf("Haziran", "2025", "5 Zilhicce 1446 - 5 Muharrem 1447"), titles())
        // Background resources follow the one-based month: bg6 for month 5, bg4 for month 3.
        assertEquals(R.drawable.bg6, background())
        assertEquals(listOf("6-9 Kurban Bayramı"), rows(activity))
        // Two steps left land on month 3.
        activity.findViewById<View>(R.id.leftButton).performClick()
        activity.findViewById<View>(R.id.leftButton).performClick()
        AppDriver.settle()
        assertEquals(listOf("Nisan", "2025"), titles().take(2))
        assertEquals(R.drawable.bg4, background())
        assertEquals(listOf("1 Ramazan Bayramı", "23 Ulusal Egemenlik ve Çocuk Bayramı"), rows(activity))
        // April 2025 fits five weeks: the sixth row is hidden.
        assertEquals(View.GONE, root.findViewWithTag<View>("weekRow6").visibility)
    }

    @Test
    fun yearPickerOffersTenYearsAroundThisOne() {
        val year = Calendar.getInstance()[Calendar.YEAR]
        val list = picker(R.id.llYear, R.id.ivYearImg)
        // Ten years, from four before this one to five after.
        assertEquals(((year - 4)..(year + 5)).map { "$it" }, list.items())
        // Choosing the first entry shows that year.
        list.performItemClick(null, 0, 0)
        AppDriver.settle()
        assertEquals("${year - 4}", titles()[1])
    }

    @Test
    fun monthPickerShowsTheChosenMonth() {
        // From 31 January, February is shown at its last day, not carried into March.
        activity.findViewById<CustomCalendarView>(R.id.calendar_view_indonesia).refreshCalendar(Calendar.getInstance().apply { set(2025, 0, 31) })
        picker(R.id.llMonth, R.id.ivMonthImg).performItemClick(null, 1, 0)
        AppDriver.settle()
        assertEquals(listOf("Şubat", "2025"), titles().take(2))
        assertEquals(R.drawable.bg2, background())
        showMonth(activity, 0, 2025)
        val list = picker(R.id.llMonth, R.id.ivMonthImg)
        // All twelve Turkish month names, from month 0.
        assertEquals(listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"), list.items())
        list.performItemClick(null, 2, 0)
        AppDriver.settle()
        assertEquals(listOf("Mart", "2025", "1 Ramazan 1446 - 2 Şevval 1446"), titles())
        // A span of days appears as one row with a dash range.
        assertEquals(listOf("30-31 Ramazan Bayramı"), rows(activity))
        assertEquals(R.drawable.bg3, background())
        // March 2025 starts on a Saturday and needs a sixth week.
        assertEquals(View.VISIBLE, root.findViewWithTag<View>("weekRow6").visibility)
        // A Saturday start gives offset (7 + 5) % 7 = 5, so day 31 is cell 36.
        assertEquals("31", dayText(36).text.toString())
    }

    @Test
    fun cellColoursFollowTheWeekAndTheHolidays() {
        // The shown month does not start on Monday, so cell 1 holds a day of the month before, in
        // grey.
        showMonth(activity, 5, 2025)
        assertEquals(color(R.color.gray2), dayText(1).currentTextColor) // 26 May
        assertEquals(color(R.color.red), dayText(cell(1, 5, 2025)).currentTextColor) // Sunday
        assertEquals(color(R.color.red), dayText(cell(6, 5, 2025)).currentTextColor) // Kurban Bayramı, a Friday
        assertEquals(color(R.color.red), dayText(cell(9, 5, 2025)).currentTextColor) // its last day, a Monday
        assertEquals(color(R.color.darkblue), dayText(cell(14, 5, 2025)).currentTextColor) // Saturday
        // An ordinary weekday stays black.
        assertEquals(color(R.color.black), dayText(cell(10, 5, 2025)).currentTextColor)
    }

    @Test
    fun tappingDaysOpensNotesOrTurnsTheMonth() {
        showMonth(activity, 5, 2025)
        // Tapping a day of the shown month opens a note for it, started for result with code 1 and
        // a zero-based month in the extras.
        root.findViewWithTag<View>("dayOfMonthContainer${cell(15, 5, 2025)}").performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NoteActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1, started.requestCode)
        assertEquals(listOf(15, 5, 2025), listOf("day", "month", "year").map { started.intent.getIntExtra(it, -1) })
        assertEquals(true, started.intent.getBooleanExtra("isFree", false)) // a Sunday
        // A leading cell belongs to the previous month, and tapping it turns the grid back.
        root.findViewWithTag<View>("dayOfMonthContainer1").performClick() // 26 May
        AppDriver.settle()
        assertEquals("Mayıs", titles()[0])
        showMonth(activity, 5, 2025)
        // A trailing cell of the next month turns the grid forward.
        root.findViewWithTag<View>("dayOfMonthContainer37").performClick() // 1 July
        AppDriver.settle()
        assertEquals("Temmuz", titles()[0])
        // The new month's list is shown too.
        assertEquals(listOf("15 Demokrasi Bayramı"), rows(activity))
    }
}
