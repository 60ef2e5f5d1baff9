/*
 * Exercises the news screens under Robolectric: the paged category list with its colours and
 * refresh, switching categories and restoring the last one after a restart, the details view with
 * swipe and back, the contact and reply actions, adding a message with its checks and date picker,
 * and the about, contact and exit flows. The private helpers find the list and its adapter, wait
 * for a load to settle, open a row's details and read texts from a fragment's views. Every test
 * first starts the activity through an inherited launch method before any helper is used. Exact
 * messages, counts and ids come from the data the backend returns, so the assertions depend on it.
 */
package com.meldalia.netturnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalia.netturnews.controls.GestureSwipeUniversalListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Driver {

    /**
     * Resolved through the current activity on every call. Callers also pass it as the parent view
     * when binding rows by position.
     */
    private ListView newsList() {
        return (ListView) activity.findViewById(R.id.task_list_vertical);
    }

    /**
     * Fetched again on each call. It serves counts and items and binds rows, which can start the
     * next-page load.
     */
    private NetturNoticeAdapter news() {
        return fragment(NetturNewsListFragment.class).getAdapter();
    }

    /**
     * Checking only the count is not enough: right after onRefresh the count is still 22 while the
     * refresh runs, so the wait would pass at once on stale rows.
     */
    private void waitForNews() {
        waitUntil(() -> news().getCount() > 0 && !news().getSwipeRefreshLayout().isRefreshing());
    }

    /**
     * Binds the row with no recycled view and clicks it, then idles so the resulting fragment
     * change is applied before the details fragment is looked up.
     */
    private TaskDetailsFragment openNews(int position) {
        news().getView(position, null, newsList()).performClick();
        idle();
        return fragment(TaskDetailsFragment.class);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the fragment has no view yet or the id is absent.
     */
    private static String textIn(Fragment fragment, int viewId) {
        return ((TextView) fragment.getView().findViewById(viewId)).getText().toString();
    }

    /**
     * One down, move and up sequence sharing down time t: x falls from 300 through 200 to 40, a
     * total of 260 pixels, at a fixed y of 200 over 20 ms of event time.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 200, 0));
    }

    /**
     * The first page holds 20 rows. Binding the last row, index 19, starts the next page, and
     * binding it twice must start only one task, which the counting executor checks.
     */
    @Test
    public void newsListPagesInTheCategoryColoursAndRefreshes() {
        launch();
        waitForNews();
        assertEquals(20, news().getCount());
        assertEquals("Autokar 50 miejsc wolny w weekend, Kraków - Zakopane.", news().getItem(0).SzMessage);
        View row = news().getView(0, null, newsList());
        // The row and its type image use the two favourite-category colours, because favourite is
        // the category the first launch shows.
        assertEquals(activity.getResources().getColor(R.color.nettur_cat_favorite_12_bgc), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.nettur_cat_favorite_12_bgc2),
                ((ColorDrawable) row.findViewById(R.id.taskListVerticalSectionItemTypeImage).getBackground()).getColor());

        // Index 20 is the slot after the 20 items in the header/footer wrapping adapter, so this
        // is the footer. It is kept so it can be checked after the next page arrives.
        View footer = ((HeaderViewListAdapter) newsList().getAdapter()).getView(20, null, newsList());
        AtomicInteger loads = new AtomicInteger();
        // Every AsyncTask executed from here on is counted and then passed to the real thread
        // pool. The later assertion of 1 therefore counts tasks of any kind, not only page loads.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        news().getView(19, null, newsList());
        news().getView(19, null, newsList());
        // The second page adds 2 rows, taking the count from 20 to 22.
        waitUntil(() -> news().getCount() == 22);
        assertEquals(1, loads.get());
        assertEquals("Egzamin na pilota wycieczek, przygotowanie.", news().getItem(21).SzMessage);
        assertEquals(View.GONE, footer.getVisibility());

        // A refresh drops the appended page and leaves only the first 20 rows.
        fragment(NetturNewsListFragment.class).onRefresh();
        waitForNews();
        assertEquals(20, news().getCount());
    }

    @Test
    public void categoryEntriesShowTheirNewsAndAreRememberedForTheNextStart() {
        launch();
        waitForNews();
        NetturNewsListFragment list = fragment(NetturNewsListFragment.class);
        // LinkedHashMap keeps insertion order, so the loop ends on trainings, the category the
        // next assertions expect to be saved and restored.
        Map<Integer, String> firstOfCategory = new LinkedHashMap<>();
        firstOfCategory.put(R.string.menu_accommodations, "Pensjonat w Karpaczu, 40 miejsc, wolne terminy.");
        firstOfCategory.put(R.string.menu_bus, "Autokar 60 miejsc, wyjazdy zagraniczne.");
        firstOfCategory.put(R.string.menu_give_jobs, "Zlecę organizację wycieczki firmowej nad morze.");
        firstOfCategory.put(R.string.menu_cooperate, "Nawiążemy współpracę z biurami z Niemiec.");
        firstOfCategory.put(R.string.menu_search, "Szukam pilota znającego język hiszpański.");
        firstOfCategory.put(R.string.menu_favorite, "Autokar 50 miejsc wolny w weekend, Kraków - Zakopane.");
        firstOfCategory.put(R.string.menu_trainings, "Kurs na kierownika wycieczek szkolnych.");
        for (Map.Entry<Integer, String> category : firstOfCategory.entrySet()) {
            clickMenu(category.getKey());
            // Waits for the category's first message rather than only a count, because the
            // previous category's rows already make the count positive.
            waitUntil(() -> news().getCount() > 0 && category.getValue().equals(news().getItem(0).SzMessage));
            assertEquals(string(category.getKey()), title());
            // The same list fragment instance must be reused for every category, with only its
            // content reloaded.
            assertSame(list, fragment(NetturNewsListFragment.class));
        }
        assertEquals(Constants.CATEGORY_TRAININGS, com.meldalia.netturnews.helpers.Utilities.getLastSavedCategory());

        // The activity is taken through its lifecycle and a new one is launched, so the category
        // and title must come from the saved value rather than the old fragment.
        controller.pause().stop().destroy();
        launch();
        waitForNews();
        assertEquals(string(R.string.menu_trainings), title());
        assertEquals("Kurs na kierownika wycieczek szkolnych.", news().getItem(0).SzMessage);
    }

    @Test
    public void detailsShowTheMessageSwipeAndGoBack() {
        // Logged in, because a logged-out row click opens the login suggestion instead of the
        // details (see loggedOutScreensSuggestLoggingIn).
        launchLoggedIn("100-1", "haslo1");
        waitForNews();
        TaskDetailsFragment details = openNews(0);
        assertEquals("Autokar 50 miejsc wolny w weekend, Kraków - Zakopane.", textIn(details, R.id.task_detail_message));
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.detail_ly_link).getVisibility());
        assertEquals("http://www.nowak-transport.example", textIn(details, R.id.task_detail_link));
        // Days left are shown as a number followed by the days word.
        assertEquals("10 " + string(R.string.days), textIn(details, R.id.task_detail_finish));
        // Creation date is expected to be one day before today, formatted with
        // DateHelper.CalendarToString.
        Calendar yesterday = CalendarObj.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(com.meldalia.netturnews.helpers.DateHelper.CalendarToString(yesterday), textIn(details, R.id.task_detail_create));
        // Name and company joined by CRLF with the company in parentheses, the rule RulesTest
        // checks on getSenderNameWithCompany.
        assertEquals("Anna Nowak\r\n(Nowak Transport)", textIn(details, R.id.task_detail_sender_name));
        assertEquals("100-2", textIn(details, R.id.task_detail_sender_tur_id));
        assertEquals(string(R.string.menu_favorite), title());
        assertEquals(activity.getResources().getColor(R.color.nettur_cat_favorite_12_bgc), ((ColorDrawable) details.getView().getBackground()).getColor());

        // A left swipe shows the next row's message. That message has no link, so its link row is
        // GONE.
        swipeLeft(details.getView());
        idle();
        TaskDetailsFragment next = fragment(TaskDetailsFragment.class);
        assertEquals("Wolne pokoje dla grup w lipcu, ceny do negocjacji.", textIn(next, R.id.task_detail_message));
        assertEquals(View.GONE, next.getView().findViewById(R.id.detail_ly_link).getVisibility());

        // A single back press leaves the details entirely and shows the list again.
        pressBack();
        assertTrue(shows(NetturNewsListFragment.class));
        assertFalse(shows(TaskDetailsFragment.class));

        // the last row's details, opened as its row does, without binding the row (which loads the next page)
        TaskDetailsFragment last = new TaskDetailsFragment();
        // The details fragment reads its message from this argument key. Row 19 is the last row of
        // the first page.
        Bundle message = new Bundle();
        message.putSerializable(TaskDetailsFragment.ARGS_SERIALIZABLE_MSG, news().getItem(19));
        last.setArguments(message);
        activity.switchContent(fragment(NetturNewsListFragment.class), last);
        idle();
        // Swiping left from the last loaded row must fetch the next page itself, so the wait ends
        // only when the count reaches 22.
        last.onSwipe(GestureSwipeUniversalListener.SWIPE_LEFT);
        waitUntil(() -> news().getCount() == 22);
    }

    /**
     * As 100-2, row 3's sender is 100-5. Adding it twice gives the added toast and then the
     * already-added toast, and reply opens a talk with that TurId.
     */
    @Test
    public void detailsAddTheSenderToContactsAndReply() {
        launchLoggedIn("100-2", "haslo2");
        waitForNews();
        openNews(3);
        click(R.id.actionbar_add_contact_btn);
        // The toast follows a server round trip, so the test waits for its text instead of reading
        // it at once.
        waitUntil(() -> string(R.string.contact_added).equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.actionbar_add_contact_btn);
        waitUntil(() -> string(R.string.contact_already_added).equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.actionbar_reply_btn);
        assertTrue(shows(TalkFragment.class));
        assertEquals("100-5", fragment(TalkFragment.class).getContactTurId());

        // The first back leaves the talk and the second leaves the details, landing on the list so
        // row 0 can be opened.
        pressBack();
        pressBack();
        // Row 0's sender is 100-2 (as the details test shows), the user logged in here, so adding
        // it is refused and the toast is asserted without waiting.
        openNews(0);
        click(R.id.actionbar_add_contact_btn);
        assertEquals(string(R.string.contact_add_error_itself), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAMessageChecksItsFieldsAndPostsItFirstInItsCategory() {
        launchLoggedIn("100-1", "haslo1");
        waitForNews();
        click(R.id.actionbar_add_message_btn);
        assertTrue(shows(AddNewMessageFragment.class));
        // Title is the current category name and the new-message suffix joined by one space.
        assertEquals(string(R.string.menu_favorite) + " " + string(R.string.new_message_title_sufix), title());

        // The empty form fails on its content first. The link is reported only once content is
        // present.
        click(R.id.addMessageAddButton);
        assertEquals(string(R.string.new_message_error_no_content), text(R.id.tvSummaryValidation));
        type(R.id.addMessageContent, "Nowa oferta testowa");
        type(R.id.addMessageLinkTo, "zly link");
        click(R.id.addMessageAddButton);
        assertEquals(string(R.string.new_message_error_link_not_valid), text(R.id.tvSummaryValidation));
        type(R.id.addMessageLinkTo, "www.example.com/oferta");

        click(R.id.addMessageDateTo);
        // The picker is a dialog fragment, so it is found among the support manager's fragments
        // rather than by view id. get() throws if none was added.
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DatePickerFragment).findFirst().get();
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar today = CalendarObj.getInstance();
        // Only the day of the year is compared, so the minimum date must fall on today whatever
        // its time of day.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), CalendarObj.getInstanceWithSetTime(dialog.getDatePicker().getMinDate()).get(Calendar.DAY_OF_YEAR));
        Calendar chosen = CalendarObj.getInstance();
        chosen.add(Calendar.DAY_OF_MONTH, 10);
        // Picks ten days ahead. Confirming must write that date into the field in DateHelper's
        // format.
        dialog.getDatePicker().updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(com.meldalia.netturnews.helpers.DateHelper.CalendarToString(chosen), text(R.id.addMessageDateTo));

        // A valid send returns to the list and shows an alert naming the category the message was
        // posted to.
        click(R.id.addMessageAddButton);
        waitUntil(() -> shows(NetturNewsListFragment.class));
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.new_message_send_ok_category_info, string(R.string.menu_favorite)),
                shadowOf(confirmation).getMessage().toString());

        fragment(NetturNewsListFragment.class).onRefresh();
        // The new message must come first after a refresh. startsWith leaves room for text after
        // the typed content.
        waitUntil(() -> news().getCount() > 0 && news().getItem(0).SzMessage.startsWith("Nowa oferta testowa"));
        assertEquals("http://www.example.com/oferta", news().getItem(0).SzLink);
        assertEquals("100-1", news().getItem(0).SenderTurId);
    }

    /**
     * Logged out, a filled message is not posted: sending opens the login suggestion with the
     * send-specific header.
     */
    @Test
    public void loggedOutSendingSuggestsLoggingIn() {
        launch();
        waitForNews();
        click(R.id.actionbar_add_message_btn);
        type(R.id.addMessageContent, "Oferta");
        click(R.id.addMessageAddButton);
        assertTrue(shows(LoginSuggestionFragment.class));
        assertEquals(string(R.string.subs_info_send_message), text(R.id.subs_top_header_text));
    }

    @Test
    public void aboutContactBackAndExit() {
        launch();
        clickMenu(R.string.menu_about);
        assertEquals("1.0", text(R.id.about_app_version_ver));

        clickMenu(R.string.menu_contact);
        // The contact entry starts an activity in an external app, identified here by its package
        // name.
        click(R.id.contact_skype_layout);
        Intent skype = shadowOf(activity).getNextStartedActivity();
        assertNotNull(skype);
        assertEquals("com.skype.raider", skype.getComponent().getPackageName());

        // With the side menu open, back only closes the menu, and the contact screen stays.
        activity.onMenuPressed();
        pressBack();
        assertFalse(activity.getMenu().isMenuShowing());
        assertTrue(shows(ContactFragment.class));

        clickMenu(R.string.menu_favorite);
        // Back from the add-message form returns to the list.
        click(R.id.actionbar_add_message_btn);
        pressBack();
        assertTrue(shows(NetturNewsListFragment.class));
        assertFalse(shows(AddNewMessageFragment.class));

        // On the list, the first back only shows the confirm-exit toast and keeps the activity
        // running. A second back finishes it.
        pressBack();
        assertEquals(string(R.string.confirmExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    /**
     * The menu's exit entry finishes the activity directly, with no confirm step.
     */
    @Test
    public void exitFinishesTheApp() {
        launch();
        clickMenu(R.string.menu_exit);
        assertTrue(activity.isFinishing());
    }
}
