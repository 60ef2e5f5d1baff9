/*
 * Application object that sets up shared services when the process starts: the REST request queue,
 * a static application context and the database. It also measures the time between launches from a
 * timestamp saved in default shared preferences and sends it to Google Analytics. Trackers are
 * created lazily and cached per TrackerName. The static preference helpers and getAppContext
 * depend on onCreate having run first.
 */
package com.meldalia.netturnews;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.requests.RestRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NetturNewsApp extends Application {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Only getTracker fills this map; each name gets its own Tracker, all built from the same
     * analytics XML configuration.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Null until onCreate runs, so the static helpers cannot be used before then.
     */
    private static Context _context;

    /**
     * Plain flag that other components set and read; it is not synchronized.
     */
    private boolean mIsMainActivityShow;
    private List<Integer> mNotificationListToClear = new ArrayList<>();



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        RestRequest.init(getApplicationContext());

        // Must be set before the preference read below, which goes through getAppContext.
        NetturNewsApp._context = this.getApplicationContext();

        //Launch frequency
        long lastLauchTime = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getLong(Constants.PREF_LAUNCH_FREQ, 0);
        long now = Calendar.getInstance().getTimeInMillis();

        // Zero means no launch has been recorded, so the first launch sends no timing. For
        // example, a stored 1000 and a current time of 61000 send a value of 60000 milliseconds.
        if (lastLauchTime != 0) {
            Tracker t = getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.TimingBuilder()
                            .setCategory(Constants.GoogleTrackers.TIMES_CATEGORY)
                            .setVariable(Constants.GoogleTrackers.TIMES_LAUNCH_FREQUENCY)
                            .setValue(now - lastLauchTime)
                            .build()
            );
        }

        // The current time is stored on every launch, including the first, and becomes the base
        // for the next interval.
        PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .edit()
                .putLong(Constants.PREF_LAUNCH_FREQ, now)
                .commit();

        DatabaseManager.init(getApplicationContext());
    }

    public static synchronized void setBooleanPreference(String prefName, boolean value) {
        Context appcontext = getAppContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appcontext);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(prefName, value);
        // commit writes synchronously and returns only after the value is saved.
        edit.commit();
    }

    public static Boolean getPreferenceBoolean(String preferneceKey, Boolean defaultValue) {
        Context context = getAppContext();
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferneceKey, defaultValue);
    }

    public static Context getAppContext() {
        return _context;
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // synchronized stops two threads from both creating a tracker for the same missing name.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.analytics);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public Tracker getTracker(){
        return getTracker(TrackerName.APP_TRACKER);
    }

    public boolean getIsMainActivityShow() {
        return mIsMainActivityShow;
    }

    public void setIsMainActivityShow(boolean isMainActivityShow) {
        mIsMainActivityShow = isMainActivityShow;
    }

    /**
     * Returns the list itself, so callers change the shared instance; the lock covers only this
     * call.
     */
    public synchronized List<Integer> getNotificationLstToClear() {
        return mNotificationListToClear;
    }
}
