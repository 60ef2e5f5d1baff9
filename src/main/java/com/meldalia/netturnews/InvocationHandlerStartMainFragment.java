/*
 * Builds the app's first main fragment each time a proxy backed by this handler is invoked,
 * ignoring the proxy, the method and the call arguments. For a logged-in user the
 * AfterOpenGoToEnum target picks login, the notification list, a notification detail, talk or, by
 * default, the news list. A guest always gets the news list for a randomly chosen category. The
 * extra object given to the constructor supplies the target's payload, and the static
 * goToSugestionPlaceholder builds a login-suggestion fragment with a header text.
 */
package com.meldalia.netturnews;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.login.AfterOpenGoToEnum;
import com.meldalia.netturnews.login.LoginFragment;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Klasa odpowiedzialna za decydowanie, jaki główny fragment aplikacji
 * otworzyć.
 */
public class InvocationHandlerStartMainFragment implements InvocationHandler {

    public static final String GOTO_NOTIFICATIONS = "goToNotifications";
    public static final String GOTO_PUSH_DETAIL = "goToNotificationDetail";
    public static final String GOTO_TALK_WINDOW = "goToTalkWindow";

    Activity mActivity;

    private final AfterOpenGoToEnum mWhereToGo;
    /**
     * Payload for the chosen target: it must be Serializable for NOTIFICATION_DETAIL and a Bundle
     * for TALK, or the casts in invoke throw ClassCastException; other targets ignore it.
     */
    private final Object mArgs;

    public InvocationHandlerStartMainFragment(Activity activity, AfterOpenGoToEnum whereToGo, Object args) {
        this.mActivity = activity;
        this.mWhereToGo = whereToGo;
        this.mArgs = args;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        SherlockFragment mainFragment;

        if (UserManager.getInstance().isUserLogged()) {

            LogsHelper.d(Constants.FLOW_PUSHES, "0 InvocationHandler: " + mWhereToGo);
            switch (mWhereToGo) {
            // LOGIN reopens the login screen prefilled with the current user's id and stored
            // password, with crypted set to true.
            case LOGIN:
                mainFragment = new LoginFragment();
                Bundle arg = new Bundle();
                arg.putString("transId", UserManager.getInstance().getCurrentUser().getTurId());
                arg.putString("password", UserManager.getInstance().getCurrentUser().getPassword());
                arg.putBoolean("crypted", true);
                mainFragment.setArguments(arg);
                break;
            case NOTIFICATION_LIST:
                mainFragment = new PushMessagesListFragment();
                break;
            case NOTIFICATION_DETAIL:
                mainFragment = new PushNewsDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.PUSH_MESSAGE, (Serializable) mArgs);
                bundle.putBoolean(Constants.PUSH_ARGS_PUSH_ALLOW_REMOVE, true);
                mainFragment.setArguments(bundle);
                break;
            case TALK:
                mainFragment = new TalkFragment();
                mainFragment.setArguments((Bundle) mArgs);
                break;
            default:
                // Any other target opens the news list with the bundle that
                // getLastSavedCategoryBundle builds from 0.
                mainFragment = new NetturNewsListFragment();
                mainFragment.setArguments(Utilities.getLastSavedCategoryBundle(0));
                break;
            }
        } else { // niezalogowany
            // Seeding from the current time gives a fresh pick per call; nextInt over the array
            // length yields an index from 0 to length - 1, so any listed category can be chosen.
            Random rnd = new Random(System.currentTimeMillis());
            int randomCategory = Utilities.categoryIds[rnd.nextInt(Utilities.categoryIds.length)];
            mainFragment = new NetturNewsListFragment();
            mainFragment.setArguments(Utilities.getLastSavedCategoryBundle(randomCategory));
        }

        return mainFragment;
    }

    /**
     * Creates a LoginSuggestionFragment whose arguments carry the given string resource id as its
     * header text.
     */
    public static TransFragment goToSugestionPlaceholder(int headerTextResId) {

        TransFragment placeholder = new LoginSuggestionFragment();
        Bundle args = new Bundle();
        args.putInt(LoginSuggestionFragment.ARGS_HEADER_TEXT_RED_ID, headerTextResId);
        placeholder.setArguments(args);

        return placeholder;
    }
}
