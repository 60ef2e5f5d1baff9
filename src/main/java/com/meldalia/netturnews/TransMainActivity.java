/*
 * Hosts the app's content area and a sliding side menu, and routes incoming intents to fragments.
 * onCreate picks the starting fragment through a proxy over this activity's interfaces. For an
 * intent carrying a push message or a chat contact, it then logs the stored user in again and
 * opens the matching screen through procedurePushNotification, or passes the credentials to a
 * login screen when offline. onNewIntent handles later pushes against whatever fragment is
 * showing, either swapping fragments or raising a notification. The sliding menu reports log in
 * and log out back here, and lifecycle callbacks keep an app-wide flag of whether this activity is
 * in front.
 */
package com.meldalia.netturnews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldalia.netturnews.adapters.data.TalkItem;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.NetworkHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.login.AfterOpenGoToEnum;
import com.meldalia.netturnews.login.LoginFragment;
import com.meldalia.netturnews.login.LoginResponseModel;
import com.meldalia.netturnews.menu.SlidingMenuFragment;
import com.meldalia.netturnews.push.GCMNotificationIntentService;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.ServiceCall;
import com.meldalia.netturnews.requests.ServiceResponse;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the default news list as IMainFragment, listens to the sliding menu's log in and log
 * out events, and holds one parameter bundle that fragments store and read back through set and
 * get.
 */
public class TransMainActivity extends TransFragmentActivity implements IMainFragment, SlidingMenuFragment.OnLogInOut, TransFragment.SaveParams {

    /**
     * Fragment placed first in the content area; onCreate assigns it from the proxy and passes it
     * to replaceContent.
     */
    private SherlockFragment mContent;
    private SlidingMenuFragment slidingMenuFragment;

    /**
     * Bundle kept by set and returned by get; null until a fragment stores one.
     */
    private Bundle mParams = null;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection when the system reports low memory; the call
        // is only a hint.
        System.gc();

