/*
 * Shows one message passed in as a serialized NetturMsg: its text, an optional link, the creation
 * date, how many days it stays valid, and the sender. The message category chooses the background
 * colour, the title and the analytics screen name. Touches on the root, the scroll view and the
 * message text all go to one gesture detector. A swipe replaces this fragment with the
 * neighbouring message from the list fragment's adapter, or starts loading the next page at the
 * end of the list. The reply and add-contact buttons are shown in onCreateView, onStart and when
 * the fragment is unhidden, and removed when it is hidden. The static addContact posts a request
 * to add a user as a contact and reports the result in toasts.
 */
package com.meldalia.netturnews;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.controls.GestureSwipeUniversalListener;
import com.meldalia.netturnews.controls.MessagesSwipeDetector;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.RestRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single message detail fragment.
 */
public class TaskDetailsFragment extends TransFragment implements GestureSwipeUniversalListener, View.OnTouchListener {
    /**
     * @see com.meldalia.netturnews.NetturMsg
     */
    public static final String ARGS_SERIALIZABLE_MSG = "msg";

    /**
     * Log tag for the swipe-navigation messages.
     */
    private static final String TAG_GESTURE = "GestureDetector";

    /**
     * The message being shown. It is set from the arguments in onCreateView and then read by every
     * other instance method without a null check, so the argument is required.
     */
    private NetturMsg mTask;

    /**
     * Built in onCreateView and fed with every touch event from onTouch.
     */
    private GestureDetectorCompat mSwipeDetector;

    private TextView tvMessage, tvLink, tvValidDays, tvSenderCompanyName, tvSenderTurId, tvCreateDate;
    private LinearLayout lyLink;
    private ScrollView mScrollView;

    /**
     * Both fields are filled by setColorsAndScreenName; title is applied again in onStart and
     * onHiddenChanged.
     */
    private String screenName;
    private String title;

