/*
 * Runs the main calendar screen: it asks for ad consent, starts the ad SDK at most once per
 * activity instance, and ties a month calendar, a per-month background picture and an event list
 * to a presenter. The presenter is built with this activity as its view, and its results come back
 * through showData, which refills the list adapter. App.month and App.year hold the month on
 * screen and drive every event reload. App.appMonth and App.appYear are set to today's month in
 * initView and used whenever the calendar is redrawn. Menu items open the islamic-mode dialog, an
 * about box, the store page and a share chooser.
 */
package com.chad.turkiyetakvimi.feature.mainnew

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.turkiyetakvimi.App
import com.chad.turkiyetakvimi.R
import com.chad.turkiyetakvimi.base.BaseActivity
import com.chad.turkiyetakvimi.feature.memorial.MemorialDayActivity
import com.chad.turkiyetakvimi.feature.note.NoteActivity
import com.chad.turkiyetakvimi.helper.Utils
import com.chad.turkiyetakvimi.library.CalendarListener
import com.chad.turkiyetakvimi.library.CustomCalendarView
import com.chad.turkiyetakvimi.models.CalendarDate
import com.chad.turkiyetakvimi.models.EventAlarm
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

class MainNewActivity : BaseActivity(), MainNewView {
    /**
     * Created in onCreate before the presenter, so it is ready when showData or initView first use
     * it; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MainNewAdapter
    private lateinit var presenter: MainNewPresenter

    /**
     * These views stay null until initView looks them up, and later code reaches them with !!, so
     * those paths throw if initView has not run.
     */
    private var ivImg: ImageView? = null
    private var mTextMainDay: TextView? = null
    private var rvList: RecyclerView? = null

    private var calendarCountryView: CustomCalendarView? = null

