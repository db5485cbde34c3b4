/*
 * Builds the list once in onCreate by asking MainNewPresenter for each month 0 to 11 of App.year
 * and showing the concatenated rows in month order.
 */
package com.chad.turkiyetakvimi.feature.memorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.turkiyetakvimi.App
import com.chad.turkiyetakvimi.R
import com.chad.turkiyetakvimi.base.BaseActivity
import com.chad.turkiyetakvimi.feature.mainnew.MainNewAdapter
import com.chad.turkiyetakvimi.feature.mainnew.MainNewPresenter
import com.chad.turkiyetakvimi.feature.mainnew.MainNewView
import com.chad.turkiyetakvimi.models.EventAlarm

/** Lists the built-in days of the shown year (App.year) from MainNewPresenter's table. */
class MemorialDayActivity : BaseActivity(), MainNewView {
    /**
     * Built before onCreate; the adapter only keeps the context until it inflates rows.
     */
    private val adapter = MainNewAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memorial)
        initView()
        // This activity serves as the presenter's view.
        val presenter = MainNewPresenter(this)
        showData((0..11).flatMap { presenter.getCalendar(it, App.year) })
    }

    override fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
    }

    override fun initListener() {}

    override fun showData(data: List<EventAlarm>) {
        // Appends without clearing, so a second showData would repeat rows.
        adapter.addAll(data)
        adapter.notifyDataSetChanged()
    }

    object Start {
        /**
         * context builds the intent; activity is the one that starts the screen.
         */
        fun execute(context: Context, activity: Activity) {
            activity.startActivity(Intent(context, MemorialDayActivity::class.java))
        }
    }
}
