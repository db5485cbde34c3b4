/*
 * Shows one month as a grid of 42 tagged day cells inside a LinearLayout, under a title with the
 * month, the year and a Hijri range, plus arrow buttons and month and year pickers to change
 * month. Every move goes through refreshCalendar, which stores the shared currentCalendar and
 * redraws the title, the weekday headers and the day cells, in that order; the listener then gets
 * onMonthChanged. Cells are found by string tags made of a prefix and a 1-based index, and the
 * markDayAs methods work out from a date the same index that setDaysInCalendar gives that day. Day
 * colors and alarm backgrounds come from PreferenceHelper keys built with
 * CalendarDate.toStringTwo(), and the "ismuslim" preference chooses between the main-plus-Hijri
 * texts and the other text. Construction reads style attributes, inflates the layout and draws the
 * current month, so the header views exist before any focus or navigation call.
 */
package com.chad.turkiyetakvimi.library

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.chad.turkiyetakvimi.App
import com.chad.turkiyetakvimi.R
import com.chad.turkiyetakvimi.helper.DateUtils
import com.chad.turkiyetakvimi.helper.PreferenceHelper
import com.chad.turkiyetakvimi.helper.Utils
import com.chad.turkiyetakvimi.models.CalendarDate
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CustomCalendarView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null
) :
    LinearLayout(mContext, attrs) {
    /**
     * Colors filled once by getAttributes from init. calendarBackgroundColor is what
     * clearDayOfTheMonthStyle restores, and dayOfWeekTextColor is the text color of ordinary
     * in-month days.
     */
    private var calendarBackgroundColor = 0
    private var calendarTitleBackgroundColor = 0
    private var calendarTitleTextColor = 0
    private var weekLayoutBackgroundColor = 0
    private var dayOfWeekTextColor = 0
    private var dayOfMonthTextColor = 0
    private var disabledDayBackgroundColor = 0
    private var disabledDayTextColor = 0
    /**
     * Holds a color, read with getColor like the fields around it.
     */
    private var currentDayOfMonth = 0
    private var selectedDayTextColor = 0
    private var selectedDayBackground = 0
    /**
     * Drawable resource ids read with getResourceId, not color values.
     */
    private var previousMonthDrawableResource = 0
    private var nextMonthDrawableResource = 0
    /**
     * The Calendar passed to the last refreshCalendar call, kept by reference. Arrows and pickers
     * change it in place, and every reader dereferences it with !!, so nothing that reads it may
     * run before the first refresh in initializeCalendar.
     */
    private var currentCalendar: Calendar? = null
    /**
     * Created in initializeCalendar before the first draw; it supplies the ismuslim, holiday,
     * alarm and color keys.
     */
    private var preferenceHelper: PreferenceHelper? = null
    /**
     * Date whose cell markDayAsSelectedDay last highlighted; it stays null until the first call,
     * and while null nothing is cleared.
     */
    private var lastSelectedDay: Date? = null
    /**
     * Goes up by one on each next-month move and down by one on each previous-month move, and is
     * reset to 0 when a month or year is picked from a dialog.
     */
    private var currentMonthIndex = 0
    /**
     * Public. It is copied onto currentCalendar and onto every helper Calendar, so it decides the
     * column order and the cell indexes. A change shows only after the next refreshCalendar.
     * getWeekIndex and getMonthOffset lay out any value other than Calendar.SUNDAY as a
     * Monday-first week.
     */
    var firstDayOfWeek = Calendar.MONDAY
    /**
     * When false, setDaysInCalendar hides the texts of cells outside the month. It is read only
     * during a redraw.
     */
    private var isOverflowDateVisible = true
    /**
     * While null, day taps do nothing at all, including the overflow taps that would change the
     * month; arrows and pickers still redraw.
     */
    private var calendarListener: CalendarListener? = null
    private var locale: Locale? = null
    private var customTypeface: Typeface? = null
    private var decorators: List<DayDecorator>? = null
    /**
     * Receives what inflate(..., this, true) returns, which with attachToRoot is the root, that is
     * this view. All tag and id lookups go through it.
     */
    private var view: View? = null

    private var previousMonthButton: ImageView? = null
    private var nextMonthButton: ImageView? = null

    /**
     * Int flags that are 0 or 1, with at most one set at a time. The first tap on a header part
     * only sets its flag; a tap while the flag is set opens that part's picker.
     */
    private var isMonthFocus = 0
    private var isYearFocus = 0
    private var llMonth: LinearLayout? = null
    private var llYear: LinearLayout? = null
    private var ivMonthImg: ImageView? = null
    private var ivYearImg: ImageView? = null
    /**
     * Shared by all 42 containers; the lambda's view is the tapped container, not the field. The
     * index i is the tag after the container prefix, and the day is the number in that cell's main
     * text. Month and year are taken from currentCalendar, which matches only in-month days. So a
     * first-row cell (i ≤ 7) showing 22–31 moves to the previous month, and a cell 29–43 showing
     * 1–7 moves to the next month. Example: cell 3 showing 29 goes back a month, while cell 3
     * showing 1 reports day 1 of the shown month.
     */
    private val onDayOfMonthClickListener = View.OnClickListener { view: View ->
        val tag = view.tag as String
        val i = tag.substring(
            DAY_OF_MONTH_CONTAINER.length,
            tag.length
        )
        val dayOfMonthText = view
            .findViewWithTag<TextView>(DAY_OF_MONTH_TEXT + i)
        // A separate Calendar, so setting the tapped day leaves currentCalendar unchanged.
        val selectedCalendar = Calendar.getInstance()
        selectedCalendar.firstDayOfWeek = firstDayOfWeek
        selectedCalendar.time = currentCalendar!!.time
        val day = dayOfMonthText.text.toString().toInt()
        selectedCalendar[Calendar.DAY_OF_MONTH] = day
        val selectedDate = CalendarDate(
            selectedCalendar[Calendar.DAY_OF_MONTH],
            selectedCalendar[Calendar.MONTH],
            selectedCalendar[Calendar.YEAR]
        )
        if (calendarListener != null) {
            if (i.toInt() <= 7) {
                if (day in 22..31) {
                    previousMonth()
                } else {
                    calendarListener!!.onDateSelected(selectedDate)
                }
            } else if (i.toInt() in 29..43) {
                if (day in 1..7) {
                    nextMonth()
                } else {
                    calendarListener!!.onDateSelected(selectedDate)
                }
            } else {
                calendarListener!!.onDateSelected(selectedDate)
            }
        }
    }

    /**
     * Each value falls back to the given color or drawable when its R.styleable.CustomCalendarView
     * attribute is unset.
     */
    private fun getAttributes(attrs: AttributeSet?) {
        // The TypedArray is read for every field and then recycled in the last step, after which
        // it must not be touched.
        val attributes = mContext.obtainStyledAttributes(
            attrs, R.styleable.CustomCalendarView,
            0, 0
        )
        calendarBackgroundColor = attributes.getColor(
            R.styleable.CustomCalendarView_calendarBackgroundColor,
            resources.getColor(R.color.gray2)
        )
        calendarTitleBackgroundColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_titleLayoutBackgroundColor,
                resources.getColor(R.color.white)
            )
        calendarTitleTextColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_calendarTitleTextColor,
                resources.getColor(R.color.black)
            )
        weekLayoutBackgroundColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_weekLayoutBackgroundColor,
                resources.getColor(R.color.white)
            )
        dayOfWeekTextColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_dayOfWeekTextColor,
                resources.getColor(R.color.black)
            )
        dayOfMonthTextColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_dayOfMonthTextColor,
                resources.getColor(R.color.black)
            )
        disabledDayBackgroundColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_disabledDayBackgroundColor,
                resources.getColor(R.color.day_disabled_background_color)
            )
        // Not taken from attributes: it is always the gray2 resource. setDaysInCalendar compares
        // against this exact value to decide whether the sixth row shows.
        disabledDayTextColor = resources.getColor(R.color.gray2)
        selectedDayBackground = attributes
            .getColor(
                R.styleable.CustomCalendarView_selectedDayBackgroundColor,
                resources.getColor(R.color.selected_day_background)
            )
        selectedDayTextColor = attributes
            .getColor(
                R.styleable.CustomCalendarView_selectedDayTextColor,
                resources.getColor(R.color.white)
            )
        currentDayOfMonth = attributes
            .getColor(
                R.styleable.CustomCalendarView_currentDayOfMonthColor,
                resources.getColor(R.color.current_day_of_month)
            )
        previousMonthDrawableResource = attributes
            .getResourceId(
                R.styleable.CustomCalendarView_previousMonthDrawable,
                R.drawable.button_previous_month_selector
            )
        nextMonthDrawableResource = attributes
            .getResourceId(
                R.styleable.CustomCalendarView_previousMonthDrawable,
                R.drawable.button_next_month_selector
            )
        attributes.recycle()
    }

    /**
     * removeFocus runs first, so a header highlight does not survive the move. add(MONTH, 1)
     * clamps the day; for example, the 31st becomes the last day of a shorter next month. The
     * listener receives that clamped day together with the new month and year.
     */
    private fun nextMonth() {
        removeFocus()
        currentMonthIndex++
        currentCalendar!!.add(Calendar.MONTH, 1)
        refreshCalendar(currentCalendar)
        if (calendarListener != null) {
            val calendarDate = CalendarDate(
                currentCalendar!![Calendar.DAY_OF_MONTH], currentCalendar!![Calendar.MONTH],
                currentCalendar!![Calendar.YEAR]
            )
            calendarListener!!.onMonthChanged(calendarDate)
        }
    }

    /**
     * Mirror of nextMonth, moving one month back with the same day clamping and notification.
     */
    private fun previousMonth() {
        removeFocus()
        currentMonthIndex--
        currentCalendar!!.add(Calendar.MONTH, -1)
        refreshCalendar(currentCalendar)
        if (calendarListener != null) {
            val calendarDate = CalendarDate(
                currentCalendar!![Calendar.DAY_OF_MONTH], currentCalendar!![Calendar.MONTH],
                currentCalendar!![Calendar.YEAR]
            )
            calendarListener!!.onMonthChanged(calendarDate)
        }
    }

    /**
     * The order of steps matters. The header views must be found before removeFocus runs at the
     * end and before any arrow tap, because both dereference them with !!. The preferenceHelper
     * must also exist before the first refreshCalendar reads it. The fresh Calendar from
     * getInstance becomes currentCalendar.
     */
    private fun initializeCalendar() {
        val inflater = mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.custom_calendar_layout, this, true)
        preferenceHelper = PreferenceHelper(context)
        previousMonthButton = view!!.findViewById(R.id.leftButton)
        nextMonthButton = view!!.findViewById(R.id.rightButton)
        previousMonthButton!!.setOnClickListener { previousMonth() }
        nextMonthButton!!.setOnClickListener { nextMonth() }
        ivMonthImg = view!!.findViewById(R.id.ivMonthImg)
        ivYearImg = view!!.findViewById(R.id.ivYearImg)
        llMonth = view!!.findViewById(R.id.llMonth)
        llMonth!!.setOnClickListener {
            if (isMonthFocus == 0) {
                focusMonth()
            } else {
                // The labels are in Calendar month order, so a list position equals Calendar.MONTH
                // (0 for January) and the shown month starts out checked.
                val arrayMonth = arrayOf(
                    context.getString(R.string.january),
                    context.getString(R.string.february),
                    context.getString(R.string.march),
                    context.getString(R.string.april),
                    context.getString(R.string.may),
                    context.getString(R.string.june),
                    context.getString(R.string.july),
                    context.getString(R.string.august),
                    context.getString(R.string.september),
                    context.getString(R.string.october),
                    context.getString(R.string.november),
                    context.getString(R.string.december)
                )
                val builder = AlertDialog.Builder(context)
                builder.setSingleChoiceItems(
                    arrayMonth,
                    currentCalendar!![Calendar.MONTH]
                ) { dialog: DialogInterface, position: Int ->
                    dialog.dismiss()
                    // A picked month resets the arrow counter; the difference added below keeps
                    // the same year, because both months lie in 0..11.
                    currentMonthIndex = 0
                    // add() clamps the day, so the 31st becomes the chosen month's last day
                    // instead of carrying into the following month.
                    currentCalendar!!.add(Calendar.MONTH, position - currentCalendar!![Calendar.MONTH])
                    refreshCalendar(currentCalendar)
                    if (calendarListener != null) {
                        val calendarDate = CalendarDate(
                            currentCalendar!![Calendar.DAY_OF_MONTH], currentCalendar!![Calendar.MONTH],
                            currentCalendar!![Calendar.YEAR]
                        )
                        calendarListener!!.onMonthChanged(calendarDate)
                    }
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
        llYear = view!!.findViewById(R.id.llYear)
        llYear!!.setOnClickListener {
            if (isYearFocus == 0) {
                focusYear()
            } else {
                // Stays -1 when the shown year is outside the listed range, and then no row is
                // checked.
                var currPosition = -1
                // Ten slots, all overwritten by the loop below.
                val arrayYear = arrayOf(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
                )
                // Starts one below the first listed year because the loop pre-increments. With a
                // current year of Y, the list runs from Y-4 to Y+5.
                var year = Calendar.getInstance()[Calendar.YEAR] - 5

                for (i in arrayYear.indices) {
                    arrayYear[i] = "" + ++year
                    if (year == currentCalendar!![Calendar.YEAR]) {
                        currPosition = i
                    }
                }
                val builder = AlertDialog.Builder(context)
                builder.setSingleChoiceItems(
                    arrayYear,
                    currPosition
                ) { dialog: DialogInterface, position: Int ->
                    dialog.dismiss()
                    currentMonthIndex = 0
                    // Adds the year difference and keeps the month. Because add clamps the day,
                    // February 29 moved to a non-leap year becomes February 28.
                    currentCalendar!!.add(Calendar.YEAR, arrayYear[position].toInt() - currentCalendar!![Calendar.YEAR])
                    refreshCalendar(currentCalendar)
                    if (calendarListener != null) {
                        val calendarDate = CalendarDate(
                            currentCalendar!![Calendar.DAY_OF_MONTH], currentCalendar!![Calendar.MONTH],
                            currentCalendar!![Calendar.YEAR]
                        )
                        calendarListener!!.onMonthChanged(calendarDate)
                    }
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
        // Draws the current month first; removeFocus then clears both header highlights.
        refreshCalendar(Calendar.getInstance())
        removeFocus()
    }

    /**
     * Highlights the month part in lightgray, shows its image and clears the year part, so the
     * next tap on the month opens its picker.
     */
    fun focusMonth() {
        isMonthFocus = 1
        isYearFocus = 0
        llMonth!!.setBackgroundColor(context.resources.getColor(R.color.lightgray))
        llYear!!.setBackgroundColor(context.resources.getColor(R.color.transparant))
        ivMonthImg!!.visibility = View.VISIBLE
        ivYearImg!!.visibility = View.GONE
    }

    /**
     * Same as focusMonth for the year part; the two focus states exclude each other.
     */
    fun focusYear() {
        isYearFocus = 1
        isMonthFocus = 0
        llMonth!!.setBackgroundColor(context.resources.getColor(R.color.transparant))
        llYear!!.setBackgroundColor(context.resources.getColor(R.color.lightgray))
        ivMonthImg!!.visibility = View.GONE
        ivYearImg!!.visibility = View.VISIBLE
    }

    /**
     * Clears both flags and highlights. Construction and every arrow move call it.
     */
    fun removeFocus() {
        isMonthFocus = 0
        isYearFocus = 0
        llMonth!!.setBackgroundColor(context.resources.getColor(R.color.transparant))
        llYear!!.setBackgroundColor(context.resources.getColor(R.color.transparant))
        ivMonthImg!!.visibility = View.GONE
        ivYearImg!!.visibility = View.GONE
    }

    /**
     * The Hijri range comes from Utils.masehiToHijriah for day 1 and for the last day given by
     * endDate; both calls receive the 0-based Calendar.MONTH. The range shows only while
     * "ismuslim" is true, which is also the default when the key is unset.
     */
    private fun initializeTitleLayout() {
        val monthTitle = view!!.findViewById<TextView>(R.id.monthTitle)
        monthTitle.text = DateUtils.monthToString(currentCalendar!![Calendar.MONTH])
        val yearTitle = view!!.findViewById<TextView>(R.id.yearTitle)
        yearTitle.text = "" + currentCalendar!![Calendar.YEAR]
        val startHijri = Utils.masehiToHijriah(
            currentCalendar!![Calendar.YEAR],
            currentCalendar!![Calendar.MONTH], 1
        )
        val endHijri = Utils.masehiToHijriah(
            currentCalendar!![Calendar.YEAR], currentCalendar!![Calendar.MONTH],
            endDate(currentCalendar!![Calendar.MONTH], currentCalendar!![Calendar.YEAR])
        )
        val hijriDateTitle = view!!.findViewById<TextView>(R.id.hijriDateTitle)
        hijriDateTitle.text = "$startHijri - $endHijri"
        if (preferenceHelper!!.getBoolean("ismuslim", true)) {
            hijriDateTitle.visibility = View.VISIBLE
        } else {
            hijriDateTitle.visibility = View.GONE
        }
    }

    /**
     * Returns the number of days in month m (0-based, as in Calendar.MONTH) of year y. The day is
     * set to 1 before the query, so a today of the 31st cannot push a shorter month into the next
     * one when the fields are resolved. For m = 1 in a leap year it returns 29.
     */
    fun endDate(m: Int, y: Int): Int {
        val mCalendar = Calendar.getInstance()
        mCalendar[Calendar.YEAR] = y
        mCalendar[Calendar.MONTH] = m
        mCalendar[Calendar.DAY_OF_MONTH] = 1
        return mCalendar.getActualMaximum(Calendar.DATE)
    }

    /**
     * The names come from days_sunday_array in array order. Names longer than three characters are
     * cut to three and upper-cased with the default locale; shorter ones stay as written.
     * getWeekIndexTitle returns its index unchanged, so entry k goes to the header tagged
     * dayOfWeek + k, whatever firstDayOfWeek is.
     */
    private fun initializeWeekLayout() {
        var day: String
        val days = resources.getStringArray(R.array.days_sunday_array)
        for (daysIndex in days.indices) {
            day = days[daysIndex]
            if (day.length > 3) {
                day = day.substring(0, 3).uppercase(Locale.getDefault())
            }

            val dayOfWeek = view!!.findViewWithTag<TextView>(
                DAY_OF_WEEK + getWeekIndexTitle(daysIndex, currentCalendar)
            )
            dayOfWeek.text = day
        }
    }

    /**
     * Lays out the six-week grid for currentCalendar's month. ccCalendar is pinned to the 1st of
     * that month, and dayOfMonthCalendar walks from the grid's first cell, one day per cell.
     */
    private fun setDaysInCalendar() {
        val ccCalendar = Calendar.getInstance()
        ccCalendar.time = currentCalendar!!.time
        ccCalendar[Calendar.DAY_OF_MONTH] = 1
        ccCalendar.firstDayOfWeek = firstDayOfWeek
        // Gives the column (1–7) of the month's first day. With a non-Sunday week start, Sunday
        // maps to 7 and other days to DAY_OF_WEEK - 1; with a Sunday start, DAY_OF_WEEK is used as
        // is.
        val currentWeekIndex = getWeekIndex(ccCalendar[Calendar.DAY_OF_WEEK], ccCalendar)
        val currentMonthDays = ccCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val dayOfMonthCalendar = ccCalendar.clone() as Calendar
        // Steps back to the grid's first cell. Example with a Monday start: a month beginning on a
        // Wednesday has index 3, so the grid starts two days earlier on Monday and the 1st lands
        // in cell 3.
        dayOfMonthCalendar.add(Calendar.DAY_OF_MONTH, -(currentWeekIndex - 1))
        // Passes the displayed month (0-based) and year on to App on every redraw.
        App.setAppMonth(currentCalendar!![Calendar.MONTH])
        App.setAppYear(currentCalendar!![Calendar.YEAR])
        // cells of the 42-cell grid left over after the days of this month
        val trailingDays = 42 - (currentMonthDays + currentWeekIndex - 1)
        // Cells are filled from 1 to 42 in order, while dayOfMonthCalendar advances one day at the
        // end of each pass.
        for (i in 1..42) {
            val dayOfMonthContainer = view!!.findViewWithTag<ViewGroup>(DAY_OF_MONTH_CONTAINER + i)
            // The padding is in pixels.
            dayOfMonthContainer.setPadding(10, 10, 10, 10)
            val dayOfMonthText = view!!.findViewWithTag<DayView>(DAY_OF_MONTH_TEXT + i)
            // Each cell holds three DayViews: the main text, the Hijri line at 8sp,
            // and the other text. Which ones show is chosen further down.
            val dayOfMonthHijriText = view!!.findViewWithTag<DayView>("JavaOfMonthText$i")
            dayOfMonthHijriText.bindHijri(dayOfMonthCalendar.time, decorators)
            dayOfMonthHijriText.visibility = View.VISIBLE
            // The TextView textSize setter takes sp.
            dayOfMonthHijriText.textSize = 8f
            if (customTypeface != null) {
                dayOfMonthHijriText.typeface = customTypeface
            }
            val dayOfMonthOtherText = view!!
                .findViewWithTag<DayView>(DAY_OF_MONTH_OTHER_TEXT + i)
            dayOfMonthOtherText.bind(dayOfMonthCalendar.time, decorators)
            // Hidden for now; the visibility step after the color branches decides whether it
            // shows.
            dayOfMonthOtherText.visibility = View.GONE
            if (customTypeface != null) {
                dayOfMonthOtherText.typeface = customTypeface
            }
            dayOfMonthContainer.setOnClickListener(null)
            // The same listener serves every cell; it reads the cell's index back from its tag.
            dayOfMonthContainer.setOnClickListener(onDayOfMonthClickListener)
            dayOfMonthText.bind(dayOfMonthCalendar.time, decorators)
            dayOfMonthText.visibility = View.VISIBLE
            if (customTypeface != null) {
                dayOfMonthText.typeface = customTypeface
            }
            // Cells that CalendarUtils.isSameMonth does not place in ccCalendar's month take the
            // grey branch below.
            val shouldBeDisplayedGrey =
                !CalendarUtils.isSameMonth(ccCalendar, dayOfMonthCalendar)
            if (!shouldBeDisplayedGrey) {
                dayOfMonthContainer.setBackgroundResource(R.drawable.gradient_white)
                val calendarDate = CalendarDate(dayOfMonthCalendar.timeInMillis)
                // Red text goes to CalendarDate dayOfWeek 1 and to any date whose toStringTwo()
                // key is stored as true. dayOfWeek 7 gets darkblue, and all other days use
                // dayOfWeekTextColor.
                if (calendarDate.dayOfWeek == 1 || preferenceHelper!!.getBoolean(calendarDate.toStringTwo())) {
                    dayOfMonthText.setTextColor(ContextCompat.getColor(context, R.color.red))
                    dayOfMonthOtherText.setTextColor(ContextCompat.getColor(context, R.color.red))
                    dayOfMonthHijriText.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else if (calendarDate.dayOfWeek == 7) {
                    dayOfMonthText.setTextColor(ContextCompat.getColor(context, R.color.darkblue))
                    dayOfMonthOtherText.setTextColor(ContextCompat.getColor(context, R.color.darkblue))
                    dayOfMonthHijriText.setTextColor(ContextCompat.getColor(context, R.color.darkblue))
                } else {
                    dayOfMonthText.setTextColor(dayOfWeekTextColor)
                    dayOfMonthOtherText.setTextColor(dayOfWeekTextColor)
                    dayOfMonthHijriText.setTextColor(dayOfWeekTextColor)
                }

                // The today gradient replaces the white one set above.
                if (calendarDate.isToday) {
                    dayOfMonthContainer.setBackgroundResource(R.drawable.gradient_today)
                }
                // Alarm styling runs last in this branch, so its white text and solid background
                // replace the colors and the today gradient set above.
                if (preferenceHelper!!.getBoolean("alarm_" + calendarDate.toStringTwo())) {
                    dayOfMonthText.setTextColor(ContextCompat.getColor(context, R.color.white))
                    dayOfMonthOtherText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    dayOfMonthHijriText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    val color = preferenceHelper!!.getInt("color_" + calendarDate.toStringTwo())
                    // When getInt gives 0, Utils.colorDate receives the day of the month;
                    // otherwise it receives the stored value.
                    if (color == 0) {
                        dayOfMonthContainer.setBackgroundColor(
                            resources.getColor(
                                Utils.colorDate(calendarDate.day)
                            )
                        )
                    } else {
                        dayOfMonthContainer.setBackgroundColor(resources.getColor(Utils.colorDate(color)))
                    }
                }
            } else {
                // Overflow days keep the white gradient but get the grey disabledDayTextColor,
                // which the sixth-row check after the loop relies on.
                dayOfMonthContainer.setBackgroundResource(R.drawable.gradient_white)
                dayOfMonthText.setTextColor(disabledDayTextColor)
                dayOfMonthOtherText.setTextColor(disabledDayTextColor)
                dayOfMonthHijriText.setTextColor(disabledDayTextColor)
                // Example: for a 30-day month whose 1st is in column 3, 42 - (30 + 2) = 10 cells
                // trail. Cells 33–35 show grey next-month days, and cells 36–42 are hidden.
                if (!isOverflowDateVisible) {
                    dayOfMonthText.visibility = View.GONE
                    dayOfMonthOtherText.visibility = View.GONE
                    dayOfMonthHijriText.visibility = View.GONE
                } else {
                    // hide the sixth row when it only holds days of the next month
                    if (i >= 36 && trailingDays / 7.0f >= 1f) {
                        dayOfMonthText.visibility = View.GONE
                        dayOfMonthOtherText.visibility = View.GONE
                        dayOfMonthHijriText.visibility = View.GONE
                    }
                }
            }
            // Runs after the overflow branch, and sets the visibility of every day that it left shown.
            if (dayOfMonthText.visibility == View.GONE) {
                // an overflow day hidden above stays hidden
            } else if (preferenceHelper!!.getBoolean("ismuslim", true)) {
                // The main and Hijri texts are shown, and the other text is removed.
                dayOfMonthHijriText.visibility = View.VISIBLE
                dayOfMonthText.visibility = View.VISIBLE
                dayOfMonthOtherText.visibility = View.GONE
            } else {
                // INVISIBLE keeps the space of the main and Hijri texts in the cell while the
                // other text shows.
                dayOfMonthHijriText.visibility = View.INVISIBLE
                dayOfMonthText.visibility = View.INVISIBLE
                dayOfMonthOtherText.visibility = View.VISIBLE
            }
            // Runs after colors and visibility are set, for all three texts of the cell.
            dayOfMonthText.decorate()
            dayOfMonthOtherText.decorate()
            dayOfMonthHijriText.decorate()
            // Moves to the next cell's date; crossing month ends is handled by Calendar.
            dayOfMonthCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        // The whole sixth row is hidden when its first cell, 36, got the disabled grey, which the
        // loop gives to days outside the month; the rest of that row then follows the month as
        // well. This also covers setShowOverflowDate(false), because the grey is set before the
        // texts are hidden.
        val sixthRow = view!!.findViewWithTag<ViewGroup>("weekRow6")
        val sixthRowFirstDay = view!!.findViewWithTag<DayView>(DAY_OF_MONTH_TEXT + 36)
        if (sixthRowFirstDay.currentTextColor == disabledDayTextColor) {
            sixthRow.visibility = View.GONE
        } else {
            sixthRow.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the previously selected cell to the plain calendarBackgroundColor, not to the
     * gradient drawn by setDaysInCalendar. A null date means there was no earlier selection, and
     * nothing happens.
     */
    private fun clearDayOfTheMonthStyle(date: Date?) {
        if (date != null) {
            // Each read of todaysCalendar builds a new Calendar, so changing its time here affects
            // nothing else.
            val todaysCalendar = todaysCalendar
            todaysCalendar.firstDayOfWeek = firstDayOfWeek
            todaysCalendar.time = date
            val dayOfMonthContainer = getDayOfMonthContainer(todaysCalendar)
            dayOfMonthContainer.setBackgroundColor(calendarBackgroundColor)
        }
    }

    /**
     * The cast requires the view tagged with this index to be a DayView.
     */
    private fun getDayOfMonthText(currentCalendar: Calendar): DayView {
        return getView(DAY_OF_MONTH_TEXT, currentCalendar) as DayView
    }

    /**
     * The cast requires the day containers in the layout to be RelativeLayouts.
     */
    private fun getDayOfMonthContainer(currentCalendar: Calendar): RelativeLayout {
        return getView(DAY_OF_MONTH_CONTAINER, currentCalendar) as RelativeLayout
    }

    /**
     * The 1-based cell index is the day of the month plus the column offset of the month's 1st.
     * Example with a Monday start and a month beginning on a Wednesday: the offset is 2, so the
     * 15th is cell 17, the same cell setDaysInCalendar gives it.
     */
    private fun getDayIndexByDate(currentCalendar: Calendar): Int {
        val currentMonthOffset = getMonthOffset(currentCalendar)
        return currentCalendar[Calendar.DATE] + currentMonthOffset
    }

    /**
     * Returns the 0-based column of the month's 1st. A Sunday start gives DAY_OF_WEEK - 1; any
     * other start counts Monday as 0 and Sunday as 6. The offset comes from the date's own month,
     * so it matches the grid only while that month is displayed.
     */
    private fun getMonthOffset(currentCalendar: Calendar): Int {
        val localCalendar = Calendar.getInstance()
        localCalendar.firstDayOfWeek = firstDayOfWeek
        localCalendar.time = currentCalendar.time
        localCalendar[Calendar.DAY_OF_MONTH] = 1
        val dayOfWeek = localCalendar.firstDayOfWeek
        var offset = localCalendar[Calendar.DAY_OF_WEEK]
        if (dayOfWeek == Calendar.SUNDAY) {
            offset -= 1
        } else if (offset == Calendar.SUNDAY) {
            offset = 6
        } else {
            offset -= 2
        }
        return offset
    }

    /**
     * Turns a Calendar DAY_OF_WEEK into a 1-based grid column: unchanged for a Sunday start,
     * otherwise shifted so Monday is 1 and Sunday is 7 (the SATURDAY constant).
     */
    private fun getWeekIndex(weekIndex: Int, currentCalendar: Calendar?): Int {
        var index = weekIndex
        if (currentCalendar!!.firstDayOfWeek != Calendar.SUNDAY) {
            if (index == Calendar.SUNDAY) {
                index = Calendar.SATURDAY
            } else {
                index -= 1
            }
        }
        return index
    }

    /**
     * Returns weekIndex unchanged for every input, since the branch assigns 0 only where index is
     * already 0.
     */
    private fun getWeekIndexTitle(weekIndex: Int, currentCalendar: Calendar?): Int {
        var index = weekIndex
        if (currentCalendar!!.firstDayOfWeek != 0 && index == 0) {
            index = 0
        }
        return index
    }

    /**
     * Builds the tag from the key prefix and the index worked out from the date, then looks it up
     * in the inflated layout.
     */
    private fun getView(key: String, currentCalendar: Calendar): View {
        val dayOfMonthIndex = getDayIndexByDate(currentCalendar)
        return view!!.findViewWithTag("$key$dayOfMonthIndex")
    }

    /**
     * Each access gives a new Calendar at the current time with firstDayOfWeek applied; callers
     * then overwrite its time.
     */
    private val todaysCalendar: Calendar
        get() {
            val todaysCalendar = Calendar.getInstance()
            todaysCalendar.firstDayOfWeek = firstDayOfWeek
            return todaysCalendar
        }

    /**
     * Keeps the caller's Calendar object itself and writes firstDayOfWeek into it, so later arrow
     * or picker moves change that same object. A null argument throws at the !!. It draws the
     * title, then the weekday headers, then the cells.
     */
    fun refreshCalendar(currentCalendar: Calendar?) {
        this.currentCalendar = currentCalendar
        currentCalendar!!.firstDayOfWeek = firstDayOfWeek
        locale = mContext.resources.configuration.locale
        initializeTitleLayout()
        initializeWeekLayout()
        setDaysInCalendar()
    }

    /**
     * Acts only for a non-null calendar that CalendarUtils.isToday accepts, and replaces that
     * cell's background with gradient_blue.
     */
    fun markDayAsCurrentDay(calendar: Calendar?) {
        if (calendar != null && CalendarUtils.isToday(calendar)) {
            val dayOfMonthContainer = getDayOfMonthContainer(calendar)
            dayOfMonthContainer.setBackgroundResource(R.drawable.gradient_blue)
        }
    }

    /**
     * Uses the same alarm key test as setDaysInCalendar, but paints selectedDayBackground and
     * leaves the text colors alone. A null calendar throws at the !!.
     */
    fun markDayAsAlarmDay(calendar: Calendar?) {
        val calendarDate = CalendarDate(calendar!!.timeInMillis)
        if (preferenceHelper!!.getBoolean("alarm_" + calendarDate.toStringTwo())) {
            val dayOfMonthContainer = getDayOfMonthContainer(calendar)
            dayOfMonthContainer.setBackgroundColor(selectedDayBackground)
        }
    }

    /**
     * Uses the same test as the red text in setDaysInCalendar, but colors only the cell's main
     * text.
     */
    fun markDayAsSunday(calendar: Calendar?) {
        val calendarDate = CalendarDate(calendar!!.timeInMillis)
        if (calendarDate.dayOfWeek == 1 || preferenceHelper!!.getBoolean(calendarDate.toStringTwo())) {
            val dayOfMonthText = getDayOfMonthText(calendar)
            dayOfMonthText.setTextColor(resources.getColor(R.color.red))
        }
    }

    /**
     * Clears the old highlight, remembers the new date, then paints selectedDayBackground, so this
     * method keeps at most one cell highlighted. Both cells are found by the date's position in
     * its month.
     */
    fun markDayAsSelectedDay(currentDate: Date) {
        val selectedDayCalendar = todaysCalendar
        selectedDayCalendar.firstDayOfWeek = firstDayOfWeek
        selectedDayCalendar.time = currentDate
        clearDayOfTheMonthStyle(lastSelectedDay)
        storeLastValues(currentDate)
        val dayOfMonthContainer = getDayOfMonthContainer(selectedDayCalendar)
        dayOfMonthContainer.setBackgroundColor(selectedDayBackground)
    }

    private fun storeLastValues(date: Date) {
        lastSelectedDay = date
    }

    fun setCalendarListener(calendarListener: CalendarListener?) {
        this.calendarListener = calendarListener
    }

    /**
     * Takes effect only at the next refreshCalendar.
     */
    fun setShowOverflowDate(isOverFlowEnabled: Boolean) {
        isOverflowDateVisible = isOverFlowEnabled
    }

    /**
     * Tag prefixes: day cells are tagged prefix + 1..42, and weekday headers dayOfWeek + array
     * position. The Hijri text prefix is written out in setDaysInCalendar.
     */
    companion object {
        private const val DAY_OF_MONTH_CONTAINER = "dayOfMonthContainer"
        private const val DAY_OF_WEEK = "dayOfWeek"
        private const val DAY_OF_MONTH_TEXT = "dayOfMonthText"
        private const val DAY_OF_MONTH_OTHER_TEXT = "dayOfMonthOtherText"
    }

    /**
     * Placed after all property initializers, which Kotlin runs in declaration order, so defaults
     * such as firstDayOfWeek and the click listener exist before drawing. Attributes are read
     * before initializeCalendar draws.
     */
    init {
        getAttributes(attrs)
        initializeCalendar()
    }
}
