/*
 * Shows the logged-in user's contacts in a pull-to-refresh list and deletes contacts on request.
 * onCreateView and onRefresh both go through getContactsList, which sends a Volley GET with the
 * user's id and stored password. Its listener stores each returned contact through the contact
 * DAO, sorts the collected ones and installs a fresh ContactListRecyclerAdapter. The fragment
 * itself is the request's error listener, and both the success and the error path turn the refresh
 * spinner off. The static removeContact posts a delete, removes the local row and prunes the
 * recycler's adapter, needing only a context and the recycler.
 */
package com.meldalia.netturnews;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.meldalia.netturnews.adapters.ContactListRecyclerAdapter;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.Contact;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.NetworkHelper;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.RestRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment daje możliwość wyświetlenia listy kontaktów użytkownika
 */
public class ContactsListFragment extends TransFragment implements SwipeRefreshLayout.OnRefreshListener,
        Response.ErrorListener {

    /**
     * Both views are assigned in onCreateView; getContactsList dereferences mSwipeLayout without a
     * null check, so it may only run after that.
     */
    private RecyclerView mContactsList;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_contacts_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        // Reports a screen view for the contacts list to the app's analytics tracker each time the
        // view is created.
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Constants.GoogleTrackers.CONTACTS_LIST);
        t.send(new HitBuilders.AppViewBuilder().build());

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragmentContactsListSwipeLayout);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mContactsList = (RecyclerView) rootView.findViewById(R.id.contactsListRecycler);
        mContactsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mContactsList.setHasFixedSize(true);
        mContactsList.setItemAnimator(new DefaultItemAnimator());
        setTitle(R.string.menu_contacts_list);
        // A guest sends no request and keeps an empty list; a logged-in user without network gets
        // only a toast.
        if (UserManager.getInstance().isUserLogged()) {
            User user = UserManager.getInstance().getCurrentUser();
            if (NetworkHelper.isNetworkAvailable())
                getContactsList(user.getTurId(), this, user.getPassword());
            else
                Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        setTitle(R.string.menu_contacts_list);
        super.onStart();

        // The add-contact button is shown whenever the fragment starts, and onHiddenChanged shows
        // or hides it as the fragment is shown or hidden.
        showAddContactButton("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setTitle(R.string.menu_contacts_list);
            showAddContactButton("");
        } else
            hideAddContactButton();
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // A swipe has already started the spinner, so it stays on only when a request will
        // actually be sent, which stops it at once for a guest or an offline user.
        if (mSwipeLayout != null)
            mSwipeLayout.setRefreshing(UserManager.getInstance().isUserLogged() && NetworkHelper.isNetworkAvailable());
        if (UserManager.getInstance().isUserLogged()) {
            User user = UserManager.getInstance().getCurrentUser();
            if (NetworkHelper.isNetworkAvailable())
                getContactsList(user.getTurId(), this, user.getPassword());
            else
                Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();

        }
    }

    private void getContactsList(final String turUserId, final TransFragment fragment, final String passwordMD5) {
        // Turns the spinner on for loads that did not start with a swipe, such as the one from
        // onCreateView; post queues the change on the UI thread's message queue.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });

        // Both values are URI-encoded so spaces or reserved characters can't break the query
        // string; Volley delivers the listener's call on the main thread.
        StringRequest getListRequest = new StringRequest(Request.Method.GET,
                "https://news.service.example/android.contacts.rst?act=get&user=" + Uri.encode(turUserId) + "&pass=" + Uri.encode(passwordMD5),
                new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {
                if (mSwipeLayout != null)
                    mSwipeLayout.setRefreshing(false);
                // If the fragment was detached while the request was in flight, getActivity is
                // null and nothing can be shown, so the response is dropped after the spinner is
                // stopped.
                if (getActivity() == null)
                    return;

                try {
                    LogsHelper.d("Contacts", responseString);
                    JSONObject respJson = new JSONObject(responseString);
                    Contact contact;
                    // Only status OK with a data array fills the list; ERR with a code shows the
                    // text of the mapped ErrorCodes value, and OK without data, ERR without code,
                    // any other status or no status all show UNKNOWN_ERROR.
                    if (respJson.has("status")) {
                        if ("OK".equals(respJson.getString("status"))) {
                            if (respJson.has("data")) {
                                JSONArray dataArray = respJson.getJSONArray("data");
                                List<Contact> lsContacts = new ArrayList<>();
                                boolean isAlready;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Every space is removed from the contact's turid, so "12 34"
                                    // and "1234" become the same id "1234".
                                    contact = new Contact(turUserId, dataArray.getJSONObject(i).getString("turid").replace(
                                            " ", ""));
                                    contact.setCompanyName(dataArray.getJSONObject(i).getString("company"));
                                    contact.setName(dataArray.getJSONObject(i).getString("name"));

                                    // A contact reaches the list only when addOrUpdate returns
                                    // true; one the DAO rejects is neither shown nor reported.
                                    if (DatabaseManager.getInstance().getContactDao().addOrUpdate(contact)) {
                                        isAlready = false;
                                        // Skips an entry whose getId matches one already
                                        // collected, so a duplicate in the response shows once;
                                        // the linear scan makes this O(n²) for n contacts.
                                        for (int j = 0; j < lsContacts.size(); j++) {
                                            if (lsContacts.get(j).getId().equals(contact.getId())) {
                                                isAlready = true;
                                                break;
                                            }
                                        }

                                        if (!isAlready)
                                            lsContacts.add(contact);
                                    }
                                }
                                Collections.sort(lsContacts, new Comparator<Contact>() {
                                    @Override
                                    public int compare(Contact f1, Contact f2) {
                                        // Contacts with an empty or null name sort first:
                                        // Boolean.compare orders false before true, so an unnamed
                                        // f1 against f2 named "Anna" gives compare(false, true) =
                                        // -1. Two unnamed contacts compare equal, and named ones
                                        // use case-sensitive String.compareTo, so "Zofia" precedes
                                        // "adam".
                                        if (TextUtils.isEmpty(f1.getName()) || TextUtils.isEmpty(f2.getName()))
                                            return Boolean.compare(!TextUtils.isEmpty(f1.getName()), !TextUtils.isEmpty(f2.getName()));
                                        return f1.getName().compareTo(f2.getName());
                                    }
                                });
                                // Every successful load installs a new adapter, so the list shows
                                // exactly this response's contacts, not a merge with earlier ones.
                                ContactListRecyclerAdapter adapter = new ContactListRecyclerAdapter(getActivity(),
                                        fragment, lsContacts, mContactsList);
                                mContactsList.setAdapter(adapter);
                            } else {
                                Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if ("ERR".equals(respJson.getString("status"))) {
                            if (respJson.has("code")) {
                                ErrorCodes retErrCode = ErrorCodes.valueFromString(respJson.getString("code"));
                                Toast.makeText(getActivity(), retErrCode.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing turid, company or name field ends parsing
                    // here; contacts already written by addOrUpdate stay in the database, and the
                    // list keeps whatever adapter it had.
                    LogsHelper.logException(e, true);
                    Toast.makeText(getActivity(), ErrorCodes.UNKNOWN_ERROR.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
        RestRequest.getInstance().addRequest(getListRequest);
    }

    /**
     * Volley calls this for transport or HTTP failures of the contacts request; it only stops the
     * spinner and shows no message.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mSwipeLayout != null)
            mSwipeLayout.setRefreshing(false);
    }

    /**
     * Metoda do usuwania kontaktu
     */
    public static void removeContact(final Context context, final RecyclerView recycler, final String turId,
            String passwordMD5, final String contactTurId) {
        // Static, so it needs no fragment instance: the context serves only for toasts and the
        // recycler only to reach its adapter. Spaces are stripped from both ids in the POST query
        // string, as in getContactsList.
        LogsHelper.d("CONTACT_DEL Init", turId.replace(" ", "") + " " + contactTurId.replace(" ", ""));
        StringRequest removeContactRequest = new StringRequest(Request.Method.POST,
                "https://news.service.example/android.contacts.rst?act=del&user=" + Uri.encode(turId.replace(" ", "")) + "&pass="
                + Uri.encode(passwordMD5) + "&turid=" + Uri.encode(contactTurId.replace(" ", "")), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                try {
                    LogsHelper.d("CONTACT_DEL", responseString);
                    JSONObject respJson = new JSONObject(responseString);
                    ErrorCodes rtError;
                    if (respJson.has("status")) {
                        if ("OK".equals(respJson.getString("status"))) {
                            Toast.makeText(context, R.string.contact_delete_ok, Toast.LENGTH_SHORT).show();
                            // The local row is deleted only after the server reports OK, using the
                            // ids as passed in; matching adapter items are then removed with
                            // notifyItemRemoved so the recycler animates them out.
                            DatabaseManager.getInstance().getContactDao().delete(turId, contactTurId);
                            ContactListRecyclerAdapter adp = (ContactListRecyclerAdapter) recycler.getAdapter();
                            if (adp != null)
                                for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
                                    if (adp.getItem(i).getTurId().equals(contactTurId)) {
                                        adp.removeItem(i);
                                        adp.notifyItemRemoved(i);
                                    }
                                }
                        } else {
                            // A non-OK status has to carry a code; without one, getString throws
                            // JSONException and the catch below shows the generic delete error.
                            rtError = ErrorCodes.valueFromString(respJson.getString("code"));
                            Toast.makeText(context, rtError.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.contact_del_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogsHelper.logException(e, true);
                    Toast.makeText(context, R.string.contact_del_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            // Network and HTTP failures of the delete show the same generic error as a malformed
            // response.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.contact_del_error, Toast.LENGTH_SHORT).show();
            }

        });
        RestRequest.getInstance().addRequest(removeContactRequest);
    }

}
