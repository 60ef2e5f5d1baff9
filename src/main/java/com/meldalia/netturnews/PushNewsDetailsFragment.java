/*
 * Shows one push message in detail and lets the user swipe to the neighbouring message of the same
 * user. onCreateView takes the message from the fragment arguments, marks it read in the database,
 * fills the text views, and calls setColorsAndScreenName, which sets the background, the title in
 * mTitle and the analytics name in mScreenName before the screen hit is sent. Touches on the root,
 * the scroll view and the message text all go through onTouch into a gesture detector, whose swipe
 * callback lands in onSwipe and replaces this fragment with one for the next or previous message.
 * onStart, onHiddenChanged and onStop show or hide the reply, add-contact and remove buttons to
 * match the message on screen.
 */
package com.meldalia.netturnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.controls.GestureSwipeUniversalListener;
import com.meldalia.netturnews.controls.MessagesSwipeDetector;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;

public class PushNewsDetailsFragment extends TransFragment implements GestureSwipeUniversalListener, View.OnTouchListener {

    /**
     * Analytics screen name, built by setScreenName as the category label, " - " and the details
     * label, or set to the placeholder title in the default category branch.
     */
    private String mScreenName;
    private TextView tvCreateDate, tvMessage, tvValidDays, tvSenderCompanyName, tvSenderTurId, tvLink;
    private LinearLayout lyLink;
    /**
     * Message being shown; it is set only from the arguments in onCreateView and read by every
     * later lifecycle callback and by onSwipe.
     */
    private PushMessage mTask;
    private ScrollView mScrollView;
    /**
     * Whether the remove button is offered; false unless the arguments carry the flag, and always
     * true for fragments built by createPushDetailFragment.
     */
    private boolean mAllowRemove;

    private static final String TAG_GESTURE = "GestureDetect";
    /**
     * Created in onCreateView with this fragment as the swipe listener, so its detections come
     * back through onSwipe.
     */
    private GestureDetectorCompat mSwipeDetector;

