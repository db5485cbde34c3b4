/*
 * Launches the app, then prints the month screen as text: the action bar title, the headings, a
 * grid of day cells and the list rows. After that it renders the whole window into a bitmap.
 */
package com.chad.turkiyetakvimi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not a test (surefire leaves it out): starts the app on a phone-sized
 * screen, prints what the month screen shows and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = AppDriver.launch() as AppCompatActivity
        val root = activity.window.decorView
        // Returns the view's text only when it is visible, and otherwise an empty string, so
        // hidden headings print as blanks.
        fun shown(id: Int) = root.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "" }
        println("Action bar: " + activity.supportActionBar!!.title)
        println(shown(R.id.activity_main_text_day_of_month))
        println("${shown(R.id.monthTitle)} ${shown(R.id.yearTitle)}    ${shown(R.id.hijriDateTitle)}")
        println((0..6).joinToString("") { AppDriver.text(root, "dayOfWeek$it").padStart(8) })
        for (week in 0..5) {
            // Weeks run from 0 to 5; the sixth row is printed only when weekRow6 is visible.
            if (root.findViewWithTag<View>("weekRow6").visibility != View.VISIBLE && week == 5) break
            println((1..7).joinToString("") {
                // Cell tags count from 1 to 42 across the weeks; for example, week 1, column 3
                // gives 1 * 7 + 3 = 10.
                val n = week * 7 + it
                val main = root.findViewWithTag<TextView>("dayOfMonthText$n")
                // Days outside the month hide the main text, so the other-month text is printed
                // instead.
                val day = if (main.visibility == View.VISIBLE) main.text else AppDriver.text(root, "dayOfMonthOtherText$n")
                val hijri = root.findViewWithTag<TextView>("JavaOfMonthText$n")
                "$day${if (hijri.visibility == View.VISIBLE) "(" + hijri.text + ")" else ""}".padStart(8)
            })
        }
        AppDriver.rows(activity).forEach { println("  $it") }
        // The bitmap takes the laid-out size of the decor view; at w400dp and xhdpi (2x), that is
        // about 800 pixels wide.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
