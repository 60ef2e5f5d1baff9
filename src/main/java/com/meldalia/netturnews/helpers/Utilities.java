/*
 * Static helpers used across the app. They save and read the last chosen category in the default
 * shared preferences and wrap it in a Bundle argument. They also map category ids to localized
 * menu labels, replace one fixed incoming message with a localized string, convert between dp and
 * pixels, and format a sender label. Saving and reading the category both use the PREF_CATEGORY
 * key.
 */
package com.meldalia.netturnews.helpers;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;

import java.util.NoSuchElementException;

public class Utilities {
    public final static String PREF_CATEGORY = "prefCategory";
    /**
     * Category ids in this order. CATEGORY_SEARCH has a name in getNameFromCategory but is not listed
     * here.
     */
    public static int[] categoryIds = new int[]{Constants.CATEGORY_GIVE_JOBS, Constants.CATEGORY_ACCOMMODATIONS, Constants.CATEGORY_BUS,
            Constants.CATEGORY_FAVORITE, Constants.CATEGORY_COOPERATE, Constants.CATEGORY_TRAININGS};
    /**
     * Compared with the trimmed incoming message; only an exact match is replaced.
     */
    private static final String UNKNOWN_TRANS_MESSAGE = "<b>[BOLD_LbPhoneContactOnly]   \r\n[BOLD_LbUserNotUsingTRANS] </b>";

    public static int getLastSavedCategory() {
        // PREF_DEFAULT_CATEGORY is returned when nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext()).getInt(PREF_CATEGORY, Constants.PREF_DEFAULT_CATEGORY);
    }

    /**
     * A positive forceCategory wins. Zero or a negative value falls back to the saved preference,
     * so 0 means "use the last saved category".
     */
    public static Bundle getLastSavedCategoryBundle(int forceCategory) {
        int cat;
        if (forceCategory > 0) {
            cat = forceCategory;
        } else {
            cat = getLastSavedCategory();
        }
        Bundle arg = new Bundle();
        arg.putInt(Constants.CATEGORY_ARG, cat);
        return arg;
    }

    public static int setLastSelectedCategory(int category) {
        Log.w("setLastSelectedCategory", Integer.toString(category));
        // commit() writes synchronously before the method returns the same id unchanged.
        PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext()).edit().putInt(PREF_CATEGORY, category).commit();
        return category;
    }

    /**
     * Any id not handled below throws NoSuchElementException. CATEGORY_SEARCH is handled here even
     * though categoryIds leaves it out.
     */
    public static String getNameFromCategory(Context context, int categoryId) {
        String name;
        switch (categoryId) {
            case Constants.CATEGORY_FAVORITE:
                name = context.getResources().getString(R.string.menu_favorite);
                break;
            case Constants.CATEGORY_ACCOMMODATIONS:
                name = context.getResources().getString(R.string.menu_accommodations);
                break;
            case Constants.CATEGORY_BUS:
                name = context.getResources().getString(R.string.menu_bus);
                break;
            case Constants.CATEGORY_GIVE_JOBS:
                name = context.getResources().getString(R.string.menu_give_jobs);
                break;
            case Constants.CATEGORY_COOPERATE:
                name = context.getResources().getString(R.string.menu_cooperate);
                break;
            case Constants.CATEGORY_SEARCH:
                name = context.getResources().getString(R.string.menu_search);
                break;
            case Constants.CATEGORY_TRAININGS:
                name = context.getResources().getString(R.string.menu_trainings);
                break;
            default:
                throw new NoSuchElementException("Nie zidentyfikowany tytul kategorii");
        }
        return name;
    }

    /**
     * Null or empty input is returned as is. Otherwise the untrimmed original is returned unless
     * its trimmed form equals UNKNOWN_TRANS_MESSAGE.
     */
    public static String unknownTransMessagesTranslation(Context context, String message) {
        String result = message;
        if (result != null && result.length() > 0) {
            String trimmed = result.trim();
            if (UNKNOWN_TRANS_MESSAGE.contentEquals(trimmed)) {
                result = context.getResources().getString(R.string.unknown_trans_message_replacement);
            }
        }
        return result;
    }

    /**
     * Conversion from dp to pixels
     *
     * @param pDP
     * @return pixel
     */
    public static int convertDpToPixel(Context context, float pDP) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the baseline where 1dp equals 1px. At 320 dpi, 10dp gives 20px. The int cast
        // truncates, so 1.5dp at 240 dpi gives 2.25 and then 2.
        return (int) (pDP * (metrics.densityDpi / 160f));
    }

    /**
     * Conversion from pixels to dp
     *
     * @param pPixel
     * @return dp
     */
    public static float convertPixelsToDp(Context context, int pPixel) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Inverse of convertDpToPixel without rounding: 30px at 480 dpi gives 10.0dp.
        return pPixel / (metrics.densityDpi / 160f);
    }

    /**
     * ("A", "B") gives "A\r\n(B)". ("A", "") gives "A". An empty name returns company as is, which
     * may be null.
     */
    public static String getSenderNameWithCompany(String name, String company) {
        //nazwa prywatna + odzielenie nazwy firmy w następnej linii i w nawiasach
        return !TextUtils.isEmpty(name) ? name + (TextUtils.isEmpty(company) ? "" : "\r\n(" + company + ")") : company;
    }
}