    public PushNewsDetailsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mTask = (PushMessage) bundle.getSerializable(Constants.PUSH_MESSAGE);
            // The message is marked read as soon as the view is built, before any of it is
            // displayed.
            DatabaseManager.getInstance().getPushMessageDao().setIsRead(mTask.getId(), true);
            // A missing flag counts as false, so a caller that does not set it gets no remove
            // button.
            mAllowRemove = bundle.containsKey(Constants.PUSH_ARGS_PUSH_ALLOW_REMOVE) ? bundle.getBoolean(Constants.PUSH_ARGS_PUSH_ALLOW_REMOVE) : false;
        }

        rootView = inflater.inflate(
                R.layout.fragment_task_details, container, false);

        // The same touch listener is also set on the scroll view and the message text below, so
        // swipes are seen wherever the finger starts.
        rootView.setOnTouchListener(this);
        mSwipeDetector = new GestureDetectorCompat(getActivity(), new MessagesSwipeDetector(this, getActivity()));


        mScrollView = (ScrollView) rootView.findViewById(R.id.details_message_scroll_view);
        mScrollView.setOnTouchListener(this);

        tvCreateDate = (TextView) rootView.findViewById(R.id.task_detail_create);
        tvLink = (TextView) rootView.findViewById(R.id.task_detail_link);
        tvMessage = (TextView) rootView.findViewById(R.id.task_detail_message);
        tvSenderCompanyName = (TextView) rootView.findViewById(R.id.task_detail_sender_name);
        tvSenderTurId = (TextView) rootView.findViewById(R.id.task_detail_sender_tur_id);
        tvValidDays = (TextView) rootView.findViewById(R.id.task_detail_finish);
        lyLink = (LinearLayout) rootView.findViewById(R.id.detail_ly_link);

        // An empty or null link hides the whole link row instead of showing blank text.
        if (TextUtils.isEmpty(mTask.getLink())) {
            lyLink.setVisibility(View.GONE);
        } else {
            lyLink.setVisibility(View.VISIBLE);
            tvLink.setText(mTask.getLink());
        }

        tvMessage.setText(mTask.getMessage());
        tvMessage.setOnTouchListener(this);

        tvCreateDate.setText(DateHelper.DateToString(mTask.getCreated()));
        // Validity is the day difference between finish and created, and only exactly 1 picks the
        // R.string.day label: 1 gives "1" plus that label, while 0 or 5 use R.string.days.
        long lastDays = DateHelper.getDaysOfSub(mTask.getFinish(), mTask.getCreated());
        if (lastDays == 1L) {
            tvValidDays.setText(String.format("%d %s", lastDays,
                    this.getResources().getString(R.string.day)));
        } else {
            tvValidDays.setText(String.format("%d %s", lastDays,
                    this.getResources().getString(R.string.days)));
        }
        tvSenderCompanyName.setText(Utilities.getSenderNameWithCompany(mTask.getSenderPrivateName(), mTask.getSenderCompanyName()));
        tvSenderTurId.setText(mTask.getSenderId());

        // Must run before the tracker calls below, because it is what fills mScreenName.
        setColorsAndScreenName(mTask.getCategory());
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(
                NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(mScreenName);
        t.send(new HitBuilders.AppViewBuilder().build());

        showReplyToMessageButton(this, mTask.getSenderId(), Utilities.getSenderNameWithCompany(mTask.getSenderPrivateName(), mTask.getSenderCompanyName()), mTask);
        showAddContactFromMessageButton(mTask.getSenderId());

        if (mAllowRemove) {
            showRemoveMessageButton(mTask);
        }
        return rootView;

    }

    /**
     * Title chosen by setColorsAndScreenName and kept so onStart can reapply it; it stays null
     * until onCreateView has run.
     */
    private String mTitle;
    private void setCategoryTitle(int resorurceId) {
        mTitle = this.getResources().getString(resorurceId);
        setTitle(mTitle);
    }

    private void setScreenName(int resourceId) {
        mScreenName = this.getResources().getString(resourceId) + " - " +this.getResources().getString(R.string.details);
    }

    @Override
    public void onStart() {

        // onCreateView runs before onStart, so mTitle already holds the category title here.
        super.setTitle(mTitle);

        //Show contact button
        showAddContactFromMessageButton(mTask.getSenderId());
        showReplyToMessageButton(this, mTask.getSenderId(),
                Utilities.getSenderNameWithCompany(mTask.getSenderPrivateName(), mTask.getSenderCompanyName()), mTask);

        // The remove button is either shown or explicitly hidden, so one shown for an earlier
        // message does not carry over.
        if (mAllowRemove) {
            showRemoveMessageButton(mTask);
        } else {
            hideRemoveMessageButton();
        }

        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transactions do not rerun onStart, so on becoming visible the colours,
        // title and buttons are reapplied here; hiding does nothing.
        if (!hidden) {
            setColorsAndScreenName(mTask.getCategory());
            showAddContactFromMessageButton(mTask.getSenderId());
            showReplyToMessageButton(this, mTask.getSenderId(),
                    Utilities.getSenderNameWithCompany(mTask.getSenderPrivateName(), mTask.getSenderCompanyName()), mTask);

            if (mAllowRemove) {
                showRemoveMessageButton(mTask);
            } else {
                hideRemoveMessageButton();
            }
        }
    }

    @Override
    public void onStop() {
        // All three buttons are hidden on stop, and onStart or onHiddenChanged brings them back.
        hideRemoveMessageButton();
        hideAddContactFromMessageButton();
        hideReplyToMessageButton();
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    private void setColorsAndScreenName(int category) {
        // Each listed category sets background colour, title and screen name from its matching
        // resources; any other value gets a fixed placeholder used for both title and screen name,
        // and the background keeps its inflated colour.
        switch (category) {
            case Constants.CATEGORY_FAVORITE:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_favorite_12_bgc));
                setCategoryTitle(R.string.menu_favorite);
                setScreenName(R.string.menu_favorite);
                break;
            case Constants.CATEGORY_ACCOMMODATIONS:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_accommodations__bgc));
                setCategoryTitle(R.string.menu_accommodations);
                setScreenName(R.string.menu_accommodations);
                break;
            case Constants.CATEGORY_BUS:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_bus_2_bgc));
                setCategoryTitle(R.string.menu_bus);
                setScreenName(R.string.menu_bus);
                break;
            case Constants.CATEGORY_GIVE_JOBS:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_give_job__bgc));
                setCategoryTitle(R.string.menu_give_jobs);
                setScreenName(R.string.menu_give_jobs);
                break;
            case Constants.CATEGORY_COOPERATE:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_cooperate_9_bgc));
                setCategoryTitle(R.string.menu_cooperate);
                setScreenName(R.string.menu_cooperate);
                break;
            case Constants.CATEGORY_SEARCH:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_search_8_bgc));
                setCategoryTitle(R.string.menu_search);
                setScreenName(R.string.menu_search);
                break;
            case Constants.CATEGORY_TRAININGS:
                rootView.setBackgroundColor(rootView.getResources().getColor(
                        R.color.nettur_cat_trainings__bgc));
                setCategoryTitle(R.string.menu_trainings);
                setScreenName(R.string.menu_trainings);
                break;
            default:
                mTitle = "Category mTitle not set!";
                mScreenName = mTitle;
                setTitle(mTitle);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only when the detector reports a gesture; false lets the touched view keep
        // handling the event, so scrolling still works.
        boolean res = false;

        //Swipe
        if (mSwipeDetector.onTouchEvent(event)) {
            res = true;
            LogsHelper.w(TAG_GESTURE, " OnTouch -> Gesture detector: return true");
        }
        return res;
    }

    @Override
    public void onSwipe(int direction) {
        PushMessage toSwipe;

        // A left swipe asks the DAO for the next message of the same user after this id, a right
        // swipe for the previous one; any other direction throws.
        switch (direction) {
            case SWIPE_LEFT:
                toSwipe = DatabaseManager.getInstance().getPushMessageDao().getNextForUser(mTask.getUserTurId(), mTask.getId());
                break;
            case SWIPE_RIGHT:
                toSwipe = DatabaseManager.getInstance().getPushMessageDao().getPreviousForUser(mTask.getUserTurId(), mTask.getId());
                break;
            default:
                throw new IllegalStateException("GestureDetect onSwipe: Unknown swipe direction!");
        }

        // When there is no neighbour in that direction the swipe is only logged and this fragment
        // stays.
        if (toSwipe != null) {
            PushNewsDetailsFragment detail = createPushDetailFragment(toSwipe);
            // The list fragment is looked up by the lower-cased full class name of
            // PushMessagesListFragment and passed to switchContent with the new detail and the
            // swipe direction.
            Fragment tmp = getActivity().getSupportFragmentManager().findFragmentByTag(
                    PushMessagesListFragment.class.getName().toLowerCase());
            ((TransFragment.OnSwitchContent) getActivity()).switchContent((SherlockFragment) tmp, detail, direction);
            LogsHelper.w(TAG_GESTURE, "onSwipe to next/previous item");
        } else {
            LogsHelper.w(TAG_GESTURE, "onSwipe: no next/previous item");
        }
    }

    /**
     * Builds the detail for a swiped-to message; removal is always allowed, whatever the current
     * fragment's flag was.
     */
    private static PushNewsDetailsFragment createPushDetailFragment(PushMessage push) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.PUSH_MESSAGE, push);
        bundle.putBoolean(Constants.PUSH_ARGS_PUSH_ALLOW_REMOVE, true);
        PushNewsDetailsFragment detailsFragment = new PushNewsDetailsFragment();
        detailsFragment.setArguments(bundle);

        return detailsFragment;
    }
}
