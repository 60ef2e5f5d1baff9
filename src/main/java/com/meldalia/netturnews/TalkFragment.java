/*
 * Shows a conversation with one contact and sends new messages to that contact through Volley POST
 * requests. onCreateView reads the contact and an optional last-message date from the arguments
 * and calls getTalkHistory. That response builds the list with day separators and installs a fresh
 * ConversationListAdapter. Reaching the list's load-more point calls onLoadMore, which fetches an
 * earlier time window and merges it with the items already shown. onClick validates the text box
 * and appends a pending TalkItem tagged with a random local id; the send response finds that item
 * by the id to mark it sent or not delivered. mAdapter is shared by all these paths and stays null
 * until the first history response with data or the first sent message, and mFormValidation must
 * be built in onResume before a click is handled.
 */
package com.meldalia.netturnews;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.adapters.ConversationListAdapter;
import com.meldalia.netturnews.adapters.data.TalkItem;
import com.meldalia.netturnews.controls.EndlessRecyclerOnScrollListener;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransValidationSummary;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.GoogleAnalyticsHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.library.validation.FormValidation;
import com.meldalia.netturnews.push.GCMNotificationIntentService;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.RestRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkFragment extends TransFragment implements View.OnClickListener {
    /**
     * Keys of the argument Bundle: startTalkFragment writes the contact id, name, optional date
     * and optional message, and onCreateView reads them back; the push keys are not read in this
     * class.
     */
    public static final String ARGS_CONTACT_TURID = "talkContactId";
    public static final String ARGS_CONTACT_NAME = "talkContactName";
    public static final String ARGS_PUSH_IS_FROM_PUSH = "talkIsFromPush";
    public static final String ARGS_PUSH_ADD_TO_TUR_ID = "talkToTurId";
    public static final String ARGS_PUSH_ADD_COUNT = "talkCount";
    public static final String ARGS_OPT_MESSAGE_DATE = "talkLastMessageDate";
    public static final String ARGS_MESSAGE = "talkMessage";

    private String mContactTurId;
    private String mContactName;

    private EndlessRecyclerOnScrollListener mOnScrollListener;
    private RecyclerView mRecyclerView;

    private ConversationListAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private TransValidationSummary mValidationSummary;
    private LinearLayout mEnterTextLayout;
    private SwipeRefreshLayout mSwipeRefresh;
    private TransEditText mMessageBox;
    private TransAcceptButton mAcceptButton;

    private FormValidation mFormValidation;
    /**
     * Raw date of the last message as passed by the caller, or -1 when the argument is absent,
     * because startTalkFragment only stores positive dates.
     */
    private long mLastConversationDate;
    /**
     * Text of the message this screen was opened from, taken from either a NetturMsg or a
     * PushMessage; it stays null for any other type or when no message was passed.
     */
    private String mOriginalMessage;

    public String getContactTurId() {
        return this.mContactTurId;
    }

    /**
     * Returns null until the view exists and an adapter has been attached, which only happens
     * after history with data arrives or the first message is sent.
     */
    public TalkItem getLastTalkItem() {
        return (mRecyclerView != null && mRecyclerView.getAdapter() != null) ? ((ConversationListAdapter) mRecyclerView.getAdapter()).getLastItem() : null;
    }

    /**
     * Same null rule as getLastTalkItem; the adapter decides which item counts as the last
     * received one.
     */
    public TalkItem getLastReceivedMessage() {
        return (mRecyclerView != null && mRecyclerView.getAdapter() != null) ? ((ConversationListAdapter) mRecyclerView.getAdapter()).getLastReceivedItem() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments is assumed non-null here, so the fragment must be created through
        // startTalkFragment or with an equivalent Bundle.
        mContactTurId = bundle.getString(ARGS_CONTACT_TURID);
        mContactName = bundle.getString(ARGS_CONTACT_NAME);
        mLastConversationDate = bundle.getLong(ARGS_OPT_MESSAGE_DATE, -1);

        Serializable messageSerialized = bundle.getSerializable(ARGS_MESSAGE);
        // The serialized message can come from two sources with different shapes, so each type is
        // read through its own field or getter.
        if (messageSerialized instanceof NetturMsg) {
            mOriginalMessage = ((NetturMsg) messageSerialized).SzMessage;
        } else if (messageSerialized instanceof PushMessage) {
            mOriginalMessage = ((PushMessage) messageSerialized).getMessage();
        }

        rootView = inflater.inflate(R.layout.fragment_talk, container, false);
        this.mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Items are laid out top to bottom and the list is scrolled to the end explicitly after
        // loading, instead of stacking from the end.
        this.mLinearLayoutManager.setStackFromEnd(false);

        this.mRecyclerView = (RecyclerView) rootView.findViewById(R.id.talk_recyclerview);
        this.mRecyclerView.setLayoutManager(mLinearLayoutManager);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        this.mOnScrollListener = new RecyclerViewScrollListener(mLinearLayoutManager);
        // The endless scroll listener is what triggers loading of earlier history;
        // enableDisableSwipeDataRefresh swaps it out when swipe-to-refresh takes over.
        this.mRecyclerView.setOnScrollListener(mOnScrollListener);

        // Opening the conversation removes the system notification for this contact, using the
        // push id derived from the contact's id.
        GCMNotificationIntentService.clearNotificationIcon(NetturNewsApp.getAppContext(), GCMNotificationIntentService.generatePushIdFromTurId(mContactTurId));

        this.mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.talk_swipe_refresh_layout);
        this.mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Swipe-to-refresh starts disabled; onActivityCreated may enable it when every item
        // already fits on screen.
        this.mSwipeRefresh.setEnabled(false);

        this.mMessageBox = ((TransEditText) rootView.findViewById(R.id.addMessageContent));
        // Runs on every layout pass of the window; when the soft keyboard is up, it keeps the
        // newest message in view by scrolling to the last position if that item is not completely
        // visible.
        this.mMessageBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardShown(mMessageBox.getRootView()) && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    // With an empty adapter this is -1, and findLastCompletelyVisibleItemPosition
                    // also gives -1 when nothing is visible, so no scroll is requested.
                    int maxItemPosition = mRecyclerView.getAdapter().getItemCount() - 1;
                    int lastVisiblePos = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                    if (lastVisiblePos != maxItemPosition) {
                        mRecyclerView.scrollToPosition(maxItemPosition);
                    }
                }
            }
        });

        this.mAcceptButton = (TransAcceptButton) rootView.findViewById(R.id.addMessageAddButton);

        this.mAcceptButton.setOnClickListener(this);
        this.mValidationSummary = (TransValidationSummary) rootView.findViewById(R.id.talk_validation_summary);
        this.mEnterTextLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);

        // The history window depends on how old the last message is: the calendar below is now
        // shifted by TALK_ARCHIVE_ITEMS_LOAD_DAYS days, and a known last-message date that lies
        // before that edge widens the request to start at that message.
        User user = UserManager.getInstance().getCurrentUser();
        Calendar twoWeeks = (Calendar) CalendarObj.getInstance().clone();
        twoWeeks.add(Calendar.DAY_OF_MONTH, Constants.TALK_ARCHIVE_ITEMS_LOAD_DAYS);

        // A date of -1 or 0 fails the first test, so a missing date always takes the default
        // window ending now.
        if (mLastConversationDate > 0 && DateHelper.server2Android(mLastConversationDate) < twoWeeks.getTimeInMillis()) {
            // ostatnia wiadomość starsza niż 14 dni - pobranie historii od jej daty
            getTalkHistory(user.getTurId(), user.getPassword(), mContactTurId, DateHelper.server2Android(mLastConversationDate), CalendarObj.getInstance().getTimeInMillis(), false, false);
        } else {
            // pobranie historii z ostatnich 14 dni
            getTalkHistory(user.getTurId(), user.getPassword(), mContactTurId, twoWeeks.getTimeInMillis(), CalendarObj.getInstance().getTimeInMillis(), false, false);
        }

        // Reports a screen view for the talk screen to the app's analytics tracker each time the
        // view is created.
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_TALK);
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    /**
     * Compares the window's visible bottom edge with the root view's bottom; a gap larger than 128
     * dp is taken as an open keyboard. Example: density 2.0 gives a 256 px threshold, so a root
     * bottom of 1920 and a visible bottom of 1200 (gap 720) counts as shown.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 128;
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * The two refresh mechanisms are exclusive: enabling swipe-to-refresh detaches the endless
     * scroll listener, and disabling it reattaches the listener built in onCreateView.
     */
    private void enableDisableSwipeDataRefresh(boolean enable) {
        if (enable) {
            mSwipeRefresh.setEnabled(true);
            mRecyclerView.setOnScrollListener(null);
        } else {
            mSwipeRefresh.setEnabled(false);
            mRecyclerView.setOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    public void onResume() {
        // Rebuilt on every resume and before super.onResume; TalkMessageValidation looks the text
        // box up through the activity, so the fragment's view must already be attached, and
        // onClick relies on this field being set.
        this.mFormValidation = new TalkMessageValidation(getActivity());
        super.onResume();
    }

    /**
     * Validates only the message text box; onSubmit is empty because onClick does the sending
     * itself after checking isValid.
     */
    private class TalkMessageValidation extends FormValidation {
        public TalkMessageValidation(Activity a) {
            super(a);
        }

        @Override
        protected void setControlsToValidate() {
            TransEditText message = (TransEditText) activity.findViewById(R.id.addMessageContent);
            controlsToValidate.put(message.getId(), message);
        }

        @Override
        protected void onSubmit(View button) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addMessageAddButton:
                // The validator runs its checks on the clicked button first, so isValid and
                // getFormErrors reflect the current text; only the first error is shown in the
                // summary.
                this.mFormValidation.onClick(v);
                if (!this.mFormValidation.isValid()) {
                    this.mValidationSummary.setVisibility(View.VISIBLE);
                    this.mValidationSummary.setText(this.mFormValidation.getFormErrors().get(0).getMessage());
                } else {
                    mValidationSummary.setVisibility(View.GONE);

                    long lastMessageTime = 0;
                    long currentTime = 0;
                    // Line breaks are sent as CRLF; the same converted text is shown locally and
                    // sent to the server.
                    String message = this.mMessageBox.getText().toString().replaceAll("\n", "\r\n");
                    User currentUser = UserManager.getInstance().getCurrentUser();
                    // The random local id links this on-screen item to the send response, since
                    // the server's message id or date is not known yet.
                    String localId = UUID.randomUUID().toString();
                    TalkItem item = new TalkItem(message, CalendarObj.getInstance(), currentUser.getTurId(), mContactTurId, "send");
                    item.setLocalTmpId(localId);
                    // 1 - wiadomość w trakcie wysyłania
                    item.setDeliverStatus(TalkItem.STATUS_SENDING);

                    // An existing adapter gets the item appended; a separator is added first when
                    // the last real message falls on a different day by
                    // DateHelper.dateSubDaysRoundUp. The last item being a separator or missing
                    // skips that check.
                    if (mAdapter != null) {
                        TalkItem lastItem = mAdapter.getLastItem();
                        if (lastItem != null && !lastItem.getIsSeparator()) {
                            // Works on copies, so the item dates stay as they are whatever
                            // normalizeCalendar does to its argument.
                            lastMessageTime = DateHelper.normalizeCalendar((Calendar) lastItem.getCreateDate().clone()).getTimeInMillis();
                            currentTime = DateHelper.normalizeCalendar((Calendar) item.getCreateDate().clone()).getTimeInMillis();

                            if (DateHelper.dateSubDaysRoundUp(currentTime, lastMessageTime) != 0) {
                                TalkItem itemSeparator = new TalkItem(true, item.getCreateDate());
                                int position = mAdapter.addMessage(itemSeparator);
                                mAdapter.notifyItemInserted(position);
                            }
                        }
                        // dodanie elementu do listy (jest już adapter, trzeba
                        // go dopisać na ostatniej pozycji)
                        int position = mAdapter.addMessage(item);
                        mAdapter.notifyItemInserted(position);
                        // Scrolls to the new item so the pending message is visible even if the
                        // list was scrolled up.
                        this.mRecyclerView.scrollToPosition(position);
                    } else {
                        // No history has arrived yet, so a new adapter is made with this single
                        // item and a last-message date of 0.
                        ArrayList<TalkItem> newList = new ArrayList<>();
                        newList.add(item);
                        this.mAdapter = new ConversationListAdapter(getActivity(), newList, 0);
                        this.mRecyclerView.setAdapter(mAdapter);
                    }

                    GoogleAnalyticsHelper.sendEvent(Constants.GoogleTrackers.ACTIVITY_TALK, "klik-w-button", R.string.google_talk_send_message);
                    // The item is already on screen as sending; sendMessage only updates its
                    // status later.
                    sendMessage(currentUser.getTurId(), currentUser.getPassword(), mContactTurId, message, localId);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Inserts a day separator before every non-separator item whose normalized day is later than
     * that of the item before it. The list grows in place, so after an insert at i the loop
     * revisits the same message at i+1 with the new separator as its predecessor, whose date
     * matches, so no second separator is added. Example: items on the 3rd, 3rd, 5th become 3rd,
     * 3rd, separator(5th), 5th.
     */
    private void rebuildTalk(ArrayList<TalkItem> newListTalks) {
        for (int i = 0; i < newListTalks.size(); i++) {
            // Index 0 has no predecessor; the leading separator is added by the caller instead.
            if (i < 1) {
                continue;
            }
            TalkItem currItem = newListTalks.get(i);

            if (!currItem.getIsSeparator()) {
                TalkItem prevItem = newListTalks.get(i - 1);
                Calendar prevDate = (Calendar) prevItem.getCreateDate().clone();
                Calendar currDate = (Calendar) currItem.getCreateDate().clone();
                prevDate = DateHelper.normalizeCalendar(prevDate);
                currDate = DateHelper.normalizeCalendar(currDate);

                if (prevDate.before(currDate)) {
                    newListTalks.add(i, new TalkItem(true, (Calendar) newListTalks.get(i).getCreateDate().clone()));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.setTitle(getString(R.string.talk_title, mContactName));
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back into view restores the title, and being hidden closes the keyboard; either
        // way a stale validation message is cleared.
        if (!hidden) {
            super.setTitle(getString(R.string.talk_title, mContactName));
        } else {
            ((TransMainActivity) getActivity()).hideSoftKeyboard();
        }
        if (this.mValidationSummary != null) {
            this.mValidationSummary.setVisibility(View.GONE);
            this.mValidationSummary.setText("");
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds the fragment with its arguments and asks the start fragment's activity to switch to
     * it, so that activity must implement TransFragment.OnSwitchContent or the cast fails.
     */
    public static void startTalkFragment(TransFragment startFragment, String contactTurId, String contactName, long messageDate, Serializable orgMessage) {
        TalkFragment talk = new TalkFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CONTACT_TURID, contactTurId);
        args.putString(ARGS_CONTACT_NAME, contactName);
        // Non-positive dates are left out, so onCreateView reads its default of -1 and loads the
        // default window.
        if (messageDate > 0) {
            args.putLong(ARGS_OPT_MESSAGE_DATE, messageDate);
        }
        if (orgMessage != null) {
            args.putSerializable(ARGS_MESSAGE, orgMessage);
        }
        talk.setArguments(args);
        ((TransFragment.OnSwitchContent) startFragment.getActivity()).switchContent(startFragment, talk);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.mAdapter != null) {
            int firstVisiblePos = ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisiblePosition = ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

            // Equal positions mean one visible row; otherwise the count is inclusive, so positions
            // 3 to 7 rebind 5 rows.
            if (firstVisiblePos == lastVisiblePosition) {
                this.mAdapter.notifyItemChanged(firstVisiblePos);
            } else if (firstVisiblePos < lastVisiblePosition) {
                this.mAdapter.notifyItemRangeChanged(firstVisiblePos, lastVisiblePosition - firstVisiblePos + 1);
            }
        }
    }

    private void sendMessage(String myTurId, String myPassword, final String contactTurId, final String message, final String localId) {
        // The keyboard is closed before sending when the host is a TransFragmentActivity; other
        // hosts are left alone.
        if (this.getActivity() instanceof TransFragmentActivity) {
            ((TransFragmentActivity) this.getActivity()).hideSoftKeyboard();
        }

        // The sender's id and password go in the query string, while getParams supplies the
        // receiver and message as the POST body.
        StringRequest sendMessageRequest = new StringRequest(Request.Method.POST, "https://api.example/android.recent_talks.rst?act=add&user=" + Uri.encode(myTurId) + "&pass=" + Uri.encode(myPassword), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; with no activity there
                // is nothing to update or toast.
                if (getActivity() == null) {
                    return;
                }
                try {
                    LogsHelper.d("LASTADD", response);
                    JSONObject respJson = new JSONObject(response);

                    if (respJson.has("status")) {
                        if ("OK".equals(respJson.getString("status"))) {
                            // The box is cleared only after the server accepts the message, so the
                            // text is still there to retry after a failure.
                            mMessageBox.setText("");

                            if (mAdapter != null) {
                                // Finds the pending item by its local id; clearing the id
                                // afterwards stops any later response from matching it again.
                                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                    if (!TextUtils.isEmpty(mAdapter.getItem(i).getLocalTmpId()) && mAdapter.getItem(i).getLocalTmpId().equals(localId)) {
                                        // 2 - wiadomość wysłana
                                        mAdapter.getItem(i).setDeliverStatus(TalkItem.STATUS_SENT);
                                        mAdapter.getItem(i).setLocalTmpId(null);
                                        // The shown time is replaced with the server's addMsgDate,
                                        // converted through DateHelper.server2Android, so it lines
                                        // up with dates later loaded from history.
                                        mAdapter.getItem(i).setCreateDate(CalendarObj.getInstanceWithSetTime(DateHelper.server2Android(respJson.getLong("addMsgDate"))));
                                        mAdapter.notifyItemChanged(i);

                                    }
                                }
                            }
                        } else if ("ERR".equals(respJson.getString("status"))) {
                            if (mAdapter != null) {
                                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                    if (!TextUtils.isEmpty(mAdapter.getItem(i).getLocalTmpId()) && mAdapter.getItem(i).getLocalTmpId().equals(localId)) {
                                        // 3 - błąd wysyłania
                                        mAdapter.getItem(i).setDeliverStatus(TalkItem.STATUS_NOT_DELIVERED);
                                        mAdapter.getItem(i).setLocalTmpId(null);
                                        mAdapter.notifyItemChanged(i);
                                    }
                                }
                            }

                            // The server's error code is mapped to an ErrorCodes value for the
                            // toast; a missing code falls back to UNKNOWN_ERROR.
                            if (respJson.has("code")) {
                                ErrorCodes retErrCode = ErrorCodes.valueFromString(respJson.getString("code"));
                                Toast.makeText(getActivity(), retErrCode.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    LogsHelper.logException(ex, true);
                    // Malformed JSON or a missing key such as addMsgDate ends up here and only
                    // shows the generic error; item statuses changed before the failure stay
                    // changed.
                    Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure marks the matching pending item as not delivered, with
                // no toast and without checking whether the fragment is still attached.
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (!TextUtils.isEmpty(mAdapter.getItem(i).getLocalTmpId()) && mAdapter.getItem(i).getLocalTmpId().equals(localId)) {
                            mAdapter.getItem(i).setDeliverStatus(TalkItem.STATUS_NOT_DELIVERED);
                            mAdapter.getItem(i).setLocalTmpId(null);
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("receiver", contactTurId);
                params.put("message", message);
                return params;
            }
        };

        RestRequest.getInstance().addRequest(sendMessageRequest);
    }

    /**
     * Fetches messages between timestampFrom and timestampTo, given in Android time, and replaces
     * the adapter with the merged result. loadMore keeps the current items and prepends older
     * fetched ones, then scrolls near the join; addLastMessages merges fetched items into the
     * current list by time; with both false the list is rebuilt from the response alone and
     * scrolled to the end.
     */
    public void getTalkHistory(final String myTurId, String myPassword, final String contactTurId, final long timestampFrom, final long timestampTo, final boolean loadMore, final boolean addLastMessages) {
        StringRequest getListRequest = new StringRequest(Request.Method.POST, "https://api.example/android.recent_talks.rst?act=archive&user=" + Uri.encode(myTurId) + "&pass=" + Uri.encode(myPassword), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The spinner is stopped before parsing, so an error response or bad JSON does
                    // not leave it running.
                    mSwipeRefresh.setRefreshing(false);
                    LogsHelper.d("LASTADD", response);
                    JSONObject respJson = new JSONObject(response);
                    LogsHelper.d("LASTADD", respJson.toString());

                    if (respJson.has("status")) {
                        if ("OK".equals(respJson.getString("status"))) {
                            // lastMsgDate is read before the empty check, but it reaches the
                            // adapter only when data is not empty; an empty array leaves the
                            // current list and adapter untouched.
                            long lastMessageDate = respJson.getLong("lastMsgDate");
                            JSONArray talks = respJson.getJSONArray("data");
                            ArrayList<TalkItem> listTalks = new ArrayList<>();

                            // Both merge modes start from a copy of the adapter's current data,
                            // which needs mAdapter to be set.
                            if (loadMore || addLastMessages) {
                                listTalks.addAll(mAdapter.getData());
                            }

                            int newTalksCount = talks.length();

                            if (newTalksCount != 0) {
                                // The response array is walked from its end and each item is
                                // inserted at index 0, so the array's own order is kept and all of
                                // it lands in front of the existing items. Example: existing C, D
                                // with fetched A, B gives B, C, D and then A, B, C, D.
                                if (!addLastMessages) {
                                    TalkItem firstItemOfOldChatMessages = null;

                                    if (mAdapter != null) {
                                        firstItemOfOldChatMessages = mAdapter.getFirstItem();
                                    }

                                    for (int i = talks.length() - 1; i >= 0; i--) {
                                        JSONObject talkJson = talks.getJSONObject(i);
                                        Calendar dtDate = CalendarObj.getInstance();
                                        dtDate.setTimeInMillis(DateHelper.server2Android(talkJson.getLong("DtDateArrived")));

                                        TalkItem it = new TalkItem(Utilities.unknownTransMessagesTranslation(NetturNewsApp.getAppContext(), talkJson.getString("message")), dtDate, talkJson.getString("turId"), myTurId, talkJson.getString("direction"));
                                        if (firstItemOfOldChatMessages != null) {
                                            // A fetched item is dropped only when its time equals
                                            // that of the first item already shown and that first
                                            // item is either a separator or has the same text,
                                            // ignoring case; this keeps the overlap message at the
                                            // window edge from appearing twice.
                                            if (it.getCreateDate().getTimeInMillis() != firstItemOfOldChatMessages.getCreateDate().getTimeInMillis() || (!firstItemOfOldChatMessages.getIsSeparator() && !it.getMessage().equalsIgnoreCase(firstItemOfOldChatMessages.getMessage()))) {
                                                listTalks.add(0, it);
                                            }
                                        } else {
                                            listTalks.add(0, it);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < talks.length(); i++) {
                                        JSONObject talkJson = talks.getJSONObject(i);
                                        Calendar dtDate = CalendarObj.getInstance();
                                        dtDate.setTimeInMillis(DateHelper.server2Android(talkJson.getLong("DtDateArrived")));

                                        TalkItem it = new TalkItem(Utilities.unknownTransMessagesTranslation(NetturNewsApp.getAppContext(), talkJson.getString("message")), dtDate, talkJson.getString("turId"), myTurId, talkJson.getString("direction"));


                                        // A fetched item is dropped when any non-separator item
                                        // already listed has the same timestamp and exactly the
                                        // same text.
                                        boolean skipItemInsert = false;
                                        for (int j = 0; j < listTalks.size(); j++) {
                                            TalkItem currentItemOnList = listTalks.get(j);

                                            if (!currentItemOnList.getIsSeparator()) {
                                                if (currentItemOnList.getCreateDate().getTimeInMillis() == it.getCreateDate().getTimeInMillis() && currentItemOnList.getMessage().equals(it.getMessage())) {
                                                    skipItemInsert = true;
                                                }
                                            }
                                        }

                                        if (!skipItemInsert) {
                                            int insertIndex = -1;
                                            long commonDate = it.getCreateDate().getTimeInMillis();

                                            // Inserts before the first listed item, separators
                                            // included, with a later timestamp, or appends when
                                            // none is later, keeping the list ordered by time.
                                            for (int k = 0; k < listTalks.size(); k++) {
                                                if (commonDate < listTalks.get(k).getCreateDate().getTimeInMillis()) {
                                                    insertIndex = k;
                                                    break;
                                                }
                                            }

                                            if (insertIndex > -1) {
                                                listTalks.add(insertIndex, it);
                                            } else {
                                                listTalks.add(it);
                                            }
                                        }
                                    }
                                }

                                // Separators present before rebuilding stay in place; rebuildTalk
                                // only adds new ones between days.
                                rebuildTalk(listTalks);

                                // Adds a leading separator when the first item's day is not today,
                                // so a conversation made only of today's messages starts without a
                                // date header.
                                if (listTalks.size() >= 1 && !listTalks.get(0).getIsSeparator()) {
                                    // porównanie daty rozmowy z dniem dzisiejszym, jeśli jest inny dzień, dodaje datę
                                    if (DateHelper.normalizeCalendarWithNewReturn(listTalks.get(0).getCreateDate()).getTimeInMillis() != DateHelper.normalizeCalendar(CalendarObj.getInstance()).getTimeInMillis()) {
                                        listTalks.add(0, new TalkItem(true, listTalks.get(0).getCreateDate()));
                                    }
                                }

                                // A new adapter is built on every load, so the adapter's
                                // lastMessageDate always comes from the latest response.
                                mAdapter = new ConversationListAdapter(getActivity(), listTalks, lastMessageDate);
                                mRecyclerView.setAdapter(mAdapter);

                                if (!loadMore) {
                                    // przejście do ostatniej pozycji
                                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                                } else {
                                    // After loading older items the view jumps to the join with
                                    // the older block instead of the bottom. Example: 5 new items
                                    // scroll to position 4, and a single new item scrolls to
                                    // position 1.
                                    if (newTalksCount == 1) {
                                        mRecyclerView.scrollToPosition(newTalksCount);
                                    } else {
                                        // załadowano dane, przejście do pozycji względem ilości dodanych elementów
                                        mRecyclerView.scrollToPosition(newTalksCount - 1);
                                    }
                                }
                            }
                        } else if ("ERR".equals(respJson.getString("status"))) {
                            if (respJson.has("code")) {
                                ErrorCodes retErrCode = ErrorCodes.valueFromString(respJson.getString("code"));
                                Toast.makeText(getActivity(), retErrCode.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    LogsHelper.logException(ex, true);
                    Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed history request also turns swipe-to-refresh off, leaving the endless
                // scroll listener's state as it was.
                mSwipeRefresh.setEnabled(false);
                mSwipeRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("interlocutorId", contactTurId);
                // Timestamps are divided by ANDROID_DATE_MULTIPLIER for the request body, so
                // callers pass Android-side times.
                params.put("timestampFrom", Long.toString(timestampFrom / Constants.ANDROID_DATE_MULTIPLIER));
                params.put("timestampTo", Long.toString(timestampTo / Constants.ANDROID_DATE_MULTIPLIER));

                LogsHelper.d("DEBUG_PARAMS", timestampFrom + "-" + timestampTo);

                return params;
            }
        };

        RestRequest.getInstance().addRequest(getListRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When this instance already holds an adapter from an earlier view, it is reattached; if
        // every item fits on screen, scrolling can't request more, so swipe-to-refresh is enabled
        // in place of the scroll listener.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
            enableDisableSwipeDataRefresh(mRecyclerView.getChildCount() >= mAdapter.getItemCount());
        }
    }

    /**
     * Requests the next older window when the endless scroll listener reports that more is needed.
     */
    private class RecyclerViewScrollListener extends EndlessRecyclerOnScrollListener {
        public RecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
            super(linearLayoutManager);
        }

        @Override
        public void onLoadMore(RecyclerView recyclerView) {
            ConversationListAdapter adapter = (ConversationListAdapter) recyclerView.getAdapter();
            TalkItem first = adapter.getFirstItem();
            adapter.getLastItem();
            LogsHelper.d("TALK_MESSAGE", "onLoad " + adapter.getLastMessageDate());

            Calendar calFrom;

            // The window edge is the adapter's lastMessageDate when it is not -1, otherwise the
            // first item's date; with neither, nothing is loaded.
            if (adapter.getLastMessageDate() > -1) {
                calFrom = CalendarObj.getInstanceWithSetTime(adapter.getLastMessageDate());
            } else {
                if (first != null) {
                    calFrom = CalendarObj.getInstanceWithSetTime(first.getCreateDate().getTimeInMillis());
                } else {
                    return;
                }
            }

            User user = UserManager.getInstance().getCurrentUser();
            // The edge found above becomes the end of the window, and its start is that edge
            // shifted by TALK_ARCHIVE_ITEMS_LOAD_DAYS days.
            Calendar calTo = (Calendar) calFrom.clone();
            // cofnij o 14 dni
            calFrom.add(Calendar.DAY_OF_MONTH, Constants.TALK_ARCHIVE_ITEMS_LOAD_DAYS);

            // uzupełnianie danych
            getTalkHistory(user.getTurId(), user.getPassword(), mContactTurId, calFrom.getTimeInMillis(), calTo.getTimeInMillis(), true, false);
        }
    }
}
