/*
 * Shows the current user's stored push messages as a vertical list in which every row is a
 * two-page ViewPager. Page 0 shows the message, and page 1 is a separate layout with nothing bound
 * to it. ViewPagerBasketAdapter binds each row by giving its pager a fresh ItemPageAdapter and a
 * SwipeToRemoveListener, and both share the adapter's message list. Tapping page 0 marks the
 * message read in the database and opens its details. Letting the pager come to rest on page 1
 * deletes the message from the database, the list and the RecyclerView. Both paths refresh the
 * notification count, and the list is rebuilt from the database on refresh and redrawn when the
 * fragment is shown again.
 */
package com.meldalia.netturnews;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.push.GCMNotificationIntentService;
import com.meldalia.netturnews.push.PushManager;

import java.util.List;

public class PushMessagesListFragment extends TransFragment implements SwipeRefreshLayout.OnRefreshListener {
    @SuppressWarnings("unused")
    private static final String TAG = PushMessagesListFragment.class.getSimpleName();
    /**
     * Taken from the hosting activity in onAttach, which throws if the activity does not implement
     * the interface.
     */
    private PushManager.IPushMessageListener mPushListener;
    /**
     * Kept so onRefresh can stop the spinner. It is disabled in onCreateView, so a pull gesture on
     * this layout does not start a refresh.
     */
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView pushList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports one screen view each time the fragment is created, named by the same string
        // resource that is used as the title.
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.notifications_list_title));
        t.send(new HitBuilders.AppViewBuilder().build());

        setTitle(R.string.notifications_list_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_push_list, container, false);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragmentPushListSwipeLayout);
        mSwipeLayout.setEnabled(false);
        pushList = (RecyclerView) rootView.findViewById(R.id.pushMessagesRecycler);
        pushList.setLayoutManager(new LinearLayoutManager(getActivity()));
        pushList.setHasFixedSize(true);
        pushList.setItemAnimator(new DefaultItemAnimator());
        // Reads this user's messages once, when the view is built. The adapter owns the resulting
        // list, and the swipe listeners edit it in place. A current user must be set, because its
        // turId is read directly.
        List<PushMessage> pushes = DatabaseManager.getInstance().getPushMessageDao().getAllForUser(UserManager.getInstance().getCurrentUser().getTurId());
        ViewPagerBasketAdapter adapterPager = new ViewPagerBasketAdapter(this,pushes);
        pushList.setAdapter(adapterPager);

        setTitle(R.string.notifications_list_title);
        return rootView;
    }


    /**
     * Two-page adapter for a single message row. Position 0 is the message, and reaching position
     * 1 is what SwipeToRemoveListener treats as a removal.
     */
    public static class ItemPageAdapter extends PagerAdapter
    {
        private final TransFragment mFragment;
        private final PushMessage mItem;
        private final LayoutInflater mInflater;

        public ItemPageAdapter(TransFragment fragment,PushMessage item)
        {
            super();
            this.mFragment = fragment;
            this.mItem = item;
            mInflater = LayoutInflater.from(mFragment.getActivity());
        }
        @Override
        public Object instantiateItem(ViewGroup container,final int position)
        {
            final View itemView;
            // Any position other than 1 gets the message layout, and with a count of 2 that means
            // only position 0. Views are inflated without a parent because the container adds them
            // below.
            if(position != 1)
                itemView = mInflater.inflate(R.layout.push_list_item, null);
            else
                itemView = mInflater.inflate(R.layout.basket_item_layout_last, null);

            if(position != 1) {

                ImageView mLeftPanel = (ImageView) itemView.findViewById(R.id.taskListVerticalSectionItemTypeImage);


                TextView mTextContent = (TextView) itemView.findViewById(
                        R.id.tvTaskListVerticalSectionItemSynchInfo);
                // The tag lets the click handler read the message back from the clicked view, and
                // mItem is the fallback if the tag is missing.
                itemView.setTag(mItem);
                // The category picks both the row colour and the side-panel colour. Any unlisted
                // category gets a black panel on a white row.
                switch (mItem.getCategory()) {
                    case Constants.CATEGORY_FAVORITE:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_favorite_12_bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_favorite_12_bgc2));
                        break;
                    case Constants.CATEGORY_ACCOMMODATIONS:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_accommodations__bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_accommodations__bgc2));
                        break;
                    case Constants.CATEGORY_BUS:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_bus_2_bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_bus_2_bgc2));
                        break;
                    case Constants.CATEGORY_GIVE_JOBS:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_give_job__bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_give_job__bgc2));
                        break;
                    case Constants.CATEGORY_COOPERATE:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_cooperate_9_bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_cooperate_9_bgc2));
                        break;
                    case Constants.CATEGORY_SEARCH:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_search_8_bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_search_8_bgc2));
                        break;
                    case Constants.CATEGORY_TRAININGS:
                        itemView.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_trainings__bgc));
                        mLeftPanel.setBackgroundColor(mFragment.getResources().getColor(R.color.nettur_cat_trainings__bgc2));
                        break;
                    default:
                        mLeftPanel.setBackgroundColor(Color.BLACK);
                        itemView.setBackgroundColor(Color.WHITE);
                        break;
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        PushMessage push = (PushMessage) arg0.getTag();
                        if (push == null)
                            push = mItem;
                        // The badge count and the in-memory read flag are updated only if the
                        // database reports the update. The details screen opens in either case.
                        if (DatabaseManager.getInstance().getPushMessageDao().setIsRead(push.getId(), true)) {
                            GCMNotificationIntentService.updatePushCountNumber(mFragment.getActivity());
                            push.setIsRead(true);
                            notifyDataSetChanged();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Constants.PUSH_MESSAGE, push);
                        // Tells the details screen that it may offer removal of this message.
                        bundle.putBoolean(Constants.PUSH_ARGS_PUSH_ALLOW_REMOVE, true);
                        PushNewsDetailsFragment detailsFragment = new PushNewsDetailsFragment();
                        detailsFragment.setArguments(bundle);
                        ((OnSwitchContent) mFragment.getActivity()).switchContent(mFragment, detailsFragment);
                    }

                });
                mTextContent.setText(mItem.getMessage());
                // Read messages use the list's dimmed text colour, and unread ones use black.
                if ( mItem.isRead()) {
                    mTextContent.setTextColor(mFragment.getResources().getColor(R.color.TaskVerticalListSectionItemSynchTextColor));
                } else
                    mTextContent.setTextColor(Color.BLACK);

            }

            // The view itself is returned as the page key, which is why isViewFromObject compares
            // the view with the object.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }
        /**
         * Fixed at two: the message page and the page that triggers deletion.
         */
        @Override
        public int getCount() { return 2; }
        @Override
        public boolean isViewFromObject(View view,Object obj) { return view.equals(obj); }
    }
    /**
     * Deletes the row's message once the pager comes to rest on a page other than mPrevPage.
     * mPrevPage is never reassigned, so it stays 0, and settling on page 1 counts as swiping away;
     * dragging back to page 0 before it settles keeps the message.
     */
    private static class SwipeToRemoveListener implements ViewPager.OnPageChangeListener
    {
        private final TransFragment mFragment;
        /**
         * The same list object as ViewPagerBasketAdapter.mData, so removing an entry here also
         * shrinks the RecyclerView's item count.
         */
        private List<PushMessage> mData ;
        private PushMessage mItem;
        private final ViewPager mPager;
        private final RecyclerView.Adapter<ViewPagerViewHolder> mRecycler;
        /**
         * Never assigned, so it stays 0, the message page.
         */
        private int mPrevPage;
        /**
         * The last page selected. It stays 1 after a delete, so later idle states still compare
         * unequal, and only the indexOf check below prevents a second delete.
         */
        private int mNewPage;
        public SwipeToRemoveListener(TransFragment fragment,List<PushMessage> data,PushMessage item , ViewPager pager, RecyclerView.Adapter<ViewPagerViewHolder> recycler)
        {
            this.mData = data;
            this.mItem = item;
            this.mPager = pager;
            this.mRecycler = recycler;
            this.mFragment = fragment;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {}
        @Override
        public void onPageSelected(int position)
        {
            mNewPage = position;
        }
        @Override
        public void onPageScrollStateChanged(int state)
        {
            if(state == ViewPager.SCROLL_STATE_IDLE)
            {
                if(mPrevPage != mNewPage)
                {
                    // swiped away from the message page: delete the message
                    int index = mData.indexOf(mItem);
                    // The index is -1 once this message has already been removed, for example on a
                    // later idle event from the same pager. Because of this, the delete runs at
                    // most once.
                    if(index != -1)
                    {
                        // The database row is deleted first, then the list entry. The RecyclerView
                        // is given the exact index so it drops just that row, and the notification
                        // count is recomputed last, after the row is gone.
                        DatabaseManager.getInstance().getPushMessageDao().delete(mItem.getId());
                        mData.remove(index);
                        mRecycler.notifyItemRemoved(index);
                        mPager.getAdapter().notifyDataSetChanged();
                        GCMNotificationIntentService.updatePushCountNumber(mFragment.getActivity());

                    }
                }
            }
        }
    }
    /**
     * Holds the row's pager. mListener keeps the swipe listener that was attached to it at bind
     * time.
     */
    public static class ViewPagerViewHolder extends RecyclerView.ViewHolder
    {
        public final ViewPager mViewPager;
        public ViewPager.OnPageChangeListener mListener;
        public ViewPagerViewHolder(View itemView)
        {
            super(itemView);
            mViewPager = (ViewPager) itemView.findViewById(R.id.basket_item_viewpager);
        }
    }
    /**
     * RecyclerView adapter over the user's messages, with one two-page pager row per message.
     */
    public static class ViewPagerBasketAdapter extends RecyclerView.Adapter<ViewPagerViewHolder>
    {
        private final TransFragment mFragment;
        private final List<PushMessage> mData ;
        public ViewPagerBasketAdapter(TransFragment fragment , List<PushMessage> data)
        {
            this.mFragment = fragment;
            this.mData = data;
        }
        @Override
        public ViewPagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.basket_item_rec_viewpager, parent, false);
            return new ViewPagerViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewPagerViewHolder holder, int position)
        {
            // Each bind makes a new page adapter and a new listener for this position's message,
            // so a recycled row does not keep the previous message.
            PushMessage item = mData.get(position);
            ItemPageAdapter localItemAdapter
                    = new ItemPageAdapter(mFragment,item);
            holder.mViewPager.setAdapter(localItemAdapter);
            holder.mListener
                    = new SwipeToRemoveListener(mFragment,mData,item,holder.mViewPager,this);
            // setOnPageChangeListener replaces any listener from an earlier bind instead of adding
            // another one.
            holder.mViewPager.setOnPageChangeListener(holder.mListener);
        }
        @Override
        public int getItemCount() { return mData == null ? 0 : mData.size(); }
    }
    @Override
    public void onStart() {
        setTitle(R.string.notifications_list_title);
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mSwitchContentCallback = (OnSwitchContent) activity;
        } catch (ClassCastException e) {
            Crashlytics.logException(e);
            throw new ClassCastException(activity.toString() + " must implement TransFragment.OnSwitchContent");
        }
        try {
            mPushListener = (PushManager.IPushMessageListener) activity;
        } catch (ClassCastException e) {
            Crashlytics.logException(e);
            throw new ClassCastException(activity.toString() + " must implement PushManager.IPushMessageListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // when shown again, refresh the list
        if (!hidden) {
            setTitle(R.string.notifications_list_title);
            if (pushList != null)
                pushList.getAdapter().notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        if (pushList != null) {
            List<PushMessage> pushes = DatabaseManager.getInstance().getPushMessageDao().getAllForUser(UserManager.getInstance().getCurrentUser().getTurId());
            ViewPagerBasketAdapter adapterPager = new ViewPagerBasketAdapter(this, pushes);
            pushList.setAdapter(adapterPager);
            mSwipeLayout.setRefreshing(false);
        }
    }


}
