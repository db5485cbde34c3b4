package com.chad.turkiyetakvimi;

import android.app.Application;

import com.chad.turkiyetakvimi.dao.DaoMaster;
import com.chad.turkiyetakvimi.dao.DaoSession;

import java.util.Calendar;

/**
 * The Application. month and year (zero-based month) are today's when the app starts and follow
 * the month that the calendar shows; appMonth and appYear are the month that the grid last drew.
 * eventAlarm holds one slot per day of the shown month.
 */
public class App extends Application {
    public static Integer month;
    public static Integer year;
    public static Integer appMonth;
    public static Integer appYear;
    public static String[] eventAlarm = new String[31];

    private DaoSession daoSession;

    public static void setAppMonth(int appMonth) {
        App.appMonth = appMonth;
    }

    public static void setAppYear(int appYear) {
        App.appYear = appYear;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Calendar calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "takvim.db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
