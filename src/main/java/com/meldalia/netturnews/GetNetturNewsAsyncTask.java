/*
 * Loads one page of news messages for a category on a background thread and adds them to a
 * NetturNoticeAdapter. doInBackground picks the page from the adapter's item count or an explicit
 * page parameter, downloads and parses a JSON array into NetturMsg objects, and flags the last
 * page when the array is short. onPostExecute then, on the UI thread, clears the adapter for page
 * 0, merges the results and stops the adapter's swipe spinner. currentPage and mReachedLastPage
 * carry the state from the background step to the UI step, and failures show toasts and yield an
 * empty or partial list.
 */
package com.meldalia.netturnews;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.meldalia.netturnews.helpers.LogsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchroniczna akcja do pobrania wiadomości
 */
public class GetNetturNewsAsyncTask extends AsyncTask<Integer, Void, List<NetturMsg>> {

    /**
     * Used for the progress calls and, from the worker thread, as the source of the activity that
     * shows error toasts.
     */
    protected TransFragment fragment;
    private final NetturNoticeAdapter mAdapter;
    /**
     * Set when a page holds fewer than ITEMS_PER_PAGE messages; onPostExecute then calls
     * notifyNoMoreItems.
     */
    private boolean mReachedLastPage;
    private boolean mShowProgress;

    int currentPage;

    private static final String TAG = GetNetturNewsAsyncTask.class.toString();

    public GetNetturNewsAsyncTask(TransFragment fragment, NetturNoticeAdapter adapter, boolean showProgress) {
        this.fragment = fragment;
        mAdapter = adapter;
        mReachedLastPage = false;

        this.mShowProgress = showProgress;
    }

    @Override
    protected List<NetturMsg> doInBackground(Integer... params) {
        List<NetturMsg> list = new ArrayList<NetturMsg>();
        int currentItems = mAdapter.getCount();
        // Integer division of the loaded count: with 20 items per page, 45 loaded items give page
        // 2. A second parameter other than -1 overrides it, so execute(cat, 0) reloads from the
        // first page.
        currentPage = currentItems / NetturNewsListFragment.ITEMS_PER_PAGE;
        if (params.length == 2) {
            if (params[1] != -1) {
                currentPage = params[1];
            }
        }
        if (currentPage == 0) {
            mReachedLastPage = false;
        }

        LogsHelper.e("TaskParam", params[0] + " currentItems:" + currentItems + " page:" + currentPage);

        try {
            // params[0] is the category id; it is also stored on every message built below.
            String jsonResponse = getJSONFromUrl("http://news.service.example/android.message.rst?cat=" + params[0]
                    + "&page=" + currentPage);
            LogsHelper.d("TaskParam", "Request: http://news.service.example/android.message.rst?cat=" + params[0]
                    + "&page=" + currentPage);
            LogsHelper.e("TaskParam", "Odczytano  " + jsonResponse);
            JSONArray messages = new JSONArray(jsonResponse);

            LogsHelper.e("TaskParam", "Odczytano " + messages.length());
            LogsHelper.e("req readed", "Curr items: " + currentItems + " Curr " + currentPage + " loaded size: "
                    + messages.length());

            // A short page, including an empty one, marks the end of the feed; a full page leaves
            // further loading allowed.
            if (messages.length() < NetturNewsListFragment.ITEMS_PER_PAGE) {
                LogsHelper.w(TAG, "Brak dalszych stron Currentpage: " + currentPage + " receive: " + messages.length());
                mReachedLastPage = true;
            }

            NetturMsg message;
            JSONObject obj;

            for (int i = 0; i < messages.length(); i++) {
                obj = messages.getJSONObject(i);
                message = new NetturMsg();
                message.Category = params[0];
                message.IdBusinessMessage = Integer.parseInt(obj.getString("IdBusinessMessage"));
                message.SzMessage = obj.optString("SzMessage", null);
                message.SzLink = obj.optString("SzLink", null);
                // Timestamps arrive as strings and are parsed only when present; optString with a
                // null fallback leaves absent text fields null, and username is read only when it
                // is not JSON null.
                if (obj.has("DtCreate"))
                    message.DtCreate = Long.parseLong(obj.getString("DtCreate"));
                if (obj.has("DtFinish"))
                    message.DtFinish = Long.parseLong(obj.getString("DtFinish"));

                message.SenderCompanyName = obj.optString("name", null);
                if (!obj.isNull("username"))
                    message.SenderPrivateName = obj.getString("username");

                message.SenderTurId = obj.optString("turid", null);

                list.add(message);

            }

            LogsHelper.e("Asyncreq", "ret list size " + list.size());
        } catch (ConnectException e) {
            // doInBackground runs off the UI thread, so each toast is posted with runOnUiThread.
            // ConnectException and UnknownHostException, both IOException subclasses, must precede
            // its catch and both mean no connection, while other I/O and JSON errors show the
            // generic message.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragment.getActivity(), R.string.error_no_internet_connection,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // Messages parsed before a JSON error stay in the list and are still returned and
            // shown.
            LogsHelper.logException(e);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragment.getActivity(), R.string.error_unknown_error, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } catch (UnknownHostException e) {
            LogsHelper.logException(e);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragment.getActivity(), R.string.error_no_internet_connection,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            LogsHelper.logException(e);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragment.getActivity(), R.string.error_unknown_error, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
        return list;
    }

    /**
     * Reads the whole body line by line and joins the lines with no separator; the reader is
     * closed in finally even when reading fails.
     */
    public String getJSONFromUrl(String url) throws IOException {
        URL httpurl = new URL(url);
        URLConnection connection = httpurl.openConnection();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(List<NetturMsg> result) {

        super.onPostExecute(result);

        // the first page replaces the list; the adapter is changed here, on the UI thread
        if (currentPage == 0) {
            mAdapter.clear();
            mAdapter.setAllowMoreItems();
        }

        // Progress is hidden and the swipe spinner stopped on every outcome, including failures
        // that return an empty list.
        if (fragment instanceof NetturNewsListFragment) {
            ((NetturNewsListFragment) fragment).hideProgress();
        }

        mAdapter.addAllUnique(result);
        mAdapter.notifyDataSetChanged();

        if (mReachedLastPage) {
            mAdapter.notifyNoMoreItems();
        }

        SwipeRefreshLayout swipeLayuot = mAdapter.getSwipeRefreshLayout();
        if (swipeLayuot != null)
            swipeLayuot.setRefreshing(false);
    }

    @Override
    protected void onPreExecute() {
        // Progress appears only when the constructor asked for it and the fragment is a
        // NetturNewsListFragment, while onPostExecute hides it for such fragments regardless of
        // the flag.
        if (mShowProgress && fragment instanceof NetturNewsListFragment) {
            ((NetturNewsListFragment) fragment).showProgress();
        }
        super.onPreExecute();
    }
}
