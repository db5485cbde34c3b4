/*
 * Loads one month of events for a view and keeps holiday data in preferences. onCreate must run
 * first, because every other method uses the context, PreferenceHelper and DaoSession it stores
 * through !!. getData starts a task that queries the stored events for the month and year. In the
 * background it fills the 31 day slots of App.eventAlarm and writes per-day "alarm_" flags. On the
 * main thread it puts entries from the built-in holiday table in front of those rows and passes
 * the list to mView.showData. initData checks the stored version, writes one preference key per
 * holiday day, blanks the day slots and asks the view to set itself up.
 */
package com.chad.turkiyetakvimi.feature.mainnew

import android.content.Context
import android.os.AsyncTask
import com.chad.turkiyetakvimi.App
import com.chad.turkiyetakvimi.dao.DaoSession
import com.chad.turkiyetakvimi.dao.EventDao
import com.chad.turkiyetakvimi.helper.PreferenceHelper
import com.chad.turkiyetakvimi.models.EventAlarm
import java.util.Calendar

class MainNewPresenter(private val mView: MainNewView) {
    private var daoSession: DaoSession? = null
    private var preferenceHelper: PreferenceHelper? = null
    /**
     * Rebuilt by getCalendar on every call and read only there.
     */
    private var names = arrayOf<String>()
    private var context: Context? = null
    /**
     * The context must be non-null, and its applicationContext must be the App instance, or the !!
     * or the cast throws.
     */
    fun onCreate(context: Context?) {
        this.context = context
        preferenceHelper = PreferenceHelper(context)
        daoSession = (context!!.applicationContext as App).daoSession
    }

    /**
     * Each call starts a new task; the result reaches the view later through showData.
     */
    fun getData(month: Int?, year: Int?) {
        getDataTask(month, year).execute()
    }

    /**
     * Returns true while the "ismuslim" key has never been written.
     */
    fun getIsMuslim(): Boolean {
        return preferenceHelper!!.getBoolean("ismuslim", true)
    }

    fun setIsMuslim(isMuslim: Boolean) {
        preferenceHelper!!.putBoolean("ismuslim", isMuslim)
    }

    /**
     * It is an inner class so both steps can reach the presenter's daoSession, preferenceHelper,
     * getCalendar and mView.
     */
    inner class getDataTask(val month: Int?, val year: Int?) : AsyncTask<String?, Void?, List<EventAlarm>>() {
        /**
         * Holiday entries go first and stored events after them; getCalendar runs here on the main
         * thread.
         */
        override fun onPostExecute(data: List<EventAlarm>) {
            val datalist : MutableList<EventAlarm> = ArrayList()
            datalist.addAll(getCalendar(month, year))
            datalist.addAll(data)
            mView.showData(datalist)
        }

        /**
         * Returns the query rows, sorted by day, with colorIndex set on each row the slot loop
         * reaches.
         */
        protected override fun doInBackground(vararg params: String?): List<EventAlarm> {
            var alarmlist = daoSession!!.eventDao.queryBuilder().where(EventDao.Properties.month.eq(month), EventDao.Properties.year.eq(year))
            .orderAsc(EventDao.Properties.day).list()

            // index of the alarm currently matched against the day slot
            var alarmIndex = 0

            // Runs once per day slot of App.eventAlarm, as initData clears them: slot i stands for
            // day i + 1.
            for (i in 0..30) {

                // With no stored events for the month, every one of the 31 slots is blanked.
                if ((!alarmlist.isEmpty())) {

                    // The colour is read under the key "color_day/month/year", for example
                    // "color_5/2/2024". It is read again on every slot until the current alarm's
                    // day comes up.
                    alarmlist[alarmIndex].colorIndex = preferenceHelper?.getInt("color_" + alarmlist[alarmIndex].day + "/" + alarmlist[alarmIndex].month + "/" + alarmlist[alarmIndex].year)

                    if (alarmlist[alarmIndex].day == i + 1) {

                        // A matched slot holds App.month as text, while unmatched slots hold an
                        // empty string.
                        App.eventAlarm[i] = "" + App.month!!
                        // Each matched day is flagged under the key "alarm_day/month/year".
                        preferenceHelper?.putBoolean("alarm_" + alarmlist[alarmIndex].day + "/" + alarmlist[alarmIndex].month + "/" + alarmlist[alarmIndex].year, true)

                        // Further alarms on the same day share its colour. alarmIndex stops at the
                        // last element, so alarmlist[alarmIndex] stays in bounds.
                        while (alarmIndex < alarmlist.size - 1 && alarmlist[alarmIndex + 1].day == i + 1) {
                            alarmIndex++
                            alarmlist[alarmIndex].colorIndex = alarmlist[alarmIndex - 1].colorIndex
                        }
                        // The index moves on only if another alarm is left. Once it sits on the
                        // last one, each later slot compares against that alarm and is blanked.
                        if (alarmIndex < alarmlist.size - 1) alarmIndex++
                    } else {
                        App.eventAlarm[i] = ""
                    }

                } else {
                    App.eventAlarm[i] = ""
                }
            }
            return alarmlist
        }
    }

