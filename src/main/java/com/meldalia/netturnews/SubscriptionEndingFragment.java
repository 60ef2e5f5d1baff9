/*
 * Shows a pop-up telling the user that the trial or paid subscription period is ending or has
 * ended. goToPopUp stores the test-mode flag and the days remaining in the fragment's arguments
 * and hands the fragment to OnSwitchContent.replaceContent. onCreateView reads those arguments
 * twice: first to choose the layout, then to fill the header and status texts. It also sends a
 * screen view to Google Analytics. The fragment is its own click listener, and its button opens
 * the pricing page in a browser after logging an analytics event.
 */
package com.meldalia.netturnews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.helpers.GoogleAnalyticsHelper;

/**
 * A fragment containing pop-up for trial's or subscription ending period
 */
public class SubscriptionEndingFragment extends TransFragment implements View.OnClickListener {
    /**
     * User is using test mode
     */
    public static final String ARGS_IS_TEST = "isTest";
    /**
     * Days to subscription finish
     */
    public static final String ARGS_SUBS_DAYS_REMAIN = "daysRemain";

    /**
     * Status line, filled with either the remaining-days text or the expired text in onCreateView.
     */
    private TextView mSubscriptionStatus;
    private TransAcceptButton mGoToInfo;
    private TextView mInfoHeader;

    public SubscriptionEndingFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is cleared each time the view is built, and onHiddenChanged clears it again
        // when the pop-up is shown.
        setTitle("");

        Bundle args = getArguments();
        // Both keys must be present to choose a layout; goToPopUp always puts both.
        if(args != null && args.containsKey(ARGS_IS_TEST) && args.containsKey(ARGS_SUBS_DAYS_REMAIN)) {
            boolean isTest = args.getBoolean(ARGS_IS_TEST);
            int daysRemain = args.getInt(ARGS_SUBS_DAYS_REMAIN);
            // The test layout is used only for an expired trial. For example, daysRemain -1 with
            // isTest true gives the test layout, while -1 with isTest false, or 0 with either
            // flag, gives the ordinary layout.
            if(daysRemain < 0 && isTest){
                rootView = inflater.inflate(R.layout.fragment_subscription_end_test_popup, container, false);
            }else{
                rootView = inflater.inflate(R.layout.fragment_subscription_end_popup, container, false);
            }
        }

        //SEE button
        mGoToInfo = (TransAcceptButton)rootView.findViewById(R.id.test_time_popup_btn);
        // Clicks come back to onClick in this fragment, which dispatches on the view id.
        mGoToInfo.setOnClickListener(this);

        mSubscriptionStatus = (TextView)rootView.findViewById(R.id.test_time_popup_status_header);
        mInfoHeader = (TextView)rootView.findViewById(R.id.test_time_popup_header);

        // The same argument check is repeated here because the text views can only be looked up
        // after the layout has been inflated.
        if(args != null && args.containsKey(ARGS_IS_TEST) && args.containsKey(ARGS_SUBS_DAYS_REMAIN)) {
            boolean isTest = args.getBoolean(ARGS_IS_TEST);
            int daysRemain = args.getInt(ARGS_SUBS_DAYS_REMAIN);

            // Zero counts as not yet expired, so daysRemain 0 shows the "left" header with the
            // plural string.
            if (daysRemain >= 0) {
                mInfoHeader.setText(R.string.test_time_popup_header_left);
                if (isTest) {
                    // Only exactly one day uses the singular string. Any other count, such as 3,
                    // goes to the plural string, with the count passed as the format argument.
                    if (daysRemain == 1) {
                        mSubscriptionStatus.setText(getString(R.string.test_time_popup_header_time_left_test_1day, daysRemain));
                    } else {
                        mSubscriptionStatus.setText(getString(R.string.test_time_popup_header_time_left_test, daysRemain));
                    }
                } else {
                    if (daysRemain == 1) {
                        mSubscriptionStatus.setText(getString(R.string.test_time_popup_header_time_left_subs_1day, daysRemain));
                    } else{
                        mSubscriptionStatus.setText(getString(R.string.test_time_popup_header_time_left_subs, daysRemain));
                    }
                }
            } else {
                // After expiry, a trial keeps the "left" header but shows the subscription-end
                // status, while a paid subscription gets both expired texts.
                if (isTest) {
                    mInfoHeader.setText(R.string.test_time_popup_header_left);
                    mSubscriptionStatus.setText(R.string.subscription_end_header);
                } else {
                    mInfoHeader.setText(R.string.test_time_popup_header_expired);
                    mSubscriptionStatus.setText(R.string.test_time_popup_header_time_expired_subs);
                }
            }
        }

        //Send screen event to google analytics
        Tracker t = ((NetturNewsApp)NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        // A screen view is sent every time the view is created, not only the first time the pop-up
        // is shown.
        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_SUBSCRIPTION_END);
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * @param baseContent activity that holds fragment's
     * @param isTest user is using test mode
     * @param daysRemain count of days remain
     */
    public static void goToPopUp(OnSwitchContent baseContent, boolean isTest, int daysRemain){
        SubscriptionEndingFragment fragment;
        fragment = new SubscriptionEndingFragment();

        // The values travel in the arguments bundle so that they survive re-creation of the
        // fragment; onCreateView reads them back under the same keys.
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_TEST, isTest);
        args.putInt(ARGS_SUBS_DAYS_REMAIN, daysRemain);
        fragment.setArguments(args);

        baseContent.replaceContent(fragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        if(!hidden){
            // The title is reset to empty whenever the fragment becomes visible again, matching
            // what onCreateView sets.
            setTitle("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.test_time_popup_btn:
                // The analytics event is sent before the browser is opened.
                GoogleAnalyticsHelper.sendEvent(Constants.GoogleTrackers.ACTIVITY_SUBSCRIPTION_END, "klik-w-button", R.string.google_turn_on_full_access);
                String url = getResources().getString(R.string.nettut_pricing);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            // Any other view id is handled by TransFragment's onClick.
            default: super.onClick(v);
        }
    }
}
