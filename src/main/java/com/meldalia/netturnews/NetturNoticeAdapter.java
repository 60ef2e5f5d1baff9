package com.meldalia.netturnews;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalia.netturnews.helpers.Utilities;

import java.util.List;

/**
 * Main screen list adapter
 */
public class NetturNoticeAdapter extends BaseAdapter {
    /**
     * Class.toString() yields "class " followed by the full class name, so log lines from this
     * adapter carry that prefix in their tag.
     */
    private static final String TAG = NetturNoticeAdapter.class.toString();

    /**
     * Swipe-to-refresh layout of the page
     */
    private final SwipeRefreshLayout mSwipeLayout;
    /**
     * Loading page indicator
     */
    private final View mFooter;
    /**
     * Default view inflater
     */
    private final LayoutInflater inflater;
    /**
     * Hosting fragment
     */
    private final TransFragment hostFragment;
    /**
     * Adapter page size
     */
    private final int mPageSize;

    /**
     * Adapter news data
     */
    private List<NetturMsg> messages;
    /**
     * Flag which indicates if there are more items to fetch from network
     */
    private boolean mHasMoreItems;
    /**
     * The task loading the next page; another one starts only once it has finished
     */
    private GetNetturNewsAsyncTask mNextPageTask;

    public NetturNoticeAdapter(TransFragment hostFragment, List<NetturMsg> messages, int pageSize, View footer, SwipeRefreshLayout swipeLayout) {
        // The list is kept by reference, so clear() and addAllUnique() change the caller's list,
        // and getAdapterData() hands back that same object.
        this.messages = messages;
        // The hosting fragment must already be attached, because getActivity() is dereferenced
        // here.
        this.inflater = LayoutInflater.from(hostFragment.getActivity().getBaseContext());
        this.hostFragment = hostFragment;
        this.mPageSize = pageSize;
        this.mFooter = footer;
        this.mSwipeLayout = swipeLayout;
        // Starts as true so that the first bind of the last row requests another page.
        mHasMoreItems = true;
    }

    /**
     * Clears adapter data
     */
    public void clear() {
        // Only empties the list; the caller has to notify the adapter so the rows go away.
        if (messages != null) {
            messages.clear();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public NetturMsg getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    /**
     * Stop downloading more items, for cases when the end of the news list is reached
     */
    public void notifyNoMoreItems() {
        // Loading stays off until setAllowMoreItems() is called; the footer is hidden and any
        // swipe spinner is stopped.
        Log.e(TAG, "Koniec listy, current size: " + messages.size());
        mHasMoreItems = false;
        mFooter.setVisibility(View.GONE);
        if (mSwipeLayout != null)
            mSwipeLayout.setRefreshing(false);
    }

    /**
     * Sets flag that the adapter should be able to download more items
     */
    public void setAllowMoreItems() {
        mHasMoreItems = true;
    }

    /**
     * @return swipe-to-refresh layout of the page
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeLayout;
    }

    /**
     * @return list of the adapter data
     */
    public List<NetturMsg> getAdapterData() {
        return messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_list_vertical_sectionitem, parent, false);
        }

        // pageSize must be above zero, or this division throws. With pageSize 20, positions 0-19
        // give page 1 and positions 20-39 give page 2. A new task starts when the last row is bound
        // while more items are allowed and no page is loading.
        final int nextPage = (position / mPageSize) + 1;
        // Check if we need to load next page
        if (position == getCount() - 1 && mHasMoreItems) {
            Log.w(TAG, "Load next page: " + nextPage);
            mFooter.setVisibility(View.VISIBLE); // show footer view so the user knows that it's loading
            if (mNextPageTask == null || mNextPageTask.getStatus() == AsyncTask.Status.FINISHED)
                mNextPageTask = new GetNetturNewsAsyncTask(hostFragment, this, false);
            if (mNextPageTask.getStatus() == AsyncTask.Status.PENDING)
                mNextPageTask.execute(Utilities.getLastSavedCategory(), nextPage);
        }

        // Get the object at the current position
        final NetturMsg message = messages.get(position);
        // The listener is set again on every bind so that a recycled row opens its current
        // message, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TransFragment fragment;
                // Logged-in users get the details screen with the message under "msg"; everyone
                // else gets a placeholder fragment.
                if (UserManager.getInstance().isUserLogged()) {
                    fragment = new TaskDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(TaskDetailsFragment.ARGS_SERIALIZABLE_MSG, message);
                    fragment.setArguments(bundle);
                } else {
                    fragment = InvocationHandlerStartMainFragment.goToSugestionPlaceholder(R.string.subs_info_message_details);
                }
                ((TransFragment.OnSwitchContent) hostFragment.getActivity()).switchContent(hostFragment, fragment);
            }
        });

        ImageView mLeftPanel = (ImageView) convertView.findViewById(R.id.taskListVerticalSectionItemTypeImage);
        // Categories 22 to 28 each set a row background and a second color for the left image
        // panel.
        switch (message.Category) {
            case Constants.CATEGORY_FAVORITE:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_favorite_12_bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_favorite_12_bgc2));
                break;
            case Constants.CATEGORY_ACCOMMODATIONS:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_accommodations__bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_accommodations__bgc2));
                break;
            case Constants.CATEGORY_BUS:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_bus_2_bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_bus_2_bgc2));
                break;
            case Constants.CATEGORY_GIVE_JOBS:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_give_job__bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_give_job__bgc2));
                break;
            case Constants.CATEGORY_COOPERATE:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_cooperate_9_bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_cooperate_9_bgc2));
                break;
            case Constants.CATEGORY_SEARCH:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_search_8_bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_search_8_bgc2));
                break;
            case Constants.CATEGORY_TRAININGS:
                convertView.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_trainings__bgc));
                mLeftPanel.setBackgroundColor(convertView.getResources().getColor(R.color.nettur_cat_trainings__bgc2));
                break;
            default:
                convertView.setBackgroundColor(Color.TRANSPARENT);
                mLeftPanel.setBackgroundColor(Color.BLACK);
                break;
        }

        TextView mTextContent = (TextView) convertView.findViewById(R.id.tvTaskListVerticalSectionItemSynchInfo);
        mTextContent.setText(message.SzMessage);

        return convertView;
    }

    /**
     * Adds new list of items to the adapter data.
     * Items with an id which is already in the adapter data will be skipped.
     *
     * @param list list of the data which should be added
     * @return <code>true</code> if any item was added to the adapter data
     */
    public boolean addAllUnique(List<NetturMsg> list) {
        // Returns false for an empty list. New items are appended in order.
        boolean result = false;

        for (NetturMsg msg : list) {
            boolean alreadyExist = false;
            for (int i = 0; i < messages.size(); i++) {
                // Each message is checked against everything already added, including earlier
                // entries from this same call, so duplicates inside the list are skipped as well.
                if (messages.get(i).IdBusinessMessage == msg.IdBusinessMessage) {
                    alreadyExist = true;
                }
            }
            if (!alreadyExist) {
                messages.add(msg);
                result = true;
            }
        }

        return result;
    }
}
