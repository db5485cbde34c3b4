/*
 * Lets the presenter pass a month's merged event list to the screen.
 */
package com.chad.turkiyetakvimi.feature.mainnew

import com.chad.turkiyetakvimi.base.BaseView
import com.chad.turkiyetakvimi.models.EventAlarm

interface MainNewView : BaseView {
    fun showData(data: List<EventAlarm>)
}
