/*
 * Robolectric tests of the main screen's options menu and start-up work, each driving a launched
 * MainNewActivity through AppDriver. Menu items are clicked through the activity's shadow, and the
 * resulting dialog or started intent is checked. Launching again within one test reuses the same
 * application and preference file, which is how a restart is imitated for saved settings and for
 * the version check that empties the cache.
 */
package com.chad.turkiyetakvimi

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.chad.turkiyetakvimi.AppDriver.rows
import com.chad.turkiyetakvimi.feature.mainnew.MainNewActivity
import com.chad.turkiyetakvimi.feature.memorial.MemorialDayActivity
import com.chad.turkiyetakvimi.helper.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * The store page expected both from rate and inside the shared text.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.chad.turkiyetakvimi&hl=tr"

    /**
     * Returns the latest dialog shown, or null if there is none; items that start an activity
     * instead ignore it.
     */
    private fun menu(activity: MainNewActivity, id: Int): AlertDialog? {
        shadowOf(activity).clickMenuItem(id)
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    /** Opens the Hijri dialog, sets its switch and presses a button; returns what the switch showed. */
    private fun hijriSetting(activity: MainNewActivity, on: Boolean, button: Int): Boolean {
        val dialog = menu(activity, R.id.islamic)!!
        // The dialog must not close on an outside touch.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        val switch = dialog.findViewById<Switch>(R.id.sMode)!!
        // Read before changing, so the return value reports the saved setting.
        val shown = switch.isChecked
        switch.isChecked = on
        dialog.getButton(button).performClick()
        // Lets the click's work finish before any visibility is read.
        AppDriver.settle()
        return shown
    }

    /**
     * Visibility of the Hijri title, then of cell 10's Hijri day, Gregorian day and alternate day
     * text, in that order.
     */
    private fun hijriShown(activity: MainNewActivity): List<Int> {
        val root = activity.window.decorView
        return listOf(activity.findViewById<View>(R.id.hijriDateTitle), root.findViewWithTag("JavaOfMonthText10"),
            root.findViewWithTag("dayOfMonthText10"), root.findViewWithTag<View>("dayOfMonthOtherText10")).map { it.visibility }
    }

    @Test
    fun hijriSettingIsSavedAndSurvivesARestart() {
        val activity = AppDriver.launch() as MainNewActivity
        // Hijri is on at first; turning it off hides the Hijri parts and swaps cell 10's day text
        // for the alternate one.
        assertTrue(hijriSetting(activity, false, AlertDialog.BUTTON_POSITIVE))
        assertEquals("Kaydedildi", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(View.GONE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE), hijriShown(activity))
        // A fresh launch reads the saved setting.
        val again = AppDriver.launch() as MainNewActivity
        assertEquals(listOf(View.GONE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE), hijriShown(again))
        // Cancel discards the switch change; OK with the switch on restores the Hijri views.
        assertFalse(hijriSetting(again, true, AlertDialog.BUTTON_NEGATIVE))
        assertEquals(listOf(View.GONE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE), hijriShown(again))
        assertFalse(hijriSetting(again, true, AlertDialog.BUTTON_POSITIVE))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), hijriShown(again))
    }

    @Test
    fun aboutShowsTheVersion() {
        val dialog = menu(AppDriver.launch() as MainNewActivity, R.id.about)!!
        // The message joins name and code with a newline.
        assertEquals("Version Name : 1.0.15\nVersion Code : 16", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun rateOpensTheStorePage() {
        val activity = AppDriver.launch() as MainNewActivity
        menu(activity, R.id.rate)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(store, intent.dataString)
    }

    @Test
    fun shareOffersAChooserOfTheMessage() {
        val activity = AppDriver.launch() as MainNewActivity
        menu(activity, R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent as its extra.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Takvim"), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_SUBJECT)))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Free download Takvim") && send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
    }

    @Test
    fun flagOpensTheShownYearsMemorialDays() {
        val activity = AppDriver.launch() as MainNewActivity
        AppDriver.showMonth(activity, 0, 2024)
        val flag = activity.findViewById<View>(R.id.ibFlag)
        // The flag is GONE after the month changes, but performClick still runs its listener.
        assertEquals(View.GONE, flag.visibility)
        flag.performClick()
        // The started intent is built into a real activity, since Robolectric only records it.
        val memorial = Robolectric.buildActivity(MemorialDayActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        AppDriver.settle()
        val list = memorial.findViewById<RecyclerView>(R.id.rvList)
        // Ten built-in rows for the year, the first two from month 0.
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals(listOf("1 Yılbaşı", "10-12 Ramazan Bayramı"), rows(memorial, list).take(2))
    }

    @Test
    fun cacheIsEmptiedOnceAfterAVersionChange() {
        AppDriver.launch()
        val app = RuntimeEnvironment.getApplication()
        val cached = File(app.cacheDir, "page").apply { writeText("x") }
        AppDriver.launch()
        assertTrue(cached.exists())
        // An older stored version makes the next launch delete the cache contents but keep the
        // directory.
        PreferenceHelper(app).putString("version", "1.0.14")
        AppDriver.launch()
        assertFalse(cached.exists())
        assertTrue(app.cacheDir.exists())
    }

    @Test
    fun consentLetsTheAdsStartOnce() {
        val activity = AppDriver.launch()
        // The private flag is read by reflection; true means the ad start-up ran after launch.
        val started = MainNewActivity::class.java.getDeclaredField("isMobileAdsInitializeCalled").apply { isAccessible = true }
        assertTrue((started.get(activity) as AtomicBoolean).get())
    }
}
