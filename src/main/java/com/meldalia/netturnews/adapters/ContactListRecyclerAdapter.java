/*
 * Shows a list of Contact objects as rows with name and company name, and turns row gestures into
 * actions. A tap opens a TalkFragment for the contact's TurId through the hosting TransFragment.
 * The title is name plus company, or only the company when the name is blank. A long press opens
 * an AlertDialog, and confirming it hands the deletion to ContactsListFragment.removeContact with
 * the current user's credentials and the recycler. The adapter keeps the caller's list reference,
 * so getItem and removeItem work on that same list.
 */
package com.meldalia.netturnews.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalia.netturnews.ContactsListFragment;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TalkFragment;
import com.meldalia.netturnews.TransFragment;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.db.model.Contact;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.Utilities;

import java.util.List;

public class ContactListRecyclerAdapter extends RecyclerView.Adapter<ContactListRecyclerAdapter.ContactListViewHolder> {
    private final Context mContext;
    /**
     * May be null; getItemCount then reports 0, so nothing is bound or indexed.
     */
    private List<Contact> mData;
    private final TransFragment mFragment;
    /**
     * Kept only to be passed to ContactsListFragment.removeContact when a deletion is confirmed.
     */
    private final RecyclerView mRecycler;


    public ContactListRecyclerAdapter(Context context, TransFragment fragment, List<Contact> lsContacts, RecyclerView recycler) {
        mContext = context;

        mData = lsContacts;
        mFragment = fragment;
        mRecycler = recycler;
    }



    @Override
    public ContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item_layout, parent, false);
        return new ContactListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactListViewHolder holder, int position) {
        final Contact contact = mData.get(position);
        // The tag lets the tap listener read the contact from the clicked view itself, so a
        // recycled row always acts on the contact it shows at that moment.
        holder.itemView.setTag(contact);
        holder.mName.setText(contact.getName());
        holder.mCompanyName.setText(contact.getCompanyName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Contact it = (Contact) v.getTag();
                // A name counts only if it has a non-whitespace character, so "  " fails the
                // trimmed check and the title falls back to the bare company name.
                if ( !TextUtils.isEmpty(it.getName()) && !TextUtils.isEmpty(it.getName().trim())) {
                    TalkFragment.startTalkFragment(mFragment, it.getTurId(), Utilities.getSenderNameWithCompany(it.getName(), it.getCompanyName()), 0, null);
                } else {
                    TalkFragment.startTalkFragment(mFragment, it.getTurId(), it.getCompanyName(), 0, null);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The message formats this row's name and company into the resource string; the
                // dialog is cancelable, so back or an outside tap simply closes it.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.contact_delete_title)
                        .setMessage(v.getContext().getResources().getString(R.string.contact_delete_message, contact.getName(), contact.getCompanyName()))
                                .setCancelable(true)
                                .setPositiveButton(R.string.contact_delete_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The current user is read when the delete is confirmed,
                                        // not when the row was bound, and its TurId and password
                                        // go with the contact's TurId.
                                        User user = UserManager.getInstance().getCurrentUser();
                                        ContactsListFragment.removeContact(v.getContext(), mRecycler, user.getTurId(), user.getPassword(), contact.getTurId());
                                    }
                                })
                                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create();
                dialog.show();
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Indexes the list directly, so the position must be within 0 to getItemCount() - 1.
     */
    public Contact getItem(int position) {
        return mData.get(position);
    }

    /**
     * Removes from the shared list and returns the removed contact.
     */
    public Contact removeItem(int position) {
        return mData.remove(position);
    }


    /**
     * Caches both text views once per inflated row, so binding avoids repeated lookups.
     */
    public class ContactListViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mCompanyName;

        public ContactListViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.contactListItemName);
            mCompanyName = (TextView) itemView.findViewById(R.id.contactListItemCompanyName);
        }
    }


}
