/*
 * Covers signing in and out through the login form. It checks the stored user, the menu and header
 * after login, validation and server errors, the trial and subscription popups, automatic login of
 * a stored user at start, password recovery, registration and the screens that suggest logging in.
 * Tests use the inherited launch, logIn and menu helpers and wait wherever a step needs a server
 * round trip.
 */
package com.meldalia.netturnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransCheckBox;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.CryptHelper;
import com.meldalia.netturnews.login.LoginFragment;
import com.meldalia.netturnews.login.PasswordRecoveryFragment;
import com.meldalia.netturnews.login.RegistrationPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Driver {

    @Test
    public void logInStoresTheUserOpensTheNewsAndSwitchesTheMenu() {
        launch();
        logIn("100-1", "haslo1");
        waitUntil(() -> shows(NetturNewsListFragment.class));

        User user = UserManager.getInstance().getCurrentUser();
        assertEquals("100-1", user.getTurId());
        // The password is stored as its MD5 string, not as the typed text.
        assertEquals(CryptHelper.getMD5EncryptedString("haslo1"), user.getPassword());
        assertEquals("Jan Kowalski", DatabaseManager.getInstance().getUserDao().getUser("100-1").getName());
        assertEquals(string(R.string.menu_favorite), title());
        assertEquals("Jan Kowalski", text(R.id.slidingmenu_header_user_name));
        assertEquals("100-1", text(R.id.slidingmenu_header_user_turid));
        // Once logged in, the menu gains the logout and notifications entries.
        assertTrue(menuEntries().contains(string(R.string.menu_logout)));
        assertTrue(menuEntries().contains(string(R.string.menu_notifications)));
    }

    @Test
    public void logInFormReportsBadInputWrongPasswordAndNoNetwork() {
        launch();
        // A TurId without the dash fails format validation before any request, so it is asserted
        // with no wait.
        logIn("1001", "haslo1");
        assertEquals("Niepoprawny format TurId", text(R.id.tvSummaryValidation));

        type(R.id.tedLogin, "100-1");
        type(R.id.tedPassword, "");
        click(R.id.tbLogin);
        assertEquals(string(R.string.validator_field_required), text(R.id.tvSummaryValidation));

        type(R.id.tedPassword, "zle-haslo");
        click(R.id.tbLogin);
        // A wrong password is refused by the server after a round trip, and no user is stored.
        waitUntil(() -> string(R.string.error_2).equals(text(R.id.tvSummaryValidation)));
        assertNull(UserManager.getInstance().getCurrentUser());

        // the server cannot be reached: the form says so and can be sent again
        networkDown = true;
        type(R.id.tedPassword, "haslo1");
        click(R.id.tbLogin);
        waitUntil(() -> string(R.string.error_999).equals(text(R.id.tvSummaryValidation)));
        // After the failure the button has left its loading state.
        assertFalse(((TransAcceptButton) activity.findViewById(R.id.tbLogin)).isLoading());
        // Reset at once so the requests that follow in this test reach the server again.
        networkDown = false;

        // With no active network the form refuses before sending, so the message is checked
        // without waiting.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(R.id.tedPassword, "haslo1");
        click(R.id.tbLogin);
        assertEquals(string(R.string.error_no_internet_connection), text(R.id.tvSummaryValidation));
    }

    @Test
    public void endingSubscriptionsShowTheirDaysLeft() {
        launch();
        logIn("100-2", "haslo2");
        // 100-2 is in a trial with 7 days left and 100-3 in a subscription with 3, each shown
        // through its own header string.
        waitUntil(() -> shows(SubscriptionEndingFragment.class));
        assertEquals(string(R.string.test_time_popup_header_time_left_test, 7), text(R.id.test_time_popup_status_header));

        clickMenu(R.string.menu_logout);
        logIn("100-3", "haslo3");
        waitUntil(() -> shows(SubscriptionEndingFragment.class));
        assertEquals(string(R.string.test_time_popup_header_time_left_subs, 3), text(R.id.test_time_popup_status_header));

        // Back from the popup goes on to the news list, so the user stays logged in.
        activity.onBackPressed();
        idle();
        assertTrue(shows(NetturNewsListFragment.class));
    }

    @Test
    public void endedAccountsAreRefusedWithTheirPopup() {
        launch();
        logIn("100-4", "haslo4");
        waitUntil(() -> shows(SubscriptionEndingFragment.class));
        // An ended account gets its popup, but no current user is stored.
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals(string(R.string.subscription_end_header), text(R.id.test_time_popup_status_header));

        // The popup button opens the pricing address in a browser through ACTION_VIEW.
        click(R.id.test_time_popup_btn);
        Intent pricing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pricing.getAction());
        assertEquals(string(R.string.nettut_pricing), pricing.getDataString());

        activity.onBackPressed();
        idle();
        // 100-5 ends differently from 100-4, so its popup uses the expired header and the
        // expired-subscription status.
        logIn("100-5", "haslo5");
        waitUntil(() -> shows(SubscriptionEndingFragment.class));
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals(string(R.string.test_time_popup_header_expired), text(R.id.test_time_popup_header));
        assertEquals(string(R.string.test_time_popup_header_time_expired_subs), text(R.id.test_time_popup_status_header));
    }

    @Test
    public void aStoredUserIsLoggedInAgainAtStart() {
        // This user has only a TurId and a password. The name check proves that launch logged in
        // again and filled the rest from the server.
        User user = new User();
        user.setTurId("100-1");
        user.setPassword("haslo1");
        UserManager.getInstance().setCurrentUser(user);
        launch();

        waitUntil(() -> shows(NetturNewsListFragment.class));
        assertEquals("Jan Kowalski", UserManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void logOutClearsTheUserAndTheMenu() {
        launchLoggedIn("100-1", "haslo1");
        clickMenu(R.string.menu_logout);

        assertNull(UserManager.getInstance().getCurrentUser());
        assertTrue(shows(LoginFragment.class));
        assertTrue(menuEntries().contains(string(R.string.menu_login)));
        assertFalse(menuEntries().contains(string(R.string.menu_notifications)));
    }

    @Test
    public void passwordRecoveryShowsTheDecryptedMailOrTheBadUserText() {
        launch();
        clickMenu(R.string.menu_login);
        click(R.id.tbPasswordForget);
        assertTrue(shows(PasswordRecoveryFragment.class));

        // An unknown TurId keeps the form open with the bad-user text. A known one returns to
        // login with a toast carrying the mail address.
        type(R.id.recovery_password_tur_id, "999-9");
        click(R.id.recovery_password_send_btn);
        waitUntil(() -> isVisible(R.id.recovery_password_validation));
        assertEquals(string(R.string.error_password_recovery_bad_user), text(R.id.recovery_password_validation));

        type(R.id.recovery_password_tur_id, "100-2");
        click(R.id.recovery_password_send_btn);
        waitUntil(() -> shows(LoginFragment.class));
        assertEquals(string(R.string.password_recovery_statusOK_text, "anna.nowak@example.com"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationChecksTheFormRegistersAndTheNewAccountLogsIn() {
        launch();
        clickMenu(R.string.menu_login);
        click(R.id.tbRegister);
        // Sending the empty form shows the validation area at once.
        click(R.id.register_register_btn);
        assertTrue(isVisible(R.id.register_validation));

        type(R.id.register_company_name, "Biuro Testowe");
        type(R.id.register_user_name, "Jan");
        type(R.id.register_email, "nowy@example.com");
        type(R.id.register_password, "tajne123");
        type(R.id.register_password_confirmation, "tajne124");
        // This round fails on the user name, the differing password confirmation and the unchecked
        // regulations box, and each field is put into its error state.
        click(R.id.register_register_btn);
        assertTrue(((TransEditText) activity.findViewById(R.id.register_user_name)).isErrorState());
        assertTrue(((TransEditText) activity.findViewById(R.id.register_password_confirmation)).isErrorState());
        assertTrue(((TransCheckBox) activity.findViewById(R.id.register_regulations_accept)).isErrorState());
        assertNotNull(((TransCheckBox) activity.findViewById(R.id.register_regulations_accept)).getButtonDrawable());

        type(R.id.register_user_name, "Jan Nowy");
        type(R.id.register_password_confirmation, "tajne123");
        ((Spinner) activity.findViewById(R.id.register_company_category)).setSelection(2);
        ((TransCheckBox) activity.findViewById(R.id.register_regulations_accept)).setChecked(true);
        type(R.id.register_email, "jan.kowalski@example.com");
        click(R.id.register_register_btn);
        // An address that is already registered is refused by the server, so the test waits for
        // that message.
        waitUntil(() -> string(R.string.register_form_error_email_exist).equals(text(R.id.register_validation)));

        type(R.id.register_email, "nowy@example.com");
        click(R.id.register_register_btn);
        waitUntil(() -> shows(RegistrationPostFragment.class));
        // The TurId is assigned at registration, so it is read from the current user rather than
        // known in advance.
        String turId = UserManager.getInstance().getCurrentUser().getTurId();
        click(R.id.register_post_goto_messages_btn);
        assertTrue(shows(NetturNewsListFragment.class));

        // Logging out and back in with the new TurId and password shows the account was stored
        // with its name.
        clickMenu(R.string.menu_logout);
        logIn(turId, "tajne123");
        waitUntil(() -> shows(NetturNewsListFragment.class));
        assertEquals("Jan Nowy", UserManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void regulationsLinkOpensInTheBrowser() {
        launch();
        clickMenu(R.string.menu_login);
        click(R.id.tbRegister);
        click(R.id.register_regulations_link);
        Intent regulations = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, regulations.getAction());
        assertEquals(string(R.string.register_accept_regulations_link), regulations.getDataString());
    }

    @Test
    public void loggedOutScreensSuggestLoggingIn() {
        launch();
        ListView news = (ListView) activity.findViewById(R.id.task_list_vertical);
        waitUntil(() -> news.getAdapter().getCount() > 1);
        news.getAdapter().getView(0, null, news).performClick();
        idle();
        assertTrue(shows(LoginSuggestionFragment.class));
        assertEquals(string(R.string.subs_info_message_details), text(R.id.subs_top_header_text));
        click(R.id.sug_test_30days_btn);
        assertTrue(shows(RegisterUserFragment.class));

        clickMenu(R.string.menu_contacts_list);
        assertEquals(string(R.string.subs_info_contact_list), text(R.id.subs_top_header_text));
        clickMenu(R.string.menu_last_conversations);
        assertEquals(string(R.string.subs_info_last_conversation), text(R.id.subs_top_header_text));
        click(R.id.sug_test_login_btn);
        assertTrue(shows(LoginFragment.class));
        assertNotNull(activity.findViewById(R.id.tedLogin));
    }
}