    /**
     * Holds one background per month, filled in initView and indexed by the month value, so only
     * values 0 to 11 are valid.
     */
    private var imgs: IntArray = intArrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)
        title = getString(R.string.app_name)
        requestConsentForm()

        // The adapter must exist before the presenter is created and starts loading, because
        // presenter callbacks such as showData write into it.
        adapter = MainNewAdapter(this)

        presenter = MainNewPresenter(this)
        presenter.onCreate(this)
        presenter.initData()
        // The first event load uses the month held in App.month and App.year.
        presenter.getData(App.month, App.year)
    }
    private lateinit var consentInformation: ConsentInformation

    // The Mobile Ads SDK is only started once consent allows ad requests.
    private fun requestConsentForm() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // On a successful update the form is shown only when required, and the SDK starts once the
        // user's answer allows ad requests.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this
                ) { loadAndShowError ->
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            {
            }
        )
        // This check runs right away on the consent state already stored on the device, so a
        // returning user can start ads without waiting for the update.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    /**
     * Both the immediate check and the form callback can call initializeMobileAdsSdk, and this
     * flag keeps MobileAds.initialize to a single call.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.get()) {
            return
        }
        isMobileAdsInitializeCalled.set(true)
        MobileAds.initialize(this)

    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result where both the request code and the result code are 1 reloads the screen;
        // any other result is ignored.
        if (requestCode == 1 && resultCode == 1) {
            Thread {
                runOnUiThread {
                    // Day 1 of App.appMonth/App.appYear, so the redrawn calendar starts at the
                    // first of that month.
                    val date = CalendarDate(1, App.appMonth!!, App.appYear!!)
                    presenter.getData(App.month, App.year)
                    calendarCountryView!!.refreshCalendar(date.calender)
                }
            }.start()
        }
    }
    /**
     * Replaces the whole list with the new events; an empty list leaves the screen empty.
     */
    override fun showData(data: List<EventAlarm>) {
        adapter.clear()
        adapter.addAll(data)
        adapter.notifyDataSetChanged()
    }

    override fun initListener() {
    }

    /**
     * Only the ibFlag id is handled, and clicks from any other view do nothing.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.ibFlag -> MemorialDayActivity.Start.execute(this, this)
        }
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.ibFlag).visibility = View.GONE


        val mAdView: AdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        val calendar = Calendar.getInstance()
        val date = CalendarDate(calendar)
        // Today's month and year go into App.appMonth and App.appYear, which the calendar
        // refreshes in onActivityResult and the islamic dialog read back.
        App.appMonth = date.month
        App.appYear = date.year
        imgs = intArrayOf(
            R.drawable.bg1, R.drawable.bg2,
            R.drawable.bg3, R.drawable.bg4,
            R.drawable.bg5, R.drawable.bg6,
            R.drawable.bg7, R.drawable.bg8,
            R.drawable.bg9, R.drawable.bg10,
            R.drawable.bg11, R.drawable.bg12
        )
        ivImg = findViewById(R.id.ivImg)
        // The background comes from App.month, not from today's date: a month value of 0 picks the
        // first of the twelve images and 11 the last, while 12 would throw.
        ivImg!!.setImageResource(imgs[App.month!!])
        mTextMainDay = findViewById(R.id.activity_main_text_day_of_month)
        // Builds the header from the weekday name, a comma, then the day, the month name and the
        // year.
        mTextMainDay!!.text = (Utils.dayOfWeekToString(date.dayOfWeek) + ", " + date.day + " " + date.monthToStringName() + " " + date.year)
        mTextMainDay!!.isSelected = true

        calendarCountryView = findViewById(R.id.calendar_view_indonesia)
        // Weeks in the calendar start on Monday, and days from the neighbouring months are shown
        // to fill the grid.
        calendarCountryView!!.firstDayOfWeek = Calendar.MONDAY
        calendarCountryView!!.setShowOverflowDate(true)
        calendarCountryView!!.refreshCalendar(date.calender)
        calendarCountryView!!.setCalendarListener(object : CalendarListener {
            // The note screen gets the tapped day, month, year and its isFree flag; a null date
            // throws here.
            override fun onDateSelected(date: CalendarDate?) {
                NoteActivity.Start.execute(
                    this@MainNewActivity, this@MainNewActivity, date!!.day, date.month, date.year,
                    date.isFree
                )
            }

            // The background, the event list and App.month/App.year follow the month now shown.
            override fun onMonthChanged(date: CalendarDate?) {
                App.month = date!!.month
                App.year = date.year
                ivImg!!.setImageResource(imgs[date.month])
                presenter.getData(date.month, date.year)
            }
        })

        rvList = findViewById(R.id.rvList)
        rvList?.layoutManager = LinearLayoutManager(this)
        rvList?.adapter = adapter
        rvList?.setHasFixedSize(false)
        // The list does not run its own nested scrolling, so its parent layout handles the
        // scrolling.
        rvList?.isNestedScrollingEnabled = false

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.islamic -> {
                val muslimAlert = AlertDialog.Builder(this)
                val dialog = layoutInflater.inflate(R.layout.muslim_dialog, null)
                muslimAlert.setView(dialog)
                val changeIslamic: Switch = dialog.findViewById(R.id.sMode)
                // The switch starts from the setting the presenter currently holds.
                changeIslamic.isChecked = presenter.getIsMuslim()
                muslimAlert.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                // Saving stores the switch value, reloads the events for the month on screen and
                // redraws the calendar from App.appMonth/App.appYear so the new setting shows at
                // once.
                muslimAlert.setPositiveButton(getString(R.string.save)) { _, _ ->
                    presenter.setIsMuslim(changeIslamic.isChecked)
                    presenter.getData(App.month, App.year)
                    val date = CalendarDate(1, App.appMonth!!, App.appYear!!)
                    calendarCountryView!!.refreshCalendar(date.calender)
                    Toast.makeText(applicationContext, getString(R.string.success), Toast.LENGTH_SHORT).show()
                }
                val alertDialog = muslimAlert.create()
                // A tap outside does not close the dialog, so it ends only through Cancel or Save.
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
                true
            }
            R.id.about -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.app_name))
                val versionName = "1.0.15"
                val versionCode = "16"
                builder.setMessage("Version Name : $versionName\nVersion Code : $versionCode")
                // Unlike the islamic dialog, this box can be closed with back or an outside tap.
                builder.setCancelable(true)
                builder.setNegativeButton("OK") { _, _ -> }
                val dialog = builder.create()
                dialog.show()

                true
            }
            R.id.rate -> {
                val marketIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.chad.turkiyetakvimi&hl=tr")
                )
                startActivity(marketIntent)
                true
            }

            R.id.share -> {
                val message =
                        "\n                     Free download " + getString(R.string.app_name) + "\n                   " +
                            "\n                   https://play.google.com/store/apps/details?id=com.chad.turkiyetakvimi&hl=tr\n                   "
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                // FLAG_ACTIVITY_NEW_DOCUMENT asks for the share target to open as its own task
                // entry in recents.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
                // The chooser makes the user pick an app for the text each time instead of using a
                // saved default.
                startActivity(Intent.createChooser(sharingIntent, "Share via"))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