    /**
     * onStart runs after onCreateView, so title and mTask are already set when the title and
     * buttons are applied again here.
     */
    public void onStart() {
        super.setTitle(title);
        showAddContactFromMessageButton(mTask.SenderTurId);
        showReplyToMessageButton(this, mTask.SenderTurId, Utilities.getSenderNameWithCompany(mTask.SenderPrivateName, mTask.SenderCompanyName), mTask);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        Bundle bundle = getArguments();
        if(bundle != null) {
            mTask = (NetturMsg)bundle.getSerializable(ARGS_SERIALIZABLE_MSG);
        }

        rootView = inflater.inflate(R.layout.fragment_task_details, container, false);

        // The same listener is set on the scroll view and the message text as well, because
        // touches landing on those children would otherwise not reach the root's listener.
        rootView.setOnTouchListener(this);

        // MessagesSwipeDetector reports recognised swipes back to onSwipe through the
        // GestureSwipeUniversalListener interface.
        mSwipeDetector = new GestureDetectorCompat(getActivity(), new MessagesSwipeDetector(this, getActivity()));

        mScrollView = (ScrollView)rootView.findViewById(R.id.details_message_scroll_view);
        mScrollView.setOnTouchListener(this);

        tvCreateDate = (TextView)rootView.findViewById(R.id.task_detail_create);
        tvLink = (TextView)rootView.findViewById(R.id.task_detail_link);
        tvMessage = (TextView)rootView.findViewById(R.id.task_detail_message);
        tvMessage.setOnTouchListener(this);
        tvSenderCompanyName = (TextView)rootView.findViewById(R.id.task_detail_sender_name);
        tvSenderTurId = (TextView)rootView.findViewById(R.id.task_detail_sender_tur_id);
        tvValidDays = (TextView)rootView.findViewById(R.id.task_detail_finish);
        lyLink = (LinearLayout)rootView.findViewById(R.id.detail_ly_link);

        // A null or empty link hides the whole link row, not just the text.
        if (TextUtils.isEmpty(mTask.SzLink)) {
            lyLink.setVisibility(View.GONE);
        } else {
            lyLink.setVisibility(View.VISIBLE);
            tvLink.setText(mTask.SzLink);
        }

        tvMessage.setText(mTask.SzMessage);
        tvCreateDate.setText(DateHelper.TimeInMilisToString(getActivity(), DateHelper.server2Android(mTask.DtCreate)));

        // The validity is counted from the creation date to the finish date, both converted from
        // server time. A count of exactly 1 is followed by the singular unit string; any other
        // count, such as 5, is followed by the plural one.
        long lastDays = DateHelper.getDaysOfSub(DateHelper.server2Android(mTask.DtFinish), DateHelper.server2Android(mTask.DtCreate));
        if (lastDays == 1) {
            tvValidDays.setText(String.format("%d %s", lastDays, getResources().getString(R.string.day)));
        } else {
            tvValidDays.setText(String.format("%d %s", lastDays, getResources().getString(R.string.days)));
        }
        tvSenderCompanyName.setText(Utilities.getSenderNameWithCompany(mTask.SenderPrivateName, mTask.SenderCompanyName));
        tvSenderTurId.setText(mTask.SenderTurId);

        showReplyToMessageButton(this, mTask.SenderTurId, Utilities.getSenderNameWithCompany(mTask.SenderPrivateName, mTask.SenderCompanyName), mTask);
        showAddContactFromMessageButton(mTask.SenderTurId);

        // This must run after rootView is inflated, because it sets the root background, and
        // before the tracker call, because it sets screenName.
        setColorsAndScreenName(mTask.Category);

        Tracker t = ((NetturNewsApp)NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    /**
     * When hidden, the action buttons are removed so they do not stay for the next fragment. When
     * shown again, the title and both buttons are restored.
     */
    public void onHiddenChanged(boolean hidden){
        if(!hidden){
            setTitle(title);
            showReplyToMessageButton(this, mTask.SenderTurId, Utilities.getSenderNameWithCompany(mTask.SenderPrivateName, mTask.SenderCompanyName), mTask);
            showAddContactFromMessageButton(mTask.SenderTurId);
        } else {
            hideAddContactFromMessageButton();
            hideReplyToMessageButton();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * A TUR id equal to the caller's own, ignoring spaces, is rejected with a toast and no
     * request. For example, "12 34" against "1234" is rejected. Otherwise a POST is queued. The
     * outcome is reported only through toasts and the optional callback.
     */
    public static void addContact(final Context context, String myTurId, String passHash, final String turId, final Constants.AddContactListener callBack){
        if(turId.replace(" ","").equals(myTurId.replace(" ",""))){
            Toast.makeText(context, R.string.contact_add_error_itself, Toast.LENGTH_SHORT).show();
            return;
        }
        // User, password hash and target id go in the query string. Each is URI-encoded, and
        // spaces are stripped from both ids.
        StringRequest addContactRequest = new StringRequest(
                Request.Method.POST,
                "https://news.service.example/android.contacts.rst?act=add" + "&user="+Uri.encode(myTurId.replace(" ",""))+"&pass="+Uri.encode(passHash)+"&turid=" + Uri.encode(turId.replace(" ", "")),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        try {
                            LogsHelper.d("CONTACT_ADD", responseString);
                            JSONObject respJson = new JSONObject(responseString);
                            if(respJson.has("status")) {
                                // On "OK" the callback, if one was given, runs before the success
                                // toast.
                                if ("OK".equals(respJson.getString("status"))) {
                                    if(callBack != null) {
                                        callBack.onAddContact(turId);
                                    }
                                    Toast.makeText(context, R.string.contact_added, Toast.LENGTH_SHORT).show();
                                } else {
                                    // A non-OK status must carry a "code" key. If it is missing,
                                    // getString throws a JSONException, which the catch below
                                    // turns into the generic error toast.
                                    ErrorCodes rtError = ErrorCodes.valueFromString(respJson.getString("code"));
                                    Toast.makeText(context, rtError.toString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.contact_add_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            LogsHelper.logException(e, true);
                            Toast.makeText(context, R.string.contact_add_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(context, R.string.contact_add_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The request goes to the shared RestRequest queue. Volley delivers the response on the
        // main thread, so the listeners can show toasts directly.
        RestRequest.getInstance().addRequest(addContactRequest);
    }

    /**
     * The title is kept in a field so that onStart and onHiddenChanged can reapply it.
     */
    private void setCategoryTitle(int resorurceId) {
        title = getResources().getString(resorurceId);
        setTitle(title);
    }
    private void setScreenName(int resourceId) {
        // The screen name is the category's menu label followed by a fixed suffix.
        screenName = getResources().getString(resourceId) + " - szczegóły";
    }

    /**
     * Each known category sets the background colour, title and screen name. The default branch
     * sets only a fixed title.
     */
    private void setColorsAndScreenName(int category) {
        switch (category) {
            case Constants.CATEGORY_FAVORITE:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_favorite_12_bgc));
                setCategoryTitle(R.string.menu_favorite);
                setScreenName(R.string.menu_favorite);
                break;
            case Constants.CATEGORY_ACCOMMODATIONS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_accommodations__bgc));
                setCategoryTitle(R.string.menu_accommodations);
                setScreenName(R.string.menu_accommodations);
                break;
            case Constants.CATEGORY_BUS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_bus_2_bgc));
                setCategoryTitle(R.string.menu_bus);
                setScreenName(R.string.menu_bus);
                break;
            case Constants.CATEGORY_GIVE_JOBS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_give_job__bgc));
                setCategoryTitle(R.string.menu_give_jobs);
                setScreenName(R.string.menu_give_jobs);
                break;
            case Constants.CATEGORY_COOPERATE:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_cooperate_9_bgc));
                setCategoryTitle(R.string.menu_cooperate);
                setScreenName(R.string.menu_cooperate);
                break;
            case Constants.CATEGORY_SEARCH:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_search_8_bgc));
                setCategoryTitle(R.string.menu_search);
                setScreenName(R.string.menu_search);
                break;
            case Constants.CATEGORY_TRAININGS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_trainings__bgc));
                setCategoryTitle(R.string.menu_trainings);
                setScreenName(R.string.menu_trainings);
                break;
            default:
                title = "nie zidentyfikowany tytul kategorii";
                setTitle(title);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is consumed only when the detector reports that it handled it; otherwise the
        // view processes it as usual.
        return mSwipeDetector.onTouchEvent(event);
    }

    @Override
    public void onSwipe(int direction) {
        // The list fragment is looked up by its lowercased class name. If it is not found, tmp is
        // null and both swipe branches do nothing.
        SherlockFragment tmp = (SherlockFragment) getActivity().getSupportFragmentManager().findFragmentByTag(NetturNewsListFragment.class.getName().toLowerCase());
        NetturNewsListFragment fragment = (NetturNewsListFragment) tmp;
        switch (direction) {
            case SWIPE_LEFT: {
                if (tmp != null) {
                    List<NetturMsg> currentList = fragment.getAdapter().getAdapterData();
                    // Linear search by id for the current message in the adapter's data. If it is
                    // absent, the loop ends without switching.
                    for (int i = 0; i < currentList.size(); i++) {
                        if (mTask.getId() == currentList.get(i).getId()) {
                            // A left swipe shows the next message, i + 1, in a new detail
                            // fragment; switchContent is given the list fragment and the swipe
                            // direction.
                            if (i < currentList.size() - 1) {
                                TaskDetailsFragment detail = new TaskDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ARGS_SERIALIZABLE_MSG, currentList.get(i + 1));
                                detail.setArguments(bundle);
                                ((OnSwitchContent) getActivity()).switchContent(tmp, detail, direction);
                            } else {
                                LogsHelper.w(TAG_GESTURE, " OnSwipe -> load next page");
                                GetNetturNewsAsyncTask task = new GetNetturNewsAsyncTask(this, fragment.getAdapter(), true);
                                // At the last item the page index is the item count divided by
                                // ITEMS_PER_PAGE. For example, with 40 items and 20 per page the
                                // task is asked for page 2.
                                int currentPage = currentList.size() / NetturNewsListFragment.ITEMS_PER_PAGE;
                                task.execute(mTask.Category, currentPage);
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case SWIPE_RIGHT: {
                if (tmp != null) {
                    List<NetturMsg> currentList = fragment.getAdapter().getAdapterData();
                    for (int i = 0; i < currentList.size(); i++) {
                        if (mTask.getId() == currentList.get(i).getId()) {
                            // A right swipe shows the previous message, i - 1. At index 0 it only
                            // logs.
                            if (i > 0) {
                                TaskDetailsFragment detail = new TaskDetailsFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ARGS_SERIALIZABLE_MSG, currentList.get(i - 1));
                                detail.setArguments(bundle);
                                ((OnSwitchContent) getActivity()).switchContent(tmp, detail, direction);
                            } else {
                                LogsHelper.w(TAG_GESTURE, " OnSwipe -> begin of the list");
                            }
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                // Any direction other than SWIPE_LEFT or SWIPE_RIGHT throws.
                throw new IllegalStateException("GestureDetector onSwipe: Unknown swipe direction!");
            }
        }
    }
}
