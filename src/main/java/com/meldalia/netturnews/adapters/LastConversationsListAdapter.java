/*
 * Lists the latest conversation per contact. Each row shows the contact name or company, a
 * bracketed TurId from an HTML string resource, the last message, its time and an unread count.
 * Inflation, string lookup and toasts go through the hosting TransFragment and its activity. A row
 * tap opens TalkFragment for that contact with the item's date in milliseconds, but only when
 * UserManager has a current user; otherwise the tap shows a short toast.
 */
package com.meldalia.netturnews.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalia.netturnews.CalendarObj;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TalkFragment;
import com.meldalia.netturnews.TransFragment;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.adapters.data.ConversationsListItem;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LastConversationsListAdapter extends RecyclerView.Adapter<LastConversationsListAdapter.LastConversationListViewHolder> {

    /**
     * Holds the five text views of one row, looked up once per inflated row.
     */
    public class LastConversationListViewHolder extends RecyclerView.ViewHolder {
        public TextView mLastTalkContactTurId;
        public TextView mLastTalkContactName;
        public TextView mLastTalkDate;
        public TextView mLastTalkMessage;
        public TextView mLastTalkUnreadMessagesNo;

        public LastConversationListViewHolder(View itemView) {
            super(itemView);
            mLastTalkContactTurId = (TextView) itemView.findViewById(R.id.last_conversations_list_item_contact_turid);
            mLastTalkContactName = (TextView) itemView.findViewById(R.id.last_conversations_list_item_contact_name);
            mLastTalkDate = (TextView) itemView.findViewById(R.id.last_conversations_list_item_date);
            mLastTalkMessage = (TextView) itemView.findViewById(R.id.last_conversations_list_item_message);
            mLastTalkUnreadMessagesNo = (TextView) itemView.findViewById(R.id.last_conversations_list_item_unread_no);
        }
    }

    /**
     * The hosting fragment; inflation and toasts go through its activity.
     */
    private final TransFragment mFragment;
    /**
     * Kept by reference from the caller; a null list makes getItemCount return 0.
     */
    private final List<ConversationsListItem> mData;


    public LastConversationsListAdapter(TransFragment fragment, List<ConversationsListItem> data) {
        this.mFragment = fragment;
        this.mData = data;
    }


    @Override
    public LastConversationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.last_conversations_list_item, parent, false);
        return new LastConversationListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LastConversationListViewHolder holder, int position) {
        final ConversationsListItem item = mData.get(position);
        holder.itemView.setTag(item);
        holder.mLastTalkMessage.setText(item.getMessage());

        // The message date is put into a calendar so it can be compared with the current one after
        // both pass through DateHelper.normalizeCalendar.
        Calendar messageDay = CalendarObj.getInstance();
        messageDay.setTimeInMillis(item.getDate().getTime());

        // When both normalized calendars give the same milliseconds, only the time is shown.
        // Otherwise the full day, month and year come before the time, e.g. "05.03.2021 14:07:09"
        // instead of "14:07:09".
        if (DateHelper.normalizeCalendar(CalendarObj.getInstance()).getTimeInMillis() == DateHelper.normalizeCalendar(messageDay).getTimeInMillis())
            holder.mLastTalkDate.setText("" + new SimpleDateFormat("HH:mm:ss").format(item.getDate()));
        else {
            holder.mLastTalkDate.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(item.getDate()));
        }

        // A name that is empty or only whitespace falls back to the company name, the same rule
        // the tap handler uses.
        if ( !TextUtils.isEmpty(item.getContactName()) && !TextUtils.isEmpty(item.getContactName().trim())) {
            holder.mLastTalkContactName.setText(item.getContactName());
        } else {
            holder.mLastTalkContactName.setText(item.getContactCompanyName());
        }
            holder.mLastTalkContactTurId.setText(Html.fromHtml(mFragment.getString(R.string.tur_id_html_brackets, item.getContactTurId())));


        // The badge shows only for unread items with a positive count. Otherwise it is set to GONE
        // on every bind, because a recycled row could still show a count from an earlier item.
        if (!item.getIsRead() && item.getMessagesCount() > 0) {
            holder.mLastTalkUnreadMessagesNo.setText("" + item.getMessagesCount());
            holder.mLastTalkUnreadMessagesNo.setVisibility(View.VISIBLE);
        } else {
            holder.mLastTalkUnreadMessagesNo.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was set to the same item in this bind, so it and item refer to the same
                // conversation here.
                ConversationsListItem it = (ConversationsListItem) view.getTag();
                if (it != null) {
                    User currentUser = UserManager.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        if ( !TextUtils.isEmpty(item.getContactName()) && !TextUtils.isEmpty(item.getContactName().trim())) {
                            // Passing the last message date in milliseconds is what separates this
                            // call from the contact list, which passes 0.
                            TalkFragment.startTalkFragment(mFragment, it.getContactTurId(), Utilities.getSenderNameWithCompany(it.getContactName(), it.getContactCompanyName()), it.getDate().getTime(), null);
                        } else {
                            TalkFragment.startTalkFragment(mFragment, it.getContactTurId(), it.getContactCompanyName(), it.getDate().getTime(), null);
                        }
                    } else {
                        // Shown instead of opening the talk when no current user is available.
                        Toast.makeText(mFragment.getActivity(), "Brak informacji o użytkowniku zgłoś problem i ponów próbę", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }
}