        Log.d(TransMainActivity.class.getSimpleName(), "MEMMORY LOOOW - GC");

    }

    /**
     * A PUSH_MESSAGE_LIST key marks a news push: true opens the push list, false opens that push's
     * details. An ARGS_CONTACT_TURID key marks a chat push, handled by whether it arrived while
     * the app was running or from a tapped notification. Intents with neither key, or with no
     * extras, are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        LogsHelper.d(Constants.FLOW_PUSHES, "New Intent " + intent.getExtras());

        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey(Constants.PUSH_MESSAGE_LIST)) {

                PushMessage message = (PushMessage) args.getSerializable(Constants.PUSH_MESSAGE);

                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.PUSH_MESSAGE, message);

                // If a fragment of the target class is already visible, replaceContent swaps it
                // out; otherwise switchContent is used.
                if (args.getBoolean(Constants.PUSH_MESSAGE_LIST)) {

                    PushMessagesListFragment pushesList = new PushMessagesListFragment();
                    pushesList.setArguments(bundle);
                    if (checkFragmentIsVisible(PushMessagesListFragment.class)) {
                        replaceContent(pushesList);
                    } else {
                        switchContent(pushesList);
                    }

                } else {

                    PushNewsDetailsFragment detailsFragment = new PushNewsDetailsFragment();
                    // Only details opened through this path get the allow-remove flag; details
                    // opened from procedurePushNotification do not set it.
                    bundle.putBoolean(Constants.PUSH_ARGS_PUSH_ALLOW_REMOVE, true);

                    detailsFragment.setArguments(bundle);

                    if (checkFragmentIsVisible(PushNewsDetailsFragment.class)) {
                        replaceContent(detailsFragment);
                    } else {
                        switchContent(detailsFragment);
                    }

                }
            } else if (args.containsKey(TalkFragment.ARGS_CONTACT_TURID)) {

                User user = UserManager.getInstance().getCurrentUser();

                // The flag defaults to true, so an intent that lacks it takes the
                // tapped-notification branch below.
                if (!args.getBoolean(TalkFragment.ARGS_PUSH_IS_FROM_PUSH, true)) {

                    // przychodzi usluga z push notification o widomstoci

                    if (checkFragmentIsVisible(TalkFragment.class)) { // rozmowa otwarta konto zgodne
                        TalkFragment currFragment = (TalkFragment) getFragmentIsVisible(TalkFragment.class);

                        String talkTo = args.getString(TalkFragment.ARGS_CONTACT_TURID);
                        String currentTalk = currFragment.getContactTurId();

                        // Contact ids are compared ignoring case; a match means the open
                        // conversation is the sender's, so its history is fetched instead of
                        // raising a notification.
                        if (talkTo.equalsIgnoreCase(currentTalk)) {

                            // Cloned so that moving the start time below does not change the
                            // shared calendar instance.
                            Calendar dateFrom = (Calendar) CalendarObj.getInstance().clone();

                            // The fetch starts at the creation time of the last received message;
                            // with no received message it starts from now, shifted by
                            // TALK_ARCHIVE_ITEMS_LOAD_DAYS days.
                            TalkItem lastTalkItem = currFragment.getLastReceivedMessage();
                            if (lastTalkItem != null) {
                                dateFrom.setTimeInMillis(lastTalkItem.getCreateDate().getTimeInMillis());
                            } else {
                                dateFrom.add(Calendar.DAY_OF_MONTH, Constants.TALK_ARCHIVE_ITEMS_LOAD_DAYS);
                            }


                            // Requests the range from dateFrom up to the current time, using the
                            // stored user's id and password.
                            currFragment.getTalkHistory(user.getTurId(), user.getPassword(), talkTo, dateFrom.getTimeInMillis(), CalendarObj.getInstance().getTimeInMillis(), false, true);

                        } else { // inny nadawca i inne konto

                            // A push from another contact while a conversation is open becomes a
                            // system notification carrying the sender's name and id, the target
                            // account id and the count.
                            GCMNotificationIntentService.generateNotificationFromTalkPush(getBaseContext(), user,
                                    args.getString(TalkFragment.ARGS_CONTACT_NAME),
                                    args.getString(TalkFragment.ARGS_CONTACT_TURID),
                                    args.getString(TalkFragment.ARGS_PUSH_ADD_TO_TUR_ID),
                                    args.getInt(TalkFragment.ARGS_PUSH_ADD_COUNT));

                        }

                    } else if (checkFragmentIsVisible(LastConversationsListFragment.class)) {

                        ((LastConversationsListFragment) getFragmentIsVisible(LastConversationsListFragment.class)).onRefresh(false);

                        // The recent-conversations list has just been refreshed; a notification is
                        // raised as well.
                        GCMNotificationIntentService.generateNotificationFromTalkPush(getBaseContext(), user,
                                args.getString(TalkFragment.ARGS_CONTACT_NAME),
                                args.getString(TalkFragment.ARGS_CONTACT_TURID),
                                args.getString(TalkFragment.ARGS_PUSH_ADD_TO_TUR_ID),
                                args.getInt(TalkFragment.ARGS_PUSH_ADD_COUNT));

                    } else {

                        // On any other screen, the chat push only raises a notification.
                        GCMNotificationIntentService.generateNotificationFromTalkPush(getBaseContext(), user,
                                args.getString(TalkFragment.ARGS_CONTACT_NAME),
                                args.getString(TalkFragment.ARGS_CONTACT_TURID),
                                args.getString(TalkFragment.ARGS_PUSH_ADD_TO_TUR_ID),
                                args.getInt(TalkFragment.ARGS_PUSH_ADD_COUNT));
                    }

                } else {

                    // kliknolosmy na powiadomienie vybieranie usluga
                    TalkFragment fragmentTalk = new TalkFragment();
                    // The new conversation fragment receives only the contact id and name from the
                    // intent.
                    Bundle argsTmp = new Bundle();

                    argsTmp.putString(TalkFragment.ARGS_CONTACT_TURID, args.getString(TalkFragment.ARGS_CONTACT_TURID));
                    argsTmp.putString(TalkFragment.ARGS_CONTACT_NAME, args.getString(TalkFragment.ARGS_CONTACT_NAME));
                    fragmentTalk.setArguments(argsTmp);

                    if (checkFragmentIsVisible(TalkFragment.class)) {//rozmowa kliknolismy na powiadomienie
                        replaceContent(fragmentTalk);
                    } else if (getVisibleFragment() != null) { // bylismy w wiadomosciach clic na powiadomienie w otwartym talku

                        // Any other visible fragment becomes the starting point of the switch to
                        // the conversation.
                        switchContent(getVisibleFragment(), fragmentTalk);

                    } else {

                        // With no visible fragment there is nothing to switch from, so the push is
                        // turned back into a notification.
                        GCMNotificationIntentService.generateNotificationFromTalkPush(getBaseContext(), user,
                                args.getString(TalkFragment.ARGS_CONTACT_NAME),
                                args.getString(TalkFragment.ARGS_CONTACT_TURID),
                                args.getString(TalkFragment.ARGS_PUSH_ADD_TO_TUR_ID),
                                args.getInt(TalkFragment.ARGS_PUSH_ADD_COUNT));
                    }
                }
            }
        }
    }

    /**
     * Opens the screen a push intent points to, after a successful login. A PUSH_MESSAGE extra
     * wins over a contact id, and a null message does nothing. A contact id opens a conversation,
     * switching from the visible fragment when there is one.
     */
    private void procedurePushNotification(Intent itPush) {
        if (itPush.hasExtra(Constants.PUSH_MESSAGE)) {
            PushMessage message = (PushMessage) itPush.getExtras().getSerializable(Constants.PUSH_MESSAGE);

            if (message != null) {
                PushNewsDetailsFragment detailsFragment = new PushNewsDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.PUSH_MESSAGE, message);
                detailsFragment.setArguments(bundle);
                switchContent(detailsFragment);
            }
        } else if (itPush.hasExtra(TalkFragment.ARGS_CONTACT_TURID)) {
            TalkFragment fragmentTalk = new TalkFragment();
            Bundle argsTmp = new Bundle();

            argsTmp.putString(TalkFragment.ARGS_CONTACT_TURID, itPush.getExtras().getString(TalkFragment.ARGS_CONTACT_TURID));
            argsTmp.putString(TalkFragment.ARGS_CONTACT_NAME, itPush.getExtras().getString(TalkFragment.ARGS_CONTACT_NAME));
            fragmentTalk.setArguments(argsTmp);

            if (getVisibleFragment() != null)
                switchContent(getVisibleFragment(), fragmentTalk);
            else
                switchContent(fragmentTalk);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogsHelper.d(Constants.FLOW_PUSHES, "New onCreate");

        // Registers Crashlytics through Fabric for the whole application.
        Fabric.with(this.getApplication(), new Crashlytics());
        if (savedInstanceState != null) {
            mContent = (SherlockFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        Intent itPush = null;
        // LOGIN is the default. A push message selects NOTIFICATION_LIST and a contact id selects
        // LAST_CONVERSATIONS; the push message is checked first when both are present.
        AfterOpenGoToEnum whereToGo = AfterOpenGoToEnum.LOGIN;
        if (getIntent() != null) {
            itPush = getIntent();
            if (itPush.hasExtra(Constants.PUSH_MESSAGE)) {
                whereToGo = AfterOpenGoToEnum.NOTIFICATION_LIST;
            } else if (itPush.hasExtra(TalkFragment.ARGS_CONTACT_TURID)) {
                whereToGo = AfterOpenGoToEnum.LAST_CONVERSATIONS;
            }
        }
        LogsHelper.d(Constants.FLOW_PUSHES, "OnCreate: " + whereToGo);

        // The proxy implements the interfaces this class declares directly, including
        // IMainFragment, and routes their calls to an InvocationHandlerStartMainFragment built
        // with whereToGo, so getMainFragment below returns the fragment that handler picks.
        IMainFragment proxy = (IMainFragment) Proxy.newProxyInstance(
                TransMainActivity.class.getClassLoader(), TransMainActivity.class.getInterfaces(),
                new InvocationHandlerStartMainFragment(this, whereToGo, null));

        // mContent is reassigned here whether or not one was restored from savedInstanceState
        // above.
        mContent = proxy.getMainFragment();

        // The layout is set before replaceContent places the first fragment, and the sliding menu
        // is created afterwards.
        setContentView(R.layout.activity_main);
        replaceContent(mContent);

        createSlidingMenuFragment();

        if (getIntent() != null) {
            itPush = getIntent();
            // Only intents from a push go further. The login below also needs a stored user;
            // otherwise the start fragment chosen above stays.
            if (itPush.hasExtra(Constants.PUSH_MESSAGE) || itPush.hasExtra(TalkFragment.ARGS_CONTACT_TURID)) {
                LogsHelper.d(Constants.FLOW_PUSHES, "" + itPush.getExtras().toString());

                if (UserManager.getInstance().isUserLogged()) {
                    final String password = UserManager.getInstance().getCurrentUser().getPassword();
                    final String turId = UserManager.getInstance().getCurrentUser().getTurId();
                    LogsHelper.d(Constants.FLOW_PUSHES, "Login: " + turId);
                    // When online, the stored id and password are sent again in a LoginRequest;
                    // the answer arrives in the callback below.
                    if (NetworkHelper.isNetworkAvailable()) {

                        final Intent intent = itPush;
                        final TransMainActivity activity = this;

                        ServiceCall.callService(new LoginFragment.LoginRequest(
                                null, turId, password, true,
                                new ServiceResponse.OnResponseReady<ServiceResponse<LoginResponseModel>>() {
                                    // This overload, which gets no response, does nothing; all
                                    // handling is in the overload that takes the response.
                                    @Override
                                    public void responseReady() {

                                    }

                                    @Override
                                    public void responseReady(final ServiceResponse<LoginResponseModel> response) {
                                        // The response is handled on the UI thread because it
                                        // changes fragments and shows toasts.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                switch (response.getStatus()) {
                                                    case OK: {

                                                        LogsHelper.d(Constants.FLOW_PUSHES, "ONRESPONSE OK " + response.getGenericResponse().getName());
                                                        // A fresh User is built from the server reply and
                                                        // the stored password. The notification choice is
                                                        // read from preferences under this id, where it
                                                        // survives logout.
                                                        User user = new User();
                                                        user.setTurId(turId);
                                                        user.setName(response.getGenericResponse().getName());
                                                        user.setEmail(response.getGenericResponse().getEmail());
                                                        user.setIsTest(response.getGenericResponse().getIsTest() == 1);
                                                        user.setDaysRemain(response.getGenericResponse().getDaysRemain());

                                                        user.setMD5Password(password);
                                                        user.setUseNotifications(UserManager.isUserUseNotifications(user.getTurId()));

                                                        // The user is written to the database first. Because
                                                        // of the short-circuit, preferences are updated only
                                                        // if that write succeeds, and the push screen opens
                                                        // only when both writes succeed.
                                                        if (DatabaseManager.getInstance().getUserDao().addOrUpdate(user)
                                                                && UserManager.getInstance().setCurrentUser(user)) {
                                                            procedurePushNotification(intent);
                                                        } else {
                                                            LogsHelper.d(Constants.FLOW_PUSHES, "OK. Blad zapisu zalogowanego uzytkownika");
                                                        }
                                                        break;
                                                    }
                                                    case ERR: {

                                                        // Any error clears the stored user before deciding
                                                        // what to show.
                                                        UserManager.getInstance().unsetCurrentUser();
                                                        if (response.getErrorCodeResponse() == ErrorCodes.ACCOUNT_EXPIRED) {

                                                            try {
                                                                // For an expired account, the raw response text is
                                                                // parsed for isTest, where 1 means a test account,
                                                                // and the subscription pop-up is shown; a parse
                                                                // failure skips the pop-up.
                                                                JSONObject json = new JSONObject(response.getResponseText());
                                                                SubscriptionEndingFragment.goToPopUp(activity, json.getInt("isTest") == 1, -1);
                                                            } catch (JSONException e) {
                                                            }

                                                        } else {
                                                            // Other errors show the error code's name as a short
                                                            // toast.
                                                            Toast.makeText(getApplicationContext(), response.getErrorCodeResponse().toString(), Toast.LENGTH_SHORT).show();
                                                        }
                                                        LogsHelper.d(Constants.FLOW_PUSHES, "ONRESPONSE NO_RESPONSE_CODE " + response.getErrorCodeResponse().toString());
                                                        break;
                                                    }
                                                    // A reply without a status code is only logged, and
                                                    // the start fragment stays on screen.
                                                    case NO_RESPONSE_CODE: {
                                                        LogsHelper.d(Constants.FLOW_PUSHES, "ONRESPONSE NO_RESPONSE_CODE " + response.toString());
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }));

                    } else {

                        // When offline, a login screen is opened instead, filled with the stored
                        // id and password and marked as crypted; the push target travels in its
                        // arguments under pushData.
                        Toast.makeText(this, R.string.error_no_internet_connection, Toast.LENGTH_SHORT).show();

                        LoginFragment mainFragment = new LoginFragment();
                        Bundle arg = new Bundle();
                        arg.putString("transId", UserManager.getInstance().getCurrentUser().getTurId());
                        arg.putString("password", UserManager.getInstance().getCurrentUser().getPassword());
                        arg.putBoolean("crypted", true);

                        // A news push passes the PushMessage itself together with
                        // GOTO_NOTIFICATIONS. A chat push passes a nested bundle holding the
                        // contact id and name, together with GOTO_TALK_WINDOW.
                        if (itPush.hasExtra(Constants.PUSH_MESSAGE)) {
                            arg.putBoolean(InvocationHandlerStartMainFragment.GOTO_NOTIFICATIONS, true);
                            arg.putSerializable("pushData", itPush.getExtras().getSerializable(Constants.PUSH_MESSAGE));
                        } else if (itPush.hasExtra(TalkFragment.ARGS_CONTACT_TURID)) {

                            Bundle argsTmp = new Bundle();

                            argsTmp.putString(TalkFragment.ARGS_CONTACT_TURID, itPush.getExtras().getString(TalkFragment.ARGS_CONTACT_TURID));
                            argsTmp.putString(TalkFragment.ARGS_CONTACT_NAME, itPush.getExtras().getString(TalkFragment.ARGS_CONTACT_NAME));

                            arg.putBundle("pushData", argsTmp);
                            arg.putBoolean(InvocationHandlerStartMainFragment.GOTO_TALK_WINDOW, true);
                        }

                        mainFragment.setArguments(arg);
                        switchContent(mainFragment);
                    }
                }
            }
        }
    }

    /**
     * Puts the SlidingMenuFragment into the behind view and configures slidingMenu. This must run
     * before onMenuPressed or getMenu are used, because both read that field.
     */
    public void createSlidingMenuFragment() {
        slidingMenuFragment = new SlidingMenuFragment();
        setBehindContentView(R.layout.slidingmenu);
        getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenu_frame, slidingMenuFragment).commit();

        slidingMenu = getSlidingMenu();
        // TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width of content left visible while the menu is open comes from the
        // slidingmenu_behind_offset dimension.
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_behind_offset);

        // Shows the home/up button, which onOptionsItemSelected turns into a menu toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The menu key toggles the sliding menu and is consumed. Back from push details returns to
        // the push list, and back from task details returns to the news list, each found under its
        // lower-cased class name as the fragment tag. Other back presses and keys go to the
        // superclass.
        boolean bRes = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onMenuPressed();
            bRes = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkFragmentIsVisible(PushNewsDetailsFragment.class)) {

                // findFragmentByTag returns null when no fragment was added under this tag.
                SherlockFragment tmp = (SherlockFragment) getSupportFragmentManager().findFragmentByTag(PushMessagesListFragment.class.getName().toLowerCase());
                replaceContent(tmp);
                return true;

            } else if (checkFragmentIsVisible(TaskDetailsFragment.class)) {

                SherlockFragment tmp = (SherlockFragment) getSupportFragmentManager().findFragmentByTag(NetturNewsListFragment.class.getName().toLowerCase());
                replaceContent(tmp);
                return true;
            } else {
                bRes = super.onKeyDown(keyCode, event);
            }

        } else {
            bRes = super.onKeyDown(keyCode, event);
        }
        return bRes;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the action bar's home button; it opens or closes the sliding menu,
        // like the menu key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onMenuPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void onMenuPressed() {
        slidingMenu.toggle();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public SlidingMenu getMenu() {
        return slidingMenu;
    }

    /**
     * Default content: the news list, built with the arguments getLastSavedCategoryBundle returns
     * for 0.
     */
    @Override
    public SherlockFragment getMainFragment() {
        NetturNewsListFragment fragment = new NetturNewsListFragment();
        fragment.setArguments(Utilities.getLastSavedCategoryBundle(0));

        return fragment;
    }

    /**
     * Clears the stored user when there is one. If the login screen is already showing, only the
     * sliding menu is closed. Otherwise the whole back stack is popped at once, so Back cannot
     * return to earlier screens, and a new LoginFragment replaces the content.
     */
    @Override
    public void onLogOut() {
        if (UserManager.getInstance().getCurrentUser() != null) {
            UserManager.getInstance().unsetCurrentUser();
        }

        if (checkFragmentIsVisible(LoginFragment.class)) {
            getMenu().showContent();
        } else {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceContent(new LoginFragment());
        }

    }

    /**
     * Uses the same navigation as onLogOut but leaves the stored user untouched.
     */
    @Override
    public void onLogIn() {
        if (checkFragmentIsVisible(LoginFragment.class)) {
            getMenu().showContent();
        } else {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceContent(new LoginFragment());
        }
    }

    /**
     * Stores the bundle a fragment hands over, replacing any earlier one.
     */
    @Override
    public void set(Bundle bundle) {
        mParams = bundle;
    }

    @Override
    public Bundle get() {
        return mParams;
    }

    @Override
    protected void onPause() {
        // onPause and onDestroy both clear the application's flag that this activity is in front,
        // and onResume sets it again.
        super.onPause();
        ((NetturNewsApp) getApplicationContext()).setIsMainActivityShow(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((NetturNewsApp) getApplicationContext()).setIsMainActivityShow(false);
    }

    @Override
    protected void onResume() {
        // Exceptions thrown while resuming, including from super.onResume, are logged and
        // swallowed; if super.onResume throws, the flag is not set to true.
        try {
            super.onResume();
            ((NetturNewsApp) getApplicationContext()).setIsMainActivityShow(true);
        } catch (Exception e) {
            LogsHelper.logException(e);
        }
    }
}
