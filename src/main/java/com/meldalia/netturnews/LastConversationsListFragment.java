/*
 * Loads the signed-in user's recent conversations from the recent-talks endpoint and shows them
 * newest first in a RecyclerView with pull-to-refresh. onCreateView builds the views and starts
 * the first load. Swipe gestures go through onRefresh, which checks connectivity first, while
 * showing the fragment again reloads quietly through onHiddenChanged. getLastConversation sends a
 * Volley GET: its success callback parses the JSON, stops the spinner and installs a new adapter,
 * and failures go to onErrorResponse. The fragment is both the swipe listener and the Volley error
 * listener, and the setup code and both callbacks share mSwipeLayout and mRecyclerView.
 */
package com.meldalia.netturnews;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.adapters.LastConversationsListAdapter;
import com.meldalia.netturnews.adapters.data.ConversationsListItem;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.NetworkHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.RestRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastConversationsListFragment extends TransFragment implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {

    /**
     * Each successful response gives it a new adapter; items are never added to an existing one.
     */
    private RecyclerView mRecyclerView;
    /**
     * Spinner that getLastConversation starts on request; both the success and the error callbacks
     * stop it.
     */
    private SwipeRefreshLayout mSwipeLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_conversations, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.last_conversations_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must be assigned before onRefresh(true) below, because getLastConversation posts to this
        // layout when it shows the indicator.
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.last_conversations_swipe);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The first load shows the spinner; with no network only a toast appears and the list
        // stays empty.
        onRefresh(true);

        setTitle(R.string.last_conversations_title);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google Analytics
        Tracker t = ((NetturNewsApp)NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        // Sends a screen view under the title string each time the fragment is created; the
        // tracker is the cached app tracker, so this screen name stays on it until another screen
        // sets its own.
        t.setScreenName(getResources().getString(R.string.last_conversations_title));
        t.send(new HitBuilders.AppViewBuilder().build());

        setTitle(R.string.last_conversations_title);
    }

    @Override
    public void onStart() {
        // The title is set again in onCreate, onStart and when the fragment is shown, so it comes
        // back whenever this fragment returns to view after another one changed it.
        setTitle(R.string.last_conversations_title);
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads when shown again, without the spinner and without the connectivity check that
        // onRefresh makes.
        if (!hidden) {
            setTitle(R.string.last_conversations_title);
            // Refresh
            User current = UserManager.getInstance().getCurrentUser();
            // Any exception here, such as one from a null current user, is discarded, so showing
            // the fragment never fails because of the reload.
            try {
                getLastConversation(this, current.getTurId(), current.getPassword(), false);
            } catch (Exception ex) {}
        }
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onRefresh() {
        onRefresh(true);
    }

    /**
     * Shared entry point for the first load and for swipes; the current user's id and password
     * value are read at call time, so a change of user between calls is picked up.
     */
    public void onRefresh(boolean showIndicator) {
        User current = UserManager.getInstance().getCurrentUser();
        if(NetworkHelper.isNetworkAvailable()){
            getLastConversation(this, current.getTurId(), current.getPassword(), showIndicator);
        }
        else{
            Toast.makeText(getActivity(),R.string.error_no_internet_connection,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends one GET with the user id and password value percent-encoded into the query and queues
     * it on the shared RestRequest queue. startFragment is passed on to the adapter. showInficator
     * only decides whether the spinner is turned on; every response turns it off either way.
     */
    public void getLastConversation(final TransFragment startFragment, final String turUserId, String passwordMD5, final boolean showInficator) {
        if (showInficator)
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                }
            });

        StringRequest getListRequest = new StringRequest(Request.Method.GET, String.format("https://api.example/android.recent_talks.rst?act=get&user=%1$s&pass=%2$s", Uri.encode(turUserId), Uri.encode(passwordMD5)), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {

                // Stops the spinner first, so it ends even when the fragment has detached or the
                // response is malformed.
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(false);
                }
                // A response that arrives after the fragment has left its activity is dropped,
                // because the toasts and the adapter below need a live activity.
                if (getActivity() == null) {
                    return;
                }

                try {
                    LogsHelper.d("LAST", responseString);
                    JSONObject respJson = new JSONObject(responseString);
                    // A list is built only for status "OK" with a data array. "ERR" shows the
                    // server's code, or UNKNOWN_ERROR when there is no code. A missing or other
                    // status, OK without data, or any JSON parse failure all show UNKNOWN_ERROR.
                    if (respJson.has("status")) {
                        if ("OK".equals(respJson.getString("status"))) {
                            if (respJson.has("data")) {
                                JSONArray dataArray = respJson.getJSONArray("data");
                                List<ConversationsListItem> lsContacts = new ArrayList<ConversationsListItem>();
                                // An empty data array gives an empty list, which still replaces
                                // the adapter and clears the screen. Each element must carry every
                                // key read below; otherwise getInt or getString throws
                                // JSONException and the whole response is reported as an unknown
                                // error.
                                for (int i = 0; i < dataArray.length(); i++) {

                                    ConversationsListItem item = new ConversationsListItem();
                                    item.setMessagesCount(dataArray.getJSONObject(i).getInt("MsgCount"));
                                    item.setContactTurId(dataArray.getJSONObject(i).getString("turid"));
                                    item.setContactName(dataArray.getJSONObject(i).getString("username"));
                                    item.setContactCompanyName(dataArray.getJSONObject(i).getString("companyName"));
                                    // DtDate is converted from the server's time value by
                                    // DateHelper.server2Android before it is wrapped in a Date.
                                    item.setDate(new Date(DateHelper.server2Android(dataArray.getJSONObject(i).getLong("DtDate"))));
                                    item.setMessage(Utilities.unknownTransMessagesTranslation(NetturNewsApp.getAppContext(), dataArray.getJSONObject(i).getString("message")));
                                    item.setStatus(dataArray.getJSONObject(i).getString("direction"));
                                    // An item counts as read only when the server's unread count
                                    // is zero; for example, unread 3 gives isRead false.
                                    item.setIsRead(dataArray.getJSONObject(i).getInt("unread") == 0);
 
                                    lsContacts.add(item);
                                }
                                // Sorts newest first by comparing object2 to object1: items dated
                                // 10:00 and 12:00 end up as 12:00, then 10:00. Dates are never
                                // null here, because each item gets a new Date above.
                                Collections.sort(lsContacts, new Comparator<ConversationsListItem>() {
                                    public int compare(ConversationsListItem object1, ConversationsListItem object2) {
                                        return object2.getDate().compareTo(object1.getDate());
                                    }
                                });

                                LastConversationsListAdapter adapter = new LastConversationsListAdapter(startFragment, lsContacts);
                                mRecyclerView.setAdapter(adapter);
                            }
                            else {
                                Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if ("ERR".equals(respJson.getString("status"))) {
                            if (respJson.has("code")) {
                                // The toast shows whatever toString gives for the ErrorCodes value
                                // that matches the server's code string.
                                ErrorCodes retErrCode = ErrorCodes.valueFromString(respJson.getString("code"));
                                Toast.makeText(getActivity(), retErrCode.toString(), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogsHelper.logException(e, true);
                    Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);

        RestRequest.getInstance().addRequest(getListRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // When the fragment is detached, the toast goes through the application context, so the
        // failure is still reported.
        if (getActivity() != null)
            Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(NetturNewsApp.getAppContext(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();

        // The null check covers the case where the view has not been created.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }
}
