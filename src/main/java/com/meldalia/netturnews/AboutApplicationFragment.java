/*
 * Shows the installed app's version name on an about screen and reports a screen view to Google
 * Analytics. The version is read from the PackageManager twice: onCreateView puts it into the
 * layout's version TextView, and onActivityCreated stores it in appVersion and sends lookup
 * failures to Crashlytics. The title is set in onCreate and set again in onStart, so it is
 * restored whenever the fragment becomes visible again.
 */
package com.meldalia.netturnews;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutApplicationFragment extends TransFragment {

    /**
     * Holds the package's versionName; it stays null if the lookup never succeeded.
     */
    String appVersion;

    public AboutApplicationFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // Looks up the app's own package with no flags, which is enough for versionName;
            // NameNotFoundException is reported to Crashlytics.
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // The superclass runs only after the version lookup, so appVersion is already set for
        // anything it does.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_app, container, false);
        TextView app_version = (TextView) rootView.findViewById(R.id.about_app_version_ver);
        try {
            // If this lookup fails, the TextView keeps whatever text the layout gives it.
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            app_version.setText(appVersion);

        } catch (PackageManager.NameNotFoundException e) {
        }


        // The tracker comes from the application object, so the host application must be a
        // NetturNewsApp for this cast to succeed.
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_ABOUT);
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    @Override
    public void onStart() {
        setTitle(R.string.menu_about);
        super.onStart();
    }
}
