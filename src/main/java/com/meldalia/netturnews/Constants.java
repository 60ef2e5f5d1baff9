/*
 * Holds shared compile-time values: the API base address, preference keys, feature switches,
 * push-message keys, category ids and Analytics screen names, plus small listener interfaces.
 * Category ids are used as case labels in AddNewMessageFragment's switch, so they must stay
 * constant expressions with distinct values.
 */
package com.meldalia.netturnews;

import com.meldalia.netturnews.db.model.User;

public class Constants {

    public static final String DEBUG_TAG = "NN DBG";
    public static final String FLOW_PUSHES = "FLOW_PUSH";
    /**
     * AddNewMessageFragment appends an endpoint path straight to this value, so it must end with a
     * slash.
     */
    public static final String API_SERVER = "https://api.example/";


    public static final String PREF_LAUNCH_FREQ = "launchFrequency";
    /**
     * Has the same value as CATEGORY_FAVORITE.
     */
    public static final int PREF_DEFAULT_CATEGORY = 22;


    /**
     * Negative, so adding it to a date moves the date 14 days back.
     */
    public static final int TALK_ARCHIVE_ITEMS_LOAD_DAYS = -14;

    public static final boolean TURN_ON_LOGCAT = false;
    public static final boolean TURN_ON_CRASHLYTICS = true;
    public static final boolean TURN_ON_GOOGLE_ANALYTICS = true;

    public static final int PUSH_NOTIFICATIONS_ID = 39952;
    public static final String TALK_NOTIFICATION_MARKER_START = "";
    public static final String TALK_NOTIFICATION_MARKER_END = "00";
    public static final String PUSH_MESSAGE_LIST = "pushList";
    public static final String PUSH_MESSAGE = "msg";

    public static final String PUSH_ARGS_PUSH_COUNT = "userPushCount";
    public static final String PUSH_ARGS_USER_TUR_ID = "userTurId";
    public static final String PUSH_ARGS_PUSH_ALLOW_REMOVE = "allowRemove";

    /**
     * Two day counts, 7 and 3, with the first larger than the second.
     */
    public static final int POPUP_SUBSCRIPTION_ENDS_1_DAYS = 7;
    public static final int POPUP_SUBSCRIPTION_ENDS_2_DAYS = 3;


    /**
     * These seven ids are case labels in one switch, so two equal values would not compile.
     */
    public static final int CATEGORY_FAVORITE = 22;
    public static final int CATEGORY_ACCOMMODATIONS = 23;
    public static final int CATEGORY_BUS = 24;
    public static final int CATEGORY_GIVE_JOBS = 25;
    public static final int CATEGORY_COOPERATE = 26;
    public static final int CATEGORY_SEARCH = 27;
    public static final int CATEGORY_TRAININGS = 28;


    /**
     * The bundle key under which AddNewMessageFragment reads its category id.
     */
    public static final String CATEGORY_ARG = "CategoryId";
    public static final int ANDROID_DATE_MULTIPLIER = 1000;
    //===== Google Analytics Event tracker =======================================================

    public static class GoogleTrackers {
        public static final String TIMES_CATEGORY = "Czasy";
        public static final String TIMES_LAUNCH_FREQUENCY = "Częstotliwość uruchomienia aplikacji";

        //activities
        public static final String ACTIVITY_REGISTRATION = "Rejestracja";
        public static final String ACTIVITY_PASSWORD_RECOVERY = "Przypomnienie hasła";
        public static final String ACTIVITY_SUBSCRIPTION_END = "Koniec ważności abonamentu";
        public static final String ACTIVITY_LOGIN = "Logowanie";
        /**
         * Screen name sent by AboutApplicationFragment.
         */
        public static final String ACTIVITY_ABOUT = "O aplikacji";
        /**
         * Screen name sent by ContactFragment.
         */
        public static final String ACTIVITY_CONTACT = "Kontakt";
        /**
         * Used by AddNewMessageFragment as its screen name and as the category of its button
         * event.
         */
        public static final String ACTIVITY_ADD_BUSINESS_MESSAGE = "Nowe ogłoszenie";
        public static final String ACTIVITY_TALK = "Okno rozmowy";

        public static final String CONTACTS_LIST = "Lista kontaktów";
    }




    //===== Application Interfaces ================================================================

    public interface AddContactListener {
        public void onAddContact(String turID);
    }

    public interface ISetUnsetCurrentUser {
        public void onSetUnsetCurrentUser(boolean set, User user);
    }

    public interface ICategoryFragment {
        public int getCategory();
        public void setCategory(Integer categoryId);
    }
}
