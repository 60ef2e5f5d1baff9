package com.meldalia.netturnews.controls;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more items once the list is scrolled up to its first item, and again only after the
 * list has changed.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager mLinearLayoutManager;
    private int mLoadedAtItemCount = -1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = mLinearLayoutManager.getItemCount();
        if (itemCount > 0 && itemCount != mLoadedAtItemCount
                && mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
            mLoadedAtItemCount = itemCount;
            onLoadMore(recyclerView);
        }
    }

    public abstract void onLoadMore(RecyclerView recyclerView);
}
