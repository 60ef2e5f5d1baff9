/*
 * Shows the message list for one category in a ListView with a loading footer, pull-to-refresh and
 * a progress bar, loading pages of ITEMS_PER_PAGE items through GetNetturNewsAsyncTask into a
 * NetturNoticeAdapter. The category comes from the last saved category in Utilities, not from the
 * fragment arguments, and the title, Analytics screen name and add-message button follow it.
 * onCreateView builds the adapter and starts the first load. onRefresh and a change of category
 * each start a new task, and onStop cancels the current one.
 */
package com.meldalia.netturnews;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.helpers.Utilities;

import java.util.ArrayList;

public class NetturNewsListFragment extends TransFragment implements Constants.ICategoryFragment,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page size passed to the adapter.
     */
    public static final int ITEMS_PER_PAGE = 20;

    private static final String TAG = "NMsgListFragment";

    private ListView taskList;
    private ProgressBar progressBar;
    private NetturNoticeAdapter adapter;

    /**
     * A new instance is created for each load, because an AsyncTask can be executed only once.
     */
    private GetNetturNewsAsyncTask task;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Starts at 0, and setCategory reacts only to a different value.
     */
    private int category;
    private String screenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle's category is only logged; the saved category is the one applied.
        int cat_tmp = getArguments().getInt(Constants.CATEGORY_ARG, 0);
        Log.d(TAG, "OnCreate: Category: " + getCategory() + " Bundle cat: " + cat_tmp + " LastSelected: " + Utilities.getLastSavedCategory());
        // Runs before onCreateView, so adapter and task are still null and no load starts here; it
        // only sets the title and the screenName used just below. If the saved category is 0, the
        // field already holds it and screenName is not set.
        setCategory(Utilities.getLastSavedCategory());
        // Google Analytics
        Tracker t = ((NetturNewsApp)NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public void setCategory(Integer category) {
        // The same category does nothing, so selecting it again keeps the current list.
        if (this.category != category) {
            this.category = category;
            setTitleFromCategory(getCategory());
            if (adapter != null){
                // Clearing and invalidating first keeps the old category's rows from showing while
                // the new load runs.
                adapter.clear();
                adapter.notifyDataSetInvalidated();
            }

            Log.d(TAG, "SetCategory" + this.category);
            // Loads only after onCreateView has created the adapter and the first task; before
            // that, onCreateView's own load uses the saved category.
            if (task != null && adapter != null) {
                Log.d(TAG, "SetCategory" + this.category + " Load data...");
                // Only this path passes true to the task, while the first load and the swipe
                // refresh pass false; execute then receives the category and 0.
                this.task = new GetNetturNewsAsyncTask(this, this.adapter, true);
                if (task.getStatus() == AsyncTask.Status.PENDING) {
                    task.execute(category, 0);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "OnCreateView: Category: " + getCategory());
        rootView = inflater.inflate(R.layout.fragment_task_list_vertical, container, false);
        this.taskList = (ListView) rootView.findViewById(R.id.task_list_vertical);

        //add footer
        View footerLayout = getActivity().getLayoutInflater().inflate(R.layout.loading_layout, null);
        // The footer is added before setAdapter, which ListView on older Android versions
        // requires; it is also passed to the adapter along with the swipe layout.
        taskList.addFooterView(footerLayout);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.task_list_swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        this.progressBar = (ProgressBar) rootView.findViewById(R.id.newsListProgressBar);

        /*
         * Initialize the adapter and attach it to the ListView
         */
        this.adapter = new NetturNoticeAdapter(this, new ArrayList<NetturMsg>(), ITEMS_PER_PAGE, footerLayout, swipeLayout);
        this.taskList.setAdapter(adapter);

        // The first load reads the saved category directly rather than the field.
        task = new GetNetturNewsAsyncTask(this, this.adapter, false);
        if (task.getStatus() == AsyncTask.Status.PENDING) {
            task.execute(Utilities.getLastSavedCategory(), 0);
        }

        // The button follows the field, which onCreate has already set.
        showAddMessageButton(category);

        return rootView;
    }

    public void showProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        // Each swipe reloads the saved category with a new task, passing the category and 0.
        task = new GetNetturNewsAsyncTask(this, this.adapter, false);
        if (task.getStatus() == AsyncTask.Status.PENDING) {
            task.execute(Utilities.getLastSavedCategory(), 0);
        }
    }

    public NetturNoticeAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Returns the hosting activity, which is null while the fragment is detached.
     */
    public final Context getContext() {
        return getActivity();
    }

    @Override
    public void onStart() {
        setTitleFromCategory(Utilities.getLastSavedCategory());
        showAddMessageButton(category);
        super.onStart();
    }

    private void setScreenName(int resourceId) {
        // Appends " - lista" to the resource text, so a title "X" gives the screen name "X -
        // lista".
        screenName = getResources().getString(resourceId) + " - lista";
    }

    private void setTitleFromCategory(Integer cat) {
        // Any category not listed gets the fixed default title and keeps the previous screenName.
        switch (cat) {
            case Constants.CATEGORY_FAVORITE:
                setTitle(getResources().getString(R.string.menu_favorite));
                setScreenName(R.string.menu_favorite);
                break;
            case Constants.CATEGORY_ACCOMMODATIONS:
                setTitle(getResources().getString(R.string.menu_accommodations));
                setScreenName(R.string.menu_accommodations);
                break;
            case Constants.CATEGORY_BUS:
                setTitle(getResources().getString(R.string.menu_bus));
                setScreenName(R.string.menu_bus);
                break;
            case Constants.CATEGORY_GIVE_JOBS:
                setTitle(getResources().getString(R.string.menu_give_jobs));
                setScreenName(R.string.menu_give_jobs);
                break;
            case Constants.CATEGORY_COOPERATE:
                setTitle(getResources().getString(R.string.menu_cooperate));
                setScreenName(R.string.menu_cooperate);
                break;
            case Constants.CATEGORY_SEARCH:
                setTitle(getResources().getString(R.string.menu_search));
                setScreenName(R.string.menu_search);
                break;
            case Constants.CATEGORY_TRAININGS:
                setTitle(getResources().getString(R.string.menu_trainings));
                setScreenName(R.string.menu_trainings);
                break;
            default:
                setTitle("Nieznana kategoria");
                break;
        }
    }

    @Override
    public void onHiddenChanged (boolean hidden) {
        if (hidden) {
            hideAddMessageButton();
        }
        else {
            showAddMessageButton(category);
            setTitleFromCategory(Utilities.getLastSavedCategory());
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStop() {
        // task is first assigned in onCreateView; cancel(true) allows the running background work
        // to be interrupted.
        task.cancel(true);
        hideAddMessageButton();
        super.onStop();
    }
}
