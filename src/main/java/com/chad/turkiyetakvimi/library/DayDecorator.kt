/*
 * Restyles one DayView; DayView.decorate applies each decorator the view was bound with.
 */
package com.chad.turkiyetakvimi.library

interface DayDecorator {
    fun decorate(dayView: DayView)
}
