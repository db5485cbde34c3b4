/*
 * Robolectric tests drive the month screen through AppDriver. A tapped day cell starts the note
 * screen for a result, and that screen is built from the started intent. The saved result is fed
 * back to the month screen, and the test waits until the list shows the note. Other tests fill the
 * event DAO directly before launch, or check that a blank note is refused. Every day used falls in
 * the month and year taken once from the clock when the test instance is made.
 */
package com.chad.turkiyetakvimi

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.turkiyetakvimi.AppDriver.cell
import com.chad.turkiyetakvimi.AppDriver.rows
import com.chad.turkiyetakvimi.feature.mainnew.MainNewActivity
import com.chad.turkiyetakvimi.feature.note.NoteActivity
import com.chad.turkiyetakvimi.models.EventAlarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NoteTest {
    /**
     * The clock is read once per test instance, and month and year are derived from it, so the
     * cells, the stored notes and the expected rows all share one month.
     */
    private val today = Calendar.getInstance()
    /**
     * Calendar.MONTH is zero-based; it is passed unchanged both to cell and to EventAlarm.month.
     */
    private val month = today[Calendar.MONTH]
    private val year = today[Calendar.YEAR]
    /**
     * As a getter it looks the application up on each use, so every test reaches the DAO of its
     * own fresh application.
     */
    private val dao get() = (RuntimeEnvironment.getApplication() as App).daoSession.eventDao

    /** Taps a day of this month on the month screen and opens the note screen that it asks for. */
    private fun openNote(main: MainNewActivity, day: Int): NoteActivity {
        main.window.decorView.findViewWithTag<View>("dayOfMonthContainer${cell(day, month, year)}").performClick()
        // Taking the next activity started for a result removes it from the shadow's queue, and
        // building NoteActivity from its intent hands the note screen the same extras.
        return Robolectric.buildActivity(NoteActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    }

    /** The day's cell has white text on the same colour as the day's row in the list. */
    private fun assertMarked(main: MainNewActivity, day: Int, note: String) {
        val n = cell(day, month, year)
        val root = main.window.decorView
        assertEquals(main.getColor(R.color.white), root.findViewWithTag<TextView>("dayOfMonthText$n").currentTextColor)
        // Rows read as "day note", so indexOf finds the first matching row, which with duplicates
        // is the earliest one.
        val row = rows(main).indexOf("$day $note")
        assertTrue(row >= 0)
        // The row index is used as the RecyclerView child index, so the row must be laid out as a
        // child at that position.
        val rowDay = main.findViewById<RecyclerView>(R.id.rvList).getChildAt(row).findViewById<View>(R.id.tvDay)
        assertEquals((rowDay.background as ColorDrawable).color, (root.findViewWithTag<View>("dayOfMonthContainer$n").background as ColorDrawable).color)
    }

    @Test
    fun savedNoteIsListedAndItsDayMarked() {
        val main = AppDriver.launch() as MainNewActivity
        val note = openNote(main, 5)
        note.findViewById<EditText>(R.id.etNote).setText("Diş hekimi")
        note.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(1, shadowOf(note).resultCode)
        assertTrue(note.isFinishing)
        // Hands the month screen the same result code of 1 that the note screen set, as the system
        // would on return.
        shadowOf(main).receiveResult(note.intent, 1, null)
        // Loading is asynchronous, so this waits until the row appears before checking colours.
        AppDriver.settle { "5 Diş hekimi" in rows(main) }
        assertMarked(main, 5, "Diş hekimi")
    }

    @Test
    fun storedNotesOnAnyDaysAreMarkedAfterARestart() {
        // Three notes are stored out of day order, with day 5 twice; the expected list is sorted
        // by day and keeps both duplicates.
        for (day in listOf(20, 5, 5)) dao.insert(EventAlarm().also { it.name = "Not $day"; it.day = day; it.month = month; it.year = year })
        // The grid is drawn before the list loads, and loading marks the note days for the next drawing.
        AppDriver.launch()
        val main = AppDriver.launch() as MainNewActivity
        assertEquals(listOf("5 Not 5", "5 Not 5", "20 Not 20"), rows(main))
        assertMarked(main, 5, "Not 5")
        assertMarked(main, 20, "Not 20")
    }

    @Test
    fun emptyNoteIsRefused() {
        val note = openNote(AppDriver.launch() as MainNewActivity, 5)
        note.findViewById<EditText>(R.id.etNote).setText("  ")
        note.findViewById<View>(R.id.btnSave).performClick()
        // Two spaces count as an empty note, which shows this toast, keeps the screen open and
        // stores nothing.
        assertEquals("Lütfen bir not yazın", ShadowToast.getTextOfLatestToast())
        assertFalse(note.isFinishing)
        assertEquals(0, dao.count())
    }
}
