/*
 * Keeps the logged-in user in default shared preferences and tells registered listeners when a
 * user is stored or removed. getCurrentUser rebuilds a User from the id, name and password keys on
 * every call and returns null when the id or password is empty; isUserLogged tests exactly that.
 * The notification choice is kept under a key suffixed with the user id and is not removed on
 * logout, so it is found again when the same id logs back in.
 */
package com.meldalia.netturnews;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meldalia.netturnews.db.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

	private static final String PREF_USER_TURID = "prefUserTurId";
	private static final String PREF_USER_NAME = "prefUserName";
	/**
	 * Prefix only; the user's id is appended to form the key.
	 */
	private static final String PREF_USER_USE_NOTIFICATION = "prefUserUseNotification_";
	private static final String PREF_USER_PASSWORD = "prefUserPassword";

	private List<Constants.ISetUnsetCurrentUser> setUnsetUserEvents = new ArrayList<Constants.ISetUnsetCurrentUser>();

	private volatile static UserManager singletonInstance;
	
	/**
	 * Double-checked locking; the volatile field makes the published instance visible to other
	 * threads.
	 */
	public static final UserManager getInstance() {
		if (singletonInstance == null) {
			synchronized (UserManager.class) {
				if (singletonInstance == null) {
					singletonInstance = new UserManager();
				}
			}
		}
		return singletonInstance;
	}
	
	protected UserManager() {
	}
	
	public User getCurrentUser() {
		User user = new User();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext());
		
		user.setTurId(pref.getString(PREF_USER_TURID, null));
		user.setName(pref.getString(PREF_USER_NAME, null));
		user.setMD5Password(pref.getString(PREF_USER_PASSWORD, null));
		
		// The name may be empty; only the id and password decide whether a user is logged in.
		if ( (TextUtils.isEmpty(user.getTurId())) || (TextUtils.isEmpty(user.getPassword())) ) {
			user = null;
		} else {
			user.setUseNotifications(pref.getBoolean(PREF_USER_USE_NOTIFICATION + user.getTurId(), false));
		}
		
		return user;
	}
	
	public boolean isUserLogged() {
		
		return (getCurrentUser() != null);
	}
	
	public boolean setCurrentUser(User user) {
		boolean result = true;
		
		// commit writes synchronously and returns false on failure, in which case no listener is
		// notified.
		if (PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext())
				.edit()
				.putString(PREF_USER_TURID, user.getTurId())
				.putString(PREF_USER_PASSWORD, user.getPassword())
				.putString(PREF_USER_NAME, user.getName())
				.putBoolean(PREF_USER_USE_NOTIFICATION + user.getTurId(), user.getUseNotifications())
				.commit()) {

			for (Constants.ISetUnsetCurrentUser itm : setUnsetUserEvents) {
				if (itm != null) {
					itm.onSetUnsetCurrentUser(true, user);
				}
			}
			
		} else {
			result = false;
		}
		
		return result;
	}
	
	public boolean unsetCurrentUser() {
		boolean result = false;
		
		// Read before removal, so listeners receive the user that was logged out, or null if there
		// was none.
		User currentUser = getCurrentUser();
		if (PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext())
				.edit()
				.remove(PREF_USER_TURID)
				.remove(PREF_USER_PASSWORD)
				.remove(PREF_USER_NAME)
				.commit()) {
			for (Constants.ISetUnsetCurrentUser itm : setUnsetUserEvents) {
				if (itm != null) {
					itm.onSetUnsetCurrentUser(false, currentUser);
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	public static boolean isUserUseNotifications(String turId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext());
							
		return pref.getBoolean(PREF_USER_USE_NOTIFICATION + turId, false);
	}
	
	public void updateUseNotifications(boolean value) {
		User user = getCurrentUser();
		if (user != null) {
			PreferenceManager.getDefaultSharedPreferences(NetturNewsApp.getAppContext())
				.edit()
				.putBoolean(PREF_USER_USE_NOTIFICATION + user.getTurId(), value)
				.commit();
		}
	}
	
	public void addSetUnsetCurrentUserEvent(Constants.ISetUnsetCurrentUser event) {
		// Duplicates are ignored, and null entries are skipped when listeners are notified.
		if (!setUnsetUserEvents.contains(event)) {
			setUnsetUserEvents.add(event);
		}
	}

	public void removeSetUnsetCurrentUserEvent(Constants.ISetUnsetCurrentUser event) {
		if (setUnsetUserEvents.contains(event)) {
			setUnsetUserEvents.remove(event);
		}
	}
}