    /**
     * Each entry holds five colon-separated fields: a day or a day range, then month, year, an
     * on/off flag and a name. Only month and year are compared here. For example, getCalendar(4,
     * 2022) returns three events.
     */
    fun getCalendar(month: Int?, year: Int?) : List<EventAlarm> {

        names = arrayOf(
            "1:0:2022:off:Yılbaşı",
            "23:3:2022:off:Ulusal Egemenlik ve Çocuk Bayramı",
            "1:4:2022:off:Emek ve Dayanışma Günü",
            "2-4:4:2022:off:Ramazan Bayramı",
            "19:4:2022:off:Atatürk'ü Anma, Gençlik ve Spor Bayramı",
            "9-12:6:2022:off:Kurban Bayramı",
            "15:6:2022:off:Demokrasi Bayramı",
            "30:7:2022:off:Zafer Bayramı",
            "29:9:2022:off:Cumhuriyet Bayramı",
            "10:10:2022:on:Atatürk'ü Anma Günü",
            "1:0:2023:off:Yılbaşı",
            "21-22:3:2023:off:Ramazan Bayramı",
            "23:3:2023:off:Ulusal Egemenlik ve Çocuk Bayramı",
            "1:4:2023:off:Emek ve Dayanışma Günü",
            "19:4:2023:off:Atatürk'ü Anma, Gençlik ve Spor Bayramı",
            "28-30:5:2023:off:Kurban Bayramı",
            "1:6:2023:off:Kurban Bayramı",
            "15:6:2023:off:Demokrasi Bayramı",
            "30:7:2023:off:Zafer Bayramı",
            "29:9:2023:off:Cumhuriyet Bayramı",
            "10:10:2023:on:Atatürk'ü Anma Günü",
            "1:0:2024:off:Yılbaşı",
            "10-12:3:2024:off:Ramazan Bayramı",
            "23:3:2024:off:Ulusal Egemenlik ve Çocuk Bayramı",
            "1:4:2024:off:Emek ve Dayanışma Günü",
            "19:4:2024:off:Atatürk'ü Anma, Gençlik ve Spor Bayramı",
            "16-19:5:2024:off:Kurban Bayramı",
            "15:6:2024:off:Demokrasi Bayramı",
            "30:7:2024:off:Zafer Bayramı",
            "29:9:2024:off:Cumhuriyet Bayramı",
            "10:10:2024:on:Atatürk'ü Anma Günü",
            "1:0:2025:off:Yılbaşı",
            "30-31:2:2025:off:Ramazan Bayramı",
            "1:3:2025:off:Ramazan Bayramı",
            "23:3:2025:off:Ulusal Egemenlik ve Çocuk Bayramı",
            "1:4:2025:off:Emek ve Dayanışma Günü",
            "19:4:2025:off:Atatürk'ü Anma, Gençlik ve Spor Bayramı",
            "6-9:5:2025:off:Kurban Bayramı",
            "15:6:2025:off:Demokrasi Bayramı",
            "30:7:2025:off:Zafer Bayramı",
            "29:9:2025:off:Cumhuriyet Bayramı",
            "10:10:2025:on:Atatürk'ü Anma Günü"
        )
        val eventList: MutableList<EventAlarm> = ArrayList()

        for (index in names.indices) {
            // A ranged day such as "2-4" stays in field 0 as it is and is not split further.
            val strings  = names[index].split(":").toTypedArray()
            // Compared as strings against the month and year arguments. A null month becomes
            // "null" and matches no entry.
            if (strings[1] == month.toString() && strings[2] == year.toString()) {

                val cal = Calendar.getInstance()
                val eventAlarm = EventAlarm()
                // Each entry is built with id -1.
                eventAlarm.id = -1
                eventAlarm.name= names[index]
                // Day, month and year come from the current date at the time of the call, not from
                // the entry. The entry's own date survives only inside name.
                eventAlarm.day = cal[Calendar.DAY_OF_MONTH]
                eventAlarm.month= cal[Calendar.MONTH]
                eventAlarm.year= cal[Calendar.YEAR]
                eventAlarm.minute= 0
                eventAlarm.hour= 0
                eventList.add(eventAlarm)
            }
        }
        return eventList
    }

