package com.chad.turkiyetakvimi.models

/** A note on a day (month zero-based), stored by EventDao. colorIndex is not stored. */
class EventAlarm {
    var id: Long? = null
    var name: String? = null
    var day = 0
    var month = 0
    var year = 0
    var hour = 0
    var minute = 0
    var colorIndex: Int? = null
}
