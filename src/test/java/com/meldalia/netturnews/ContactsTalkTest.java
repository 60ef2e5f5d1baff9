/*
 * Drives the contacts list, last conversations and talk screens end to end against the backend
 * that Driver starts and reseeds before each test. It checks what the screens show, what is stored
 * in the local database and which toasts appear. The helpers read rows through the adapters, fake
 * a long press on the main looper and hold the Volley queue so that answers arrive after their
 * screen is gone. A test that switches users destroys the activity and clears the current user
 * before the next launch.
 */
package com.meldalia.netturnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalia.netturnews.adapters.ConversationListAdapter;
import com.meldalia.netturnews.adapters.data.TalkItem;
import com.meldalia.netturnews.db.DatabaseHelper;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.requests.RestRequest;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ContactsTalkTest extends Driver {

    /**
     * The list is looked up on every call, so the lookup finds whichever screen is current;
     * findViewById gives null when that screen has no such list.
     */
    private RecyclerView recycler(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Counts the adapter's items rather than the laid-out views, so rows scrolled off screen still
     * count; a missing list or adapter counts as 0, which lets waitUntil poll before the screen
     * has built its list.
     */
    private int rows(int recyclerId) {
        RecyclerView list = recycler(recyclerId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row's view on screen, or bound as the list binds it. */
    private View row(int recyclerId, int position) {
        // A row that is laid out is returned as shown; any other position gets a new holder, bound
        // as the list would bind it and never attached, so rows outside the visible area can still
        // be read.
        RecyclerView list = recycler(recyclerId);
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(position);
        if (shown != null) {
            return shown.itemView;
        }
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> contactNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(R.id.contactsListRecycler); i++) {
            names.add(textOf(row(R.id.contactsListRecycler, i), R.id.contactListItemName));
        }
        return names;
    }

    /**
     * Reads the ConversationListAdapter's items directly and writes each day separator as "--", so
     * a test can check where the day breaks fall; with no adapter yet, the list is empty.
     */
    private List<String> talkMessages() {
        List<String> messages = new ArrayList<>();
        ConversationListAdapter adapter = (ConversationListAdapter) recycler(R.id.talk_recyclerview).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            messages.add(adapter.getItem(i).getIsSeparator() ? "--" : adapter.getItem(i).getMessage());
        }
        return messages;
    }

    /**
     * Opens the app's database file and counts the Contacts rows whose idTurId matches, to check
     * that what a screen shows was also stored; try-with-resources closes the cursor and the
     * database.
     */
    private int storedContacts(String turId) {
        try (SQLiteDatabase db = activity.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
             Cursor c = db.rawQuery("SELECT count(*) FROM Contacts WHERE idTurId = ?", new String[]{turId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private void longPress(View view) {
        // Down and up share one down time, so they form one gesture; idling the main looper for
        // the long-press timeout plus 200 ms lets the pending long-press run before the finger
        // lifts, so the release does not become a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Opens and leaves screens while their requests are held back; then lets the answers come. */
    private void answersAfterLeaving(Runnable openAndLeave) throws Exception {
        Field field = RestRequest.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(RestRequest.getInstance());
        AtomicInteger pending = new AtomicInteger();
        // Counts requests between queued and finished; Volley reports finished for every request
        // that ends, with or without an answer, so the count falls back to 0 once all held
        // requests are done.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        };
        // The listener is added before the queue stops, so no request the screens queue is missed;
        // stopping keeps every request unsent while the screens are opened and left, and start
        // lets them all go once those screens are gone.
        queue.addRequestEventListener(listener);
        queue.stop();
        openAndLeave.run();
        queue.start();
        // Waits until every held request has finished, so all answers have been handled before the
        // test goes on; removing the listener keeps later requests out of the count.
        waitUntil(() -> pending.get() <= 0);
        queue.removeRequestEventListener(listener);
    }

    private void openATalkAndGoBack() {
        // Opens the talk with 100-2 from the news list and leaves it at once with Back, so the
        // talk's requests are answered after its screen is gone.
        TalkFragment.startTalkFragment(fragment(NetturNewsListFragment.class), "100-2", "Anna Nowak", 0, null);
        idle();
        pressBack();
    }

    private void addContactThroughTheDialog(String turId) {
        click(R.id.actionbar_add_contact_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(turId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void contactsListLoadsStoresSortsAndAddsContacts() {
        launchLoggedIn("100-1", "haslo1");
        clickMenu(R.string.menu_contacts_list);
        waitUntil(() -> rows(R.id.contactsListRecycler) == 2);
        // The two seeded contacts of 100-1 come back sorted by name.
        assertEquals(List.of("Anna Nowak", "Piotr Wiśniewski"), contactNames());
        assertEquals(2, storedContacts("100-1"));
        assertEquals(string(R.string.menu_contacts_list), title());

        // An unknown turId is refused only after a round trip, hence the wait; the user's own
        // turId is refused before any request is sent, so its toast is already there when the
        // dialog's click returns.
        addContactThroughTheDialog("999-9");
        waitUntil(() -> string(R.string.contact__add_user_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        addContactThroughTheDialog("100-1");
        assertEquals(string(R.string.contact_add_error_itself), ShadowToast.getTextOfLatestToast());

        // A valid turId adds a contact whose name falls between the other two, so the list must
        // sort the new row into place rather than append it.
        addContactThroughTheDialog("100-4");
        waitUntil(() -> rows(R.id.contactsListRecycler) == 3);
        assertEquals(string(R.string.contact_added), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Anna Nowak", "Ewa Zielińska", "Piotr Wiśniewski"), contactNames());

        // A refresh reloads from the backend; the list and the table both staying at 3 shows that
        // the new contact was stored and that a reload does not store it twice.
        fragment(ContactsListFragment.class).onRefresh();
        waitUntil(() -> rows(R.id.contactsListRecycler) == 3);
        assertEquals(3, storedContacts("100-1"));
    }

    @Test
    public void longPressDeletesAContactAndATapOpensTheTalk() {
        launchLoggedIn("100-1", "haslo1");
        clickMenu(R.string.menu_contacts_list);
        waitUntil(() -> rows(R.id.contactsListRecycler) == 2);

        // A long press on the second row asks to confirm deleting that contact, naming the contact
        // and its company, instead of opening the talk.
        longPress(row(R.id.contactsListRecycler, 1));
        assertFalse(shows(TalkFragment.class));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.contact_delete_message, "Piotr Wiśniewski", "Hotel Pod Lipami"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(R.id.contactsListRecycler) == 1);
        assertEquals(string(R.string.contact_delete_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedContacts("100-1"));

        // The row count is already 1 before the refresh, so the test waits for the swipe spinner
        // to stop; the reload must not bring the deleted contact back.
        fragment(ContactsListFragment.class).onRefresh();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.fragmentContactsListSwipeLayout);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(List.of("Anna Nowak"), contactNames());

        // A tap on the remaining row opens the talk with 100-2, whose title joins the contact's
        // name and company with CRLF.
        row(R.id.contactsListRecycler, 0).performClick();
        idle();
        assertTrue(shows(TalkFragment.class));
        assertEquals("100-2", fragment(TalkFragment.class).getContactTurId());
        assertEquals(string(R.string.talk_title, "Anna Nowak\r\n(Nowak Transport)"), title());
    }

    @Test
    public void lastConversationsShowOneRowPerPersonWithItsUnreadCount() {
        launchLoggedIn("100-1", "haslo1");
        clickMenu(R.string.menu_last_conversations);
        // 100-1 has written with one person only, so there is one row, showing the latest message,
        // the contact's turId in brackets and one unread message.
        waitUntil(() -> rows(R.id.last_conversations_recycler) == 1);
        assertEquals(string(R.string.last_conversations_title), title());

        View row = row(R.id.last_conversations_recycler, 0);
        assertEquals("Anna Nowak", textOf(row, R.id.last_conversations_list_item_contact_name));
        assertEquals("Proszę jeszcze o fakturę proforma.", textOf(row, R.id.last_conversations_list_item_message));
        assertEquals("[100-2]", textOf(row, R.id.last_conversations_list_item_contact_turid));
        assertEquals("1", textOf(row, R.id.last_conversations_list_item_unread_no));
        assertEquals(View.VISIBLE, row.findViewById(R.id.last_conversations_list_item_unread_no).getVisibility());
        // The date shows either a time alone or a date and a time; both shapes are accepted, so
        // the check holds whatever day the message falls on.
        assertTrue(textOf(row, R.id.last_conversations_list_item_date).matches("(\\d\\d\\.\\d\\d\\.\\d{4} )?\\d\\d:\\d\\d:\\d\\d"));

        row.performClick();
        idle();
        assertTrue(shows(TalkFragment.class));
        waitUntil(() -> talkMessages().contains("Proszę jeszcze o fakturę proforma."));

        // After Back and a refresh the unread counter is GONE, because reading the talk marked the
        // message read; both conditions sit in one wait because the refreshed row replaces the one
        // read earlier.
        pressBack();
        fragment(LastConversationsListFragment.class).onRefresh();
        waitUntil(() -> rows(R.id.last_conversations_recycler) == 1
                && row(R.id.last_conversations_recycler, 0).findViewById(R.id.last_conversations_list_item_unread_no).getVisibility() == View.GONE);
    }

    @Test
    public void talkLoadsHistorySendsAndLoadsOlderMessages() {
        launchLoggedIn("100-1", "haslo1");
        clickMenu(R.string.menu_contacts_list);
        waitUntil(() -> rows(R.id.contactsListRecycler) == 2);
        row(R.id.contactsListRecycler, 0).performClick();
        idle();

        // the last 14 days, oldest first, each day after a separator; then, the list being at its first
        // message, the 14 days before it
        waitUntil(() -> talkMessages().contains("Przesyłam wstępną wycenę."));
        List<String> recent = talkMessages();
        assertTrue(recent.indexOf("Przesyłam wstępną wycenę.") < recent.indexOf("Proszę jeszcze o fakturę proforma."));
        assertEquals("--", recent.get(0));
        // Bringing the first item into view asks for the 14 days before it; these go in above the
        // rest, so a separator again heads the list and the oldest message follows it.
        recycler(R.id.talk_recyclerview).scrollToPosition(0);
        waitUntil(() -> talkMessages().contains("Dzień dobry, czy autokar na lipiec jest jeszcze wolny?"));
        List<String> all = talkMessages();
        assertEquals("--", all.get(0));
        assertEquals("Dzień dobry, czy autokar na lipiec jest jeszcze wolny?", all.get(1));
        assertEquals(-1, ((ConversationListAdapter) recycler(R.id.talk_recyclerview).getAdapter()).getLastMessageDate());

        click(R.id.addMessageAddButton);
        assertEquals(string(R.string.validator_field_required), text(R.id.talk_validation_summary));
        assertTrue(isVisible(R.id.talk_validation_summary));

        type(R.id.addMessageContent, "Faktura wysłana.");
        // The test does not idle after this click, so the new last item is read while it is still
        // marked as sending.
        activity.findViewById(R.id.addMessageAddButton).performClick();
        ConversationListAdapter adapter = (ConversationListAdapter) recycler(R.id.talk_recyclerview).getAdapter();
        TalkItem sent = adapter.getLastItem();
        assertEquals("Faktura wysłana.", sent.getMessage());
        assertEquals(TalkItem.STATUS_SENDING, sent.getDeliverStatus());
        // a row that showed no icon, bound again to the message being sent, shows its envelope
        int old = talkMessages().indexOf("Przesyłam wstępną wycenę.");
        RecyclerView.Adapter rows = recycler(R.id.talk_recyclerview).getAdapter();
        RecyclerView.ViewHolder holder = rows.createViewHolder(recycler(R.id.talk_recyclerview), rows.getItemViewType(old));
        // Binding the same holder to an older message first and then to the sending one shows that
        // each bind sets the status icon, rather than keeping what the recycled holder last
        // showed.
        rows.bindViewHolder(holder, old);
        rows.bindViewHolder(holder, rows.getItemCount() - 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.talk_item_status_image).getVisibility());
        waitUntil(() -> sent.getDeliverStatus() == TalkItem.STATUS_SENT);
        assertNull(sent.getLocalTmpId());

        // the other side finds it in its last conversations, unread, and in its talk
        controller.pause().stop().destroy();
        UserManager.getInstance().unsetCurrentUser();
        launchLoggedIn("100-2", "haslo2");
        clickMenu(R.string.menu_last_conversations);
        waitUntil(() -> rows(R.id.last_conversations_recycler) == 1);
        View row = row(R.id.last_conversations_recycler, 0);
        assertEquals("Faktura wysłana.", textOf(row, R.id.last_conversations_list_item_message));
        assertEquals("1", textOf(row, R.id.last_conversations_list_item_unread_no));
        // The message was sent today, so the row's date is the time alone, formatted HH:mm:ss from
        // the sent item's create date.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(sent.getCreateDate().getTime()), textOf(row, R.id.last_conversations_list_item_date));
        row.performClick();
        idle();
        waitUntil(() -> talkMessages().contains("Faktura wysłana."));

        // an older message with the text of today's first one is kept
        controller.pause().stop().destroy();
        UserManager.getInstance().unsetCurrentUser();
        launchLoggedIn("100-3", "haslo3");
        TalkFragment.startTalkFragment(fragment(NetturNewsListFragment.class), "100-4", "Ewa Zielińska", 0, null);
        idle();
        waitUntil(() -> Collections.frequency(talkMessages(), "Dziękuję.") == 2);
    }

    @Test
    public void errorAnswersAreShownNotCrashed() throws Exception {
        launchLoggedIn("100-1", "haslo1");
        // Changing the stored password means every later request carries a password the backend
        // does not accept, and each screen must answer that with the error_2 toast.
        User changed = UserManager.getInstance().getCurrentUser();
        changed.setPassword("haslo-zmienione");
        UserManager.getInstance().setCurrentUser(changed);

        // answers that come after their screen is left show nothing
        answersAfterLeaving(() -> {
            clickMenu(R.string.menu_contacts_list);
            clickMenu(R.string.menu_last_conversations);
            clickMenu(R.string.menu_favorite);
        });
        answersAfterLeaving(this::openATalkAndGoBack);
        // With networkDown set, Driver routes every request to a dead proxy, so this round fails
        // on the connection rather than on the password, while the phone still reports a network.
        networkDown = true;
        answersAfterLeaving(this::openATalkAndGoBack);
        networkDown = false;

        clickMenu(R.string.menu_contacts_list);
        waitUntil(() -> string(R.string.error_2).equals(ShadowToast.getTextOfLatestToast()));
        // Each wait needs a toast shown after the reset, so resetting keeps an earlier error_2
        // from satisfying the next check.
        ShadowToast.reset();
        clickMenu(R.string.menu_last_conversations);
        waitUntil(() -> string(R.string.error_2).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        TalkFragment.startTalkFragment(fragment(LastConversationsListFragment.class), "100-2", "Anna Nowak", 0, null);
        idle();
        waitUntil(() -> string(R.string.error_2).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        type(R.id.addMessageContent, "Nie dojdzie.");
        click(R.id.addMessageAddButton);
        TalkItem failed = ((ConversationListAdapter) recycler(R.id.talk_recyclerview).getAdapter()).getLastItem();
        // A message sent with the wrong password ends as not delivered and brings the same toast.
        waitUntil(() -> failed.getDeliverStatus() == TalkItem.STATUS_NOT_DELIVERED);
        assertEquals(string(R.string.error_2), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
