/*
 * Reads the day, zero-based month, year and weekend flag from the intent, shows them, and on save
 * stores the trimmed text as a new EventAlarm. Saving also sets a day mark in preferences, then
 * returns result 1 to the caller that started it with request code 1.
 */
package com.chad.turkiyetakvimi.feature.note

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.chad.turkiyetakvimi.App
import com.chad.turkiyetakvimi.R
import com.chad.turkiyetakvimi.base.BaseActivity
import com.chad.turkiyetakvimi.helper.DateUtils
import com.chad.turkiyetakvimi.helper.PreferenceHelper
import com.chad.turkiyetakvimi.models.CalendarDate
import com.chad.turkiyetakvimi.models.EventAlarm

/** Writes a note on a day (month zero-based); a saved note closes the screen with result 1. */
class NoteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note)
        // Missing extras give day 1, month 0 and year 0; month must stay within 0 to 11 for
        // monthToString.
        val day = intent.getIntExtra(DAY, 1)
        val month = intent.getIntExtra(MONTH, 0)
        val year = intent.getIntExtra(YEAR, 0)
        findViewById<TextView>(R.id.tvDate).text = "$day ${DateUtils.monthToString(month)} $year"
        findViewById<View>(R.id.tvFree).visibility = if (intent.getBooleanExtra(IS_FREE, false)) View.VISIBLE else View.GONE
        val etNote = findViewById<EditText>(R.id.etNote)
        findViewById<View>(R.id.btnSave).setOnClickListener {
            val note = etNote.text.toString().trim()
            // Blank or whitespace-only text is refused and the screen stays open.
            if (note.isEmpty()) {
                Toast.makeText(this, R.string.empty_note, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // hour and minute stay 0, and insert fills in id.
            val event = EventAlarm()
            event.name = note
            event.day = day
            event.month = month
            event.year = year
            (application as App).daoSession.eventDao.insert(event)
            // The month screen redraws at once and marks the day by this key.
            PreferenceHelper(this).putBoolean("alarm_" + CalendarDate(day, month, year).toStringTwo(), true)
            // The mark set just above keeps the month zero-based: day 3 of month 0 in year y
            // becomes alarm_3/0/y.
            setResult(1)
            finish()
        }
    }

    object Start {
        fun execute(context: Context, activity: Activity, day: Int, month: Int, year: Int, isFree: Boolean) {
            val intent = Intent(context, NoteActivity::class.java)
                .putExtra(DAY, day).putExtra(MONTH, month).putExtra(YEAR, year).putExtra(IS_FREE, isFree)
            // Request code 1 pairs with the result code set on save.
            activity.startActivityForResult(intent, 1)
        }
    }

    /**
     * Extra keys; the tests read the same literal names.
     */
    companion object {
        private const val DAY = "day"
        private const val MONTH = "month"
        private const val YEAR = "year"
        private const val IS_FREE = "isFree"
    }
}
