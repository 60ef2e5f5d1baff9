/*
 * Feeds a list of Section objects to an ExpandableListView: each Section is a group and its
 * section items are the child rows. Group rows are empty views, so only the child rows show. Each
 * child row is inflated from slidingmenu_sectionitem once and then rebound from its SectionItem
 * whenever the list recycles it. The list is held as it is passed in, not copied.
 */
package com.meldalia.netturnews.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalia.netturnews.R;

import java.util.List;

/**
 * Sliding menu list: each section is a group without a header of its own, its items are the rows.
 */
public class SectionListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<Section> mSections;

    public SectionListAdapter(Context context, List<Section> sections) {
        mContext = context;
        mSections = sections;
    }

    @Override
    public int getGroupCount() {
        return mSections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mSections.get(groupPosition).getSectionItems().size();
    }

    @Override
    public Section getGroup(int groupPosition) {
        return mSections.get(groupPosition);
    }

    @Override
    public SectionItem getChild(int groupPosition, int childPosition) {
        return mSections.get(groupPosition).getSectionItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The item's own id, which SlidingMenuFragment.onChildClick switches on.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; otherwise a bare View with no content takes the
        // place of the group header.
        return convertView != null ? convertView : new View(mContext);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled row is offered; parent supplies the layout
            // params, and false leaves attaching the row to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.slidingmenu_sectionitem, parent, false);
        }
        SectionItem item = getChild(groupPosition, childPosition);

        ((TextView) convertView.findViewById(R.id.slidingmenu_sectionitem_title)).setText(item.getTitle());
        ImageView icon = (ImageView) convertView.findViewById(R.id.slidingmenu_sectionitem_icon);
        // An icon id of 0 or below means no icon; clearing the drawable keeps a recycled row from
        // showing the previous item's icon.
        if (item.getIcon() > 0) {
            icon.setImageResource(item.getIcon());
        } else {
            icon.setImageDrawable(null);
        }
        TextView counter = (TextView) convertView.findViewById(R.id.slidingmenu_sectionitem_counter);
        counter.setText(item.getCount());
        // The visibility is set in both directions on every bind for the same reason; GONE also
        // frees the counter's space in the row.
        counter.setVisibility(item.getCounterVisibility() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.slidingmenu_sectionitem_divider).setBackgroundColor(item.getDividerColor());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row is selectable, so taps reach the list's child-click handling.
        return true;
    }
}