    /**
     * Must run after onCreate.
     */
    fun initData() {
        // On a mismatch, including a first run with no stored version, the cache directory is
        // emptied. The version is then written regardless of the result.
        if (preferenceHelper!!.getString("version") != "1.0.15") { // Uygulama guncellenmisse Cache temizleniyor
            clearCache()
        }
        preferenceHelper!!.putString("version", "1.0.15")
        // One key per day is written for every "off" entry in getCalendar's table, with each day
        // of a range written separately. The "on" entries get no key.
        preferenceHelper?.putBoolean("1/0/2022", true) //yılbaşı
        preferenceHelper?.putBoolean("23/3/2022", true) //ulusal egemenlik ve çocuk bayramı
        preferenceHelper?.putBoolean("1/4/2022", true) // emek ve dayanışma günü
        preferenceHelper?.putBoolean("2/4/2022", true) //Ramazan Bayramı 1. gün
        preferenceHelper?.putBoolean("3/4/2022", true) //Ramazan Bayramı 2. gün
        preferenceHelper?.putBoolean("4/4/2022", true) //Ramazan Bayramı 3. gün
        preferenceHelper?.putBoolean("19/4/2022", true) //ataturk gencler spor bayrami
        preferenceHelper?.putBoolean("9/6/2022", true)
        preferenceHelper?.putBoolean("10/6/2022", true)
        preferenceHelper?.putBoolean("11/6/2022", true)
        preferenceHelper?.putBoolean("12/6/2022", true)
        preferenceHelper?.putBoolean("15/6/2022", true)
        preferenceHelper?.putBoolean("30/7/2022", true)
        preferenceHelper?.putBoolean("29/9/2022", true)

        preferenceHelper?.putBoolean("1/0/2023", true) //yılbaşı
        preferenceHelper?.putBoolean("21/3/2023", true)
        preferenceHelper?.putBoolean("22/3/2023", true)
        preferenceHelper?.putBoolean("23/3/2023", true) //ulusal egemenlik ve çocuk bayramı
        preferenceHelper?.putBoolean("1/4/2023", true) // emek ve dayanışma günü
        preferenceHelper?.putBoolean("19/4/2023", true) //ataturk gencler spor bayrami
        preferenceHelper?.putBoolean("28/5/2023", true)
        preferenceHelper?.putBoolean("29/5/2023", true)
        preferenceHelper?.putBoolean("30/5/2023", true)
        preferenceHelper?.putBoolean("1/6/2023", true)
        preferenceHelper?.putBoolean("15/6/2023", true)
        preferenceHelper?.putBoolean("30/7/2023", true)
        preferenceHelper?.putBoolean("29/9/2023", true)

        preferenceHelper?.putBoolean("1/0/2024", true) //yılbaşı
        preferenceHelper?.putBoolean("10/3/2024", true)
        preferenceHelper?.putBoolean("11/3/2024", true)
        preferenceHelper?.putBoolean("12/3/2024", true)
        preferenceHelper?.putBoolean("23/3/2024", true) //ulusal egemenlik ve çocuk bayramı
        preferenceHelper?.putBoolean("1/4/2024", true) // emek ve dayanışma günü
        preferenceHelper?.putBoolean("19/4/2024", true) //ataturk gencler spor bayrami
        preferenceHelper?.putBoolean("16/5/2024", true)
        preferenceHelper?.putBoolean("17/5/2024", true)
        preferenceHelper?.putBoolean("18/5/2024", true)
        preferenceHelper?.putBoolean("19/5/2024", true)
        preferenceHelper?.putBoolean("15/6/2024", true)
        preferenceHelper?.putBoolean("30/7/2024", true)
        preferenceHelper?.putBoolean("29/9/2024", true)

        preferenceHelper?.putBoolean("1/0/2025", true) //yılbaşı
        preferenceHelper?.putBoolean("30/2/2025", true)
        preferenceHelper?.putBoolean("31/2/2025", true)
        preferenceHelper?.putBoolean("1/3/2025", true)
        preferenceHelper?.putBoolean("23/3/2025", true) //ulusal egemenlik ve çocuk bayramı
        preferenceHelper?.putBoolean("1/4/2025", true) // emek ve dayanışma günü
        preferenceHelper?.putBoolean("19/4/2025", true) //ataturk gencler spor bayrami
        preferenceHelper?.putBoolean("6/5/2025", true)
        preferenceHelper?.putBoolean("7/5/2025", true)
        preferenceHelper?.putBoolean("8/5/2025", true)
        preferenceHelper?.putBoolean("9/5/2025", true)
        preferenceHelper?.putBoolean("15/6/2025", true)
        preferenceHelper?.putBoolean("30/7/2025", true)
        preferenceHelper?.putBoolean("29/9/2025", true)

        // Blanks all 31 day slots before the view is set up, so stale marks do not show before
        // doInBackground refills them.
        for(k in 0..30) App.eventAlarm[k] = ""
        mView.initView()
        mView.initListener()
    }

    /**
     * Deletes everything inside cacheDir but keeps the directory itself. A null listing skips the
     * deletion.
     */
    fun clearCache() {
        context!!.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

}
