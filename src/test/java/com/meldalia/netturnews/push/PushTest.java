/*
 * Drives the logged-in app through push notifications end to end. It covers the menu switch
 * registering with the push server, logout and login dropping and restoring that registration, and
 * business pushes grouped under one notification. It also covers talk pushes routed to an open
 * talk, the conversations list or a notification, and notification intents opening their screens,
 * including from a fresh start and while offline. Pushes enter as GCM broadcasts through
 * deliverPush, which runs the service on the test thread so its effects can be asserted at once;
 * the store, notifications and toasts are read through Robolectric shadows.
 */
package com.meldalia.netturnews.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.meldalia.netturnews.Driver;
import com.meldalia.netturnews.LastConversationsListFragment;
import com.meldalia.netturnews.NetturNewsListFragment;
import com.meldalia.netturnews.PushMessagesListFragment;
import com.meldalia.netturnews.PushNewsDetailsFragment;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TalkFragment;
import com.meldalia.netturnews.TransMainActivity;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.adapters.ConversationListAdapter;
import com.meldalia.netturnews.controls.GestureSwipeUniversalListener;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.CryptHelper;
import com.meldalia.netturnews.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Driver {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What GCM hands the app: the broadcast reaches the receiver, which starts the service. */
    private void deliverPush(String message) {
        // The action and the package category are what GcmBroadcastReceiver listens for, and it
        // turns the broadcast into a started-service intent.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message));
        idle();
        // Robolectric only records started services without running them, so the recorded intent
        // is taken and checked to name the notification service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs on this thread, so storing and notifying are finished when
        // deliverPush returns.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().get().onHandleIntent(started);
    }

    private static String businessPush(int id, String text) {
        // DtCreate and DtFinish are in whole seconds; the finish is 5 * 86400 = 432000 seconds,
        // five days, after creation.
        long now = System.currentTimeMillis() / 1000;
        return "{\"msgData\":{\"IdBusinessMessage\":" + id + ",\"type\":23,\"SzMessage\":\"" + text + "\",\"SzLink\":\"\","
                + "\"turid\":\"100-3\",\"name\":\"Hotel Pod Lipami\",\"username\":\"Piotr Wiśniewski\",\"DtCreate\":" + now
                + ",\"DtFinish\":" + (now + 5 * 86400) + "}}";
    }

    private static String talkPush(int count) {
        // count ends up as the notification's number, as the last step of the talk test shows with
        // 3.
        return "{\"username\":\"Anna Nowak\",\"companyName\":\"Nowak Transport\",\"turIdFrom\":\"100-2\",\"turIdTo\":\"100-1\",\"count\":" + count + "}";
    }

    /** 100-2, on another phone, writes to 100-1. */
    private static void annaWrites(String message) throws Exception {
        // The URL is https, so Driver's proxy selector lets it through; the other user's password
        // goes as its MD5 hash.
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.example/android.recent_talks.rst?act=add&user=100-2&pass="
                + CryptHelper.getMD5EncryptedString("haslo2")).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("receiver=100-1&message=" + java.net.URLEncoder.encode(message, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A 200 here means the backend stored the message, so the talk push that follows has
        // something to fetch.
        assertEquals(200, post.getResponseCode());
        post.getInputStream().close();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private boolean serverInformed(String turId) {
        // Reads the flag that PushManager keeps in its own preferences file under "servInf_" plus
        // the tur id; it is false when the flag was never written.
        return app.getSharedPreferences(PushManager.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("servInf_" + turId, false);
    }

    private Switch notificationsSwitch() {
        return (Switch) activity.findViewById(R.id.slidingmenu_notifications_switch);
    }

    private List<PushMessage> storedPushes() {
        return DatabaseManager.getInstance().getPushMessageDao().getAllForUser("100-1");
    }

    private void turnNotificationsOn() {
        // setChecked fires the switch's listener, and waitUntil then polls the main looper until
        // the stored setting follows.
        notificationsSwitch().setChecked(true);
        waitUntil(() -> UserManager.isUserUseNotifications("100-1"));
    }

    @Test
    public void theMenuSwitchTurnsNotificationsOnAndOffOnThePushServer() {
        launchLoggedIn("100-1", "haslo1");
        activity.onMenuPressed();
        // The switch sits in the menu's bottom section, which has to be shown before it is
        // toggled.
        assertTrue(isVisible(R.id.slidingmenu_bottom_linear_view));
        turnNotificationsOn();
        assertEquals(string(R.string.notifications_start_ok_on), ShadowToast.getTextOfLatestToast());
        assertTrue(serverInformed("100-1"));

        notificationsSwitch().setChecked(false);
        waitUntil(() -> !UserManager.isUserUseNotifications("100-1"));
        assertEquals(string(R.string.notifications_stop_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(serverInformed("100-1"));

        // the server knows no such user: the switch goes back
        User unknown = new User();
        unknown.setTurId("999-9");
        unknown.setPassword("haslo9");
        // The current user is swapped without a login, so the next toggle tries to register an id
        // the backend does not know.
        UserManager.getInstance().setCurrentUser(unknown);
        notificationsSwitch().setChecked(true);
        waitUntil(() -> !notificationsSwitch().isChecked());
        assertEquals(string(R.string.notifications_start_error_try_again), ShadowToast.getTextOfLatestToast());
        // The failed registration leaves the setting off as well as the switch.
        assertFalse(UserManager.isUserUseNotifications("999-9"));
    }

    @Test
    public void loggingInAndOutStartsAndStopsTheService() {
        launchLoggedIn("100-1", "haslo1");
        turnNotificationsOn();

        clickMenu(R.string.menu_logout);
        // Logging out clears the registration and turns the switch off.
        waitUntil(() -> !serverInformed("100-1"));
        assertFalse(notificationsSwitch().isChecked());

        logIn("100-1", "haslo1");
        // Logging back in registers again and re-checks the switch, so the choice made before
        // logout is kept.
        waitUntil(() -> serverInformed("100-1") && notificationsSwitch().isChecked());
    }

    @Test
    public void businessPushesAreStoredOnceAndNotified() throws Exception {
        launchLoggedIn("100-1", "haslo1");
        turnNotificationsOn();

        deliverPush(businessPush(501, "Wolne pokoje w Sopocie"));
        // The same push delivered twice is stored once.
        deliverPush(businessPush(501, "Wolne pokoje w Sopocie"));
        assertEquals(1, storedPushes().size());
        // Every business push in these tests is read back from notification id 39952, so each
        // later push replaces the earlier one.
        Intent one = opens(notification(39952));
        // With one push the notification opens that push's details: pushList is false and the push
        // travels as the "msg" extra.
        assertFalse(one.getBooleanExtra("pushList", true));
        assertEquals("Wolne pokoje w Sopocie", ((PushMessage) one.getSerializableExtra("msg")).getMessage());

        // DtCreate is in seconds, so waiting more than one second gives the next push a later
        // creation time than the first.
        Thread.sleep(1100);
        deliverPush(businessPush(502, "Apartamenty w Zakopanem"));
        assertEquals(2, storedPushes().size());
        // With two pushes the same notification opens the list instead, and both its intent count
        // and its number are 2.
        Intent several = opens(notification(39952));
        assertTrue(several.getBooleanExtra("pushList", false));
        assertEquals(2, several.getIntExtra("userPushCount", 0));
        assertEquals(2, notification(39952).number);
    }

    @Test
    public void talkPushesReachTheOpenTalkTheConversationsOrANotification() throws Exception {
        launchLoggedIn("100-1", "haslo1");
        clickMenu(R.string.menu_last_conversations);
        RecyclerView conversations = (RecyclerView) activity.findViewById(R.id.last_conversations_recycler);
        waitUntil(() -> conversations.getAdapter() != null);
        // Opens the talk with 100-2 straight from the conversations screen, and the test then
        // waits for its list to get an adapter.
        TalkFragment.startTalkFragment(fragment(LastConversationsListFragment.class), "100-2", "Anna Nowak", 0, null);
        idle();
        RecyclerView talk = (RecyclerView) activity.findViewById(R.id.talk_recyclerview);
        waitUntil(() -> talk.getAdapter() != null);

        // the main screen in front: the service hands the push to it, and the open talk fetches the message
        annaWrites("Czy faktura już wysłana?");
        deliverPush(talkPush(1));
        // With the main screen in front, the service starts the activity instead of notifying;
        // Robolectric only records that start, so newIntent below delivers it.
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertFalse(toMain.getBooleanExtra("talkIsFromPush", true));
        controller.newIntent(toMain);
        waitUntil(() -> "Czy faktura już wysłana?".equals(((ConversationListAdapter) talk.getAdapter()).getLastItem().getMessage()));
        // No talk notification is posted while that talk is open.
        assertNull(notification(100200));

        // the conversations list refreshes, and the push is notified
        pressBack();
        // Back on the conversations list, the next push should refresh it and also be notified.
        assertTrue(shows(LastConversationsListFragment.class));
        annaWrites("Halo?");
        deliverPush(talkPush(2));
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        waitUntil(() -> notification(100200) != null);
        assertEquals("100-2", opens(notification(100200)).getStringExtra(TalkFragment.ARGS_CONTACT_TURID));

        // the app not in front: the service notifies by itself
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        controller.pause();
        deliverPush(talkPush(3));
        // While the activity is paused, the service starts nothing and notifies by itself.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(3, notification(100200).number);
        // Brings the activity back to resumed, the state that Driver's stopApp begins its pause
        // from.
        controller.resume();
    }

    @Test
    public void openingANotificationOpensItsScreen() {
        launchLoggedIn("100-1", "haslo1");
        turnNotificationsOn();
        deliverPush(businessPush(601, "Noclegi w Gdyni"));
        Intent details = opens(notification(39952));

        // The notification's saved intent is handed to the running activity as a new intent.
        controller.newIntent(details);
        idle();
        assertTrue(shows(PushNewsDetailsFragment.class));
        assertEquals("Noclegi w Gdyni", text(R.id.task_detail_message));

        // The same intent with pushList set opens the list instead of the details.
        Intent list = new Intent(details).putExtra("pushList", true);
        controller.newIntent(list);
        idle();
        assertTrue(shows(PushMessagesListFragment.class));

        // A talk intent built by hand carries only the contact's id and name.
        Intent talk = new Intent(app, TransMainActivity.class).putExtra("talkContactId", "100-2").putExtra("talkContactName", "Anna Nowak");
        controller.newIntent(talk);
        idle();
        assertTrue(shows(TalkFragment.class));
        assertEquals("100-2", fragment(TalkFragment.class).getContactTurId());
    }

    @Test
    public void aFreshStartFromANotificationLogsInFirst() {
        launchLoggedIn("100-1", "haslo1");
        turnNotificationsOn();
        deliverPush(businessPush(701, "Pokoje w Krynicy"));
        Intent details = opens(notification(39952));
        // Destroying the activity and building a new one with the notification's intent imitates a
        // start from the notification, with the user kept from the earlier login.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(TransMainActivity.class, details).setup();
        activity = controller.get();
        waitUntil(() -> shows(PushNewsDetailsFragment.class));
        assertEquals("Pokoje w Krynicy", text(R.id.task_detail_message));
        assertEquals("Jan Kowalski", UserManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void offlineTheLoginScreenCarriesThePushToItsScreen() {
        launchLoggedIn("100-1", "haslo1");
        controller.pause().stop().destroy();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before logging in.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app reports being offline, and the start ends on the login
        // screen with a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent talk = new Intent(app, TransMainActivity.class).putExtra("talkContactId", "100-2").putExtra("talkContactName", "Anna Nowak");
        controller = Robolectric.buildActivity(TransMainActivity.class, talk).setup();
        activity = controller.get();
        assertTrue(shows(LoginFragment.class));
        assertEquals(string(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());

        // resumed again, the screen keeps what was typed
        type(R.id.tedLogin, "100-2");
        // Pausing and resuming must keep the typed text, so the screen still holds the talk target
        // it was started for.
        controller.pause().resume();
        assertEquals("100-2", text(R.id.tedLogin));
        type(R.id.tedLogin, "100-1");

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once online, logging in carries on to the talk the intent asked for.
        click(R.id.tbLogin);
        waitUntil(() -> shows(TalkFragment.class));
        assertEquals("100-2", fragment(TalkFragment.class).getContactTurId());
    }

    @Test
    public void notificationsListOpensRemovesAndSwipesPushes() throws Exception {
        launchLoggedIn("100-1", "haslo1");
        turnNotificationsOn();
        deliverPush(businessPush(801, "Pierwsze ogłoszenie"));
        Thread.sleep(1100);
        deliverPush(businessPush(802, "Drugie ogłoszenie"));
        Thread.sleep(1100);
        deliverPush(businessPush(803, "Trzecie ogłoszenie"));

        clickMenu(R.string.menu_notifications);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.pushMessagesRecycler);
        // All three pushes are listed, and the newest is in the first row.
        waitUntil(() -> list.getChildCount() == 3);
        TextView newest = (TextView) list.getChildAt(0).findViewById(R.id.tvTaskListVerticalSectionItemSynchInfo);
        assertEquals("Trzecie ogłoszenie", newest.getText().toString());
        assertEquals(Color.BLACK, newest.getCurrentTextColor());

        ((View) newest.getParent()).performClick();
        idle();
        assertTrue(shows(PushNewsDetailsFragment.class));
        assertTrue(storedPushes().get(0).isRead());
        // After one of the three pushes is opened, the notification's number is 2.
        assertEquals(2, notification(39952).number);
        assertTrue(isVisible(R.id.actionbar_remove_message_btn));

        // A left swipe on the details moves them to the second push.
        fragment(PushNewsDetailsFragment.class).onSwipe(GestureSwipeUniversalListener.SWIPE_LEFT);
        idle();
        assertEquals("Drugie ogłoszenie", ((TextView) fragment(PushNewsDetailsFragment.class).getView()
                .findViewById(R.id.task_detail_message)).getText().toString());

        // Remove deletes the push on screen and returns to the list, which then shows two rows.
        click(R.id.actionbar_remove_message_btn);
        waitUntil(() -> shows(PushMessagesListFragment.class) && storedPushes().size() == 2);
        waitUntil(() -> list.getChildCount() == 2);

        // a flick dragged back keeps the push; one that settles away removes it
        ViewPager firstRow = (ViewPager) list.getChildAt(0).findViewById(R.id.basket_item_viewpager);
        // The animated flick is moved by hand: Robolectric does not draw, so each computeScroll
        // call advances the scroll.
        firstRow.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        firstRow.computeScroll();
        // Turned back after 50 ms, and with 100 frames of 20 ms (2 seconds) to settle on page 0,
        // the row must keep its push.
        firstRow.setCurrentItem(0, true);
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            firstRow.computeScroll();
        }
        assertEquals(2, storedPushes().size());
        firstRow.setCurrentItem(1, true);
        // Settling on page 1 deletes the push, and computeScroll is called on every poll to let
        // the animation finish.
        waitUntil(() -> {
            firstRow.computeScroll();
            return storedPushes().size() == 1;
        });
        assertNotNull(storedPushes().get(0));

        // the list's notification, opened over a push's details, shows the list again
        waitUntil(() -> list.getChildCount() == 1);
        ((View) list.getChildAt(0).findViewById(R.id.tvTaskListVerticalSectionItemSynchInfo).getParent()).performClick();
        idle();
        assertTrue(shows(PushNewsDetailsFragment.class));
        // An intent with only pushList set, as the list's notification sends, replaces the open
        // details with the list.
        controller.newIntent(new Intent(app, TransMainActivity.class).putExtra("pushList", true));
        idle();
        assertTrue(shows(PushMessagesListFragment.class));
    }
}
