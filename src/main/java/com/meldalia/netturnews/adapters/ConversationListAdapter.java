/*
 * Shows a chat thread from a list of TalkItem using three row layouts: outgoing, incoming and date
 * separator. getItemViewType picks the layout from the separator and isReceived flags. The list is
 * shared with the caller: addMessage appends to it and returns the new index for the caller to
 * notify, and getData exposes it directly. Helper methods return the first item, the last item and
 * the newest received item. mLastMessageDate is only stored for reading and setting. Separator
 * rows get a date, and message rows get text, a 24-hour time, a width cap and, for locally created
 * items, a delivery status icon.
 */
package com.meldalia.netturnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalia.netturnews.R;
import com.meldalia.netturnews.adapters.data.TalkItem;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.Utilities;

import java.util.ArrayList;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationItemViewHolder> {

    /**
     * One holder type serves all three layouts. A view id missing from a layout gives null, which
     * is why binding checks mStatus before using it.
     */
    class ConversationItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mMessage;
        public TextView mCreateTime;
        public ImageView mStatus;


        public ConversationItemViewHolder(View itemView) {
            super(itemView);
            mMessage = (TextView) itemView.findViewById(R.id.talk_item_message);
            mCreateTime = (TextView) itemView.findViewById(R.id.talk_item_time);
            mStatus = (ImageView) itemView.findViewById(R.id.talk_item_status_image);
        }
    }

    private final Context mContext;
    private final ArrayList<TalkItem> mData;

    /**
     * Not used in binding; it only holds the value from the constructor or the setter for callers
     * to read back.
     */
    private long mLastMessageDate = 0;

    public ConversationListAdapter(Context context, ArrayList<TalkItem> data, long lastMessageDate) {
        this.mContext = context;
        this.mData = data;
        this.mLastMessageDate = lastMessageDate;
    }

    public ArrayList<TalkItem> getData() {
        return mData;
    }


    /**
     * Returns the index of the appended item, e.g. 4 when the list held 4 items before. The
     * adapter does not notify itself, so the caller must use this index to do it.
     */
    public int addMessage(TalkItem message) {
        mData.add(message);
        return mData.size() - 1;
    }

    /**
     * Returns null for a null or empty list instead of throwing.
     */
    public TalkItem getFirstItem() {
        if (mData != null && mData.size() > 0) {
            return mData.get(0);
        }
        return null;
    }

    /**
     * Same null-on-empty rule as getFirstItem, read from the tail.
     */
    public TalkItem getLastItem() {
        if (mData != null) {
            if (mData.size() > 0) {
                return mData.get(mData.size() - 1);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Walks from the end and returns the newest item whose isReceived is true. That is the same
     * flag that picks view type 1. Returns null when no item has it or the list is empty or null.
     */
    public TalkItem getLastReceivedItem() {
        if (mData != null && mData.size() > 0) {
            for (int i = mData.size() - 1; i >= 0; --i) {
                if (mData.get(i).isReceived()) {
                    return mData.get(i);
                }
            }
            return null;
        }
        return null;
    }


    public long getLastMessageDate() {
        return mLastMessageDate;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.mLastMessageDate = lastMessageDate;
    }


    @Override
    public ConversationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ConversationItemViewHolder holder;
        // 0 - outgoing, 1 - incoming, anything else - date separator
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.talk_outputing_layout_item, parent, false);
                holder = new ConversationItemViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.talk_incomming_layout_item, parent, false);
                holder = new ConversationItemViewHolder(view);
                break;
            // Covers the value 2 that getItemViewType returns for separators.
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.talk_separator_item, parent, false);
                holder = new ConversationItemViewHolder(view);
                break;
        }
        return holder;
    }

    public TalkItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public void onBindViewHolder(ConversationItemViewHolder holder, int position) {
        if (mData != null && mData.size() >= position) {
            TalkItem item = mData.get(position);

            if (item.getIsSeparator()) {
                // Separator rows fill only the time view with the day's date; message and status
                // are left as inflated.
                holder.mCreateTime.setText(DateHelper.timeToDate(item.getCreateDate()));
            } else {
                if (holder.mStatus != null) {
                    // The status icon shows only for items with a local temporary id. STATUS_SENDING
                    // shows the envelope and STATUS_NOT_DELIVERED the problem icon. Every other
                    // status, 0 and STATUS_SENT included, hides it.
                    if (TextUtils.isEmpty(item.getLocalTmpId())) {
                        holder.mStatus.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mStatus.setVisibility(View.VISIBLE);
                        if (item.getDeliverStatus() != 0) {
                            if (item.getDeliverStatus() == TalkItem.STATUS_SENDING) {
                                holder.mStatus.setImageResource(R.drawable.ic_email_focus);
                            } else if (item.getDeliverStatus() == TalkItem.STATUS_SENT) {
                                holder.mStatus.setVisibility(View.INVISIBLE);

                            } else if (item.getDeliverStatus() == TalkItem.STATUS_NOT_DELIVERED) {
                                holder.mStatus.setImageResource(R.drawable.ic_problem);
                            } else {
                                holder.mStatus.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.mStatus.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // The width cap is the screen width less 75 dp. With a scale of 3, 1080 px is 360
                // dp, which becomes 285 dp after the cut and 855 px again.
                int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                maxWidth = Utilities.convertDpToPixel(mContext, Utilities.convertPixelsToDp(mContext, maxWidth) - 75);
                holder.mMessage.setMaxWidth(maxWidth);
                holder.mMessage.setText(item.getMessage());
                // Message rows show only the hour and minute in 24-hour form, taken from the
                // create date in milliseconds.
                holder.mCreateTime.setText(DateHelper.timeToTime24H(item.getCreateDate().getTime()));
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Separator maps to 2. Otherwise isReceived true maps to 1 and false to 0.
        return mData.get(position).getIsSeparator() ? 2 : (mData.get(position).isReceived() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }


}
