/*
 * Launches the app without logging in and checks the first screen: the news list under the
 * favorites title, the action bar's logo and add-message button, and a closed sliding menu.
 * Opening the menu must show it, keep its bottom section hidden and list the logged-out entries,
 * ending with login and exit.
 */
package com.meldalia.netturnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends Driver {

    @Test
    public void startsOnTheNewsListWithTheActionBarAndTheLoggedOutMenu() {
        launch();

        assertTrue(shows(NetturNewsListFragment.class));
        assertEquals(string(R.string.menu_favorite), title());
        assertTrue(isVisible(R.id.actionbar_logo));
        assertTrue(isVisible(R.id.actionbar_add_message_btn));
        assertFalse(activity.getMenu().isMenuShowing());

        activity.onMenuPressed();
        assertTrue(activity.getMenu().isMenuShowing());
        assertFalse(isVisible(R.id.slidingmenu_bottom_linear_view));
        // The rows are compared in order, so this checks the menu's ordering as well as which
        // entries it has.
        assertEquals(Arrays.asList(string(R.string.menu_contacts_list), string(R.string.menu_last_conversations),
                string(R.string.menu_give_jobs), string(R.string.menu_accommodations), string(R.string.menu_bus),
                string(R.string.menu_favorite), string(R.string.menu_cooperate), string(R.string.menu_search),
                string(R.string.menu_trainings), string(R.string.menu_about), string(R.string.menu_contact),
                string(R.string.menu_login), string(R.string.menu_exit)), menuEntries());
    }
}
