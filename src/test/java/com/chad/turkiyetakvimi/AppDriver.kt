package com.chad.turkiyetakvimi

import android.app.Activity
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the app as Android does and waits for its background work; shared by the tests and StartApp. */
object AppDriver {
    /** The launcher activity of the manifest, started after App. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** Runs the queued AsyncTasks and the main looper until [done] holds. */
    fun settle(done: () -> Boolean = { true }) {
        repeat(300) {
            val latch = CountDownLatch(1)
            AsyncTask.SERIAL_EXECUTOR.execute { latch.countDown() }
            latch.await(5, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("the app did not settle")
    }

    /** Shows a month (zero-based) of a year by tapping the arrows. */
    fun showMonth(activity: Activity, month: Int, year: Int) {
        val steps = year * 12 + month - (App.appYear * 12 + App.appMonth)
        val arrow = activity.findViewById<View>(if (steps > 0) R.id.rightButton else R.id.leftButton)
        repeat(Math.abs(steps)) { arrow.performClick() }
        settle()
    }

    /** The grid's cell number of a day of a month (zero-based), weeks starting on Monday. */
    fun cell(day: Int, month: Int, year: Int): Int {
        val first = Calendar.getInstance().apply { clear(); set(year, month, 1) }
        return (first[Calendar.DAY_OF_WEEK] + 5) % 7 + day
    }

    fun text(root: View, tag: String) = root.findViewWithTag<TextView>(tag).text.toString()

    /** Each list row as "day name". */
    fun rows(activity: Activity, list: RecyclerView = activity.findViewById(R.id.rvList)) =
        (0 until list.childCount).map {
            val row = list.getChildAt(it) as ViewGroup
            "${(row.getChildAt(0) as TextView).text} ${(row.getChildAt(1) as TextView).text}"
        }
}
