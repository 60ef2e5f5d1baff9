/*
 * Shows a contact screen, reports a screen view to Analytics, and makes the layout's Skype row
 * clickable. Tapping the row starts the Skype app's main activity with a skype: chat URI, and any
 * exception from the launch is caught and printed. The title is set in onCreate and again in
 * onStart.
 */
package com.meldalia.netturnews;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ContactFragment extends TransFragment implements View.OnClickListener {

    TextView tvSkype;

    public ContactFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_contact);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        // Looked up when the view is created; the click listener goes on the surrounding layout,
        // not on this TextView.
        tvSkype = (TextView) rootView.findViewById(R.id.contact_skype_textView);

        View skypelayout = rootView.findViewById(R.id.contact_skype_layout);
        skypelayout.setOnClickListener(this);

        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_CONTACT);
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_skype_layout:
                try {
                    Uri skypeUri = Uri.parse("skype:contact_user?chat");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                    // An explicit component targets that app only; if it is not installed,
                    // startActivity throws ActivityNotFoundException, which the catch below
                    // handles.
                    myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
                    // NEW_TASK starts the other app in its own task instead of this app's task.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs after the switch for every click, the Skype row included, so TransFragment's own
        // handling always runs too.
        super.onClick(v);
    }


    @Override
    public void onStart() {
        // Reapplied on each start, for example when the fragment returns from the back stack.
        setTitle(R.string.menu_contact);
        super.onStart();
    }
}
