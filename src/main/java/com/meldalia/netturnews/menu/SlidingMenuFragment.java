/*
 * Builds and drives the app's sliding navigation menu: one expandable section of items whose
 * contents depend on whether a user is logged in, a header showing that user, and a switch for
 * push notifications. onCreateView inflates the list and calls setMenuLogout or setMenuLogin, and
 * both rebuild the items through createMenu, refresh the adapter and expand the groups. While the
 * fragment is started it listens to UserManager for login changes and rebuilds the menu the same
 * way. Child clicks are routed by item id to content fragments, category lists, the login and
 * logout callbacks or exit, and are then reported to the analytics tracker. The notifications
 * switch starts or stops the push service and flips itself back when the service reports failure.
 */
package com.meldalia.netturnews.menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.AboutApplicationFragment;
import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.ContactFragment;
import com.meldalia.netturnews.ContactsListFragment;
import com.meldalia.netturnews.InvocationHandlerStartMainFragment;
import com.meldalia.netturnews.LastConversationsListFragment;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.NetturNewsListFragment;
import com.meldalia.netturnews.PushMessagesListFragment;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TransFragment;
import com.meldalia.netturnews.TransMainActivity;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.push.GCMNotificationIntentService;
import com.meldalia.netturnews.push.PushConstans;
import com.meldalia.netturnews.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SlidingMenuFragment creates sliding menu
 * 
 */

public class SlidingMenuFragment extends TransFragment implements
		ExpandableListView.OnChildClickListener, Constants.ISetUnsetCurrentUser,
		CompoundButton.OnCheckedChangeListener {
	private DisplayMetrics screenMetrics;
	/**
	 * Backing list handed to the adapter; each rebuild clears and refills it in place rather than
	 * assigning a new list.
	 */
	private List<Section> sectionList;
	private SectionListAdapter sectionListAdapter;
	private ExpandableListView sectionListView;
	private Switch mNotificationsSwitch;
	private View mNotificationsSwitchLayout;
	private View rootView;
	private View mHeaderUserInfo;
	private TextView mHeaderUserInfoName;
	private TextView mHeaderUsrInfoTurId;
	/**
	 * Host activity cast in onAttach; it receives the logout and login clicks.
	 */
	private OnLogInOut mLogInOutCallback;
	/**
	 * Screen name sent to analytics after a child click; only the category cases assign it, so
	 * other clicks send the last assigned value, or null before any category click.
	 */
	private String screenName;
	
	/**
	 * Item ids matched in onChildClick after the click id is cast to byte; each must be distinct,
	 * and an id is not the index of its title in the resource arrays (ACCOMMODATIONS, id 3, takes
	 * title index 1).
	 */
	private static final byte SLIDINGMENU_GIVE_JOBS = 0;
	private static final byte SLIDINGMENU_BUS = 1;
	private static final byte SLIDINGMENU_FIND = 2;
	private static final byte SLIDINGMENU_ACCOMMODATIONS = 3;
	private static final byte SLIDINGMENU_COOPERATE = 4;
	private static final byte SLIDINGMENU_TRAININGS = 5;
	private static final byte SLIDINGMENU_FAVORITE = 6;
	private static final byte SLIDINGMENU_ABOUT = 8;
	private static final byte SLIDINGMENU_CONTACT = 9;
	private static final byte SLIDINGMENU_LOGIN_LOGOUT = 11;
	private static final byte SLIDINGMENU_LOGIN_NOTIFICATIONS = 12;
	private static final byte SLIDINGMENU_LOGIN_CONTACT_LIST = 13;
	private static final byte SLIDINGMENU_LOGIN_LAST_CONVERSATIONS_LIST= 14;
	private static final byte SLIDINGMENU_EXIT = 10;
	private static final byte SLIDINGMENU_LOGOUT_LOGIN= 27;
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so login changes rebuild the menu only while the
		// fragment is started.
		UserManager.getInstance().addSetUnsetCurrentUserEvent(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		UserManager.getInstance().removeSetUnsetCurrentUserEvent(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Created before the adapter that receives it below; setMenuLogin and setMenuLogout refill
		// this same list.
		sectionList = new ArrayList<Section>();

		// Inflating fragment_slidingmenu.xml
		rootView = inflater.inflate(R.layout.fragment_slidingmenu, container,
				false);

		sectionListView = (ExpandableListView) rootView
				.findViewById(R.id.slidingmenu_expandable_list);

		// Null indicators hide the expand and collapse arrows, since the groups are expanded in
		// code after each rebuild.
		sectionListView.setGroupIndicator(null);
		sectionListView.setChildIndicator(null);

		mNotificationsSwitch = (Switch) rootView.findViewById(R.id.slidingmenu_notifications_switch);
		mNotificationsSwitchLayout = rootView.findViewById(R.id.slidingmenu_bottom_linear_view);
		
		View header = inflater.inflate(R.layout.slidingmenu_header, null); 
		
		// The header is added before setAdapter, because older Android versions throw if a header
		// is added after the adapter is set.
		sectionListView.addHeaderView(header);
		
		mHeaderUserInfo = header.findViewById(R.id.slidingmenu_header_user_info_ly);
		mHeaderUsrInfoTurId = (TextView)header.findViewById(R.id.slidingmenu_header_user_turid);
		mHeaderUserInfoName = (TextView)header.findViewById(R.id.slidingmenu_header_user_name);
		
		sectionListAdapter = new SectionListAdapter(getActivity(), sectionList);
		
		sectionListView.setAdapter(sectionListAdapter);

		screenMetrics = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(screenMetrics);
		
		// The initial menu follows the stored login state; setMenuLogout gets null here, so it
		// makes no attempt to stop the push service.
		if(!UserManager.getInstance().isUserLogged()) {
			setMenuLogout(null);
		} else {
			setMenuLogin(UserManager.getInstance().getCurrentUser());
		}

		return rootView;
	}
	
	@Override
	public void onSetUnsetCurrentUser(boolean set, User currentUser) {
		if(set) {			
			setMenuLogin(currentUser);
		} else {
			// On logout the notification with the fixed PUSH_NOTIFICATIONS_ID is cleared, then
			// each id the app collected, and the collected list is emptied.
			GCMNotificationIntentService.clearNotificationIcon(getActivity(), Constants.PUSH_NOTIFICATIONS_ID);
			// Any exception while clearing is swallowed, so the menu still switches to the
			// logged-out state below.
			try {
				for(Integer push : ((NetturNewsApp) NetturNewsApp.getAppContext()).getNotificationLstToClear()) {
					GCMNotificationIntentService.clearNotificationIcon(getActivity(), push);
				}
				((NetturNewsApp) NetturNewsApp.getAppContext()).getNotificationLstToClear().clear();
			} catch(Exception exc) {}
			// Passing the departing user lets setMenuLogout stop the push service if that user had
			// notifications enabled.
			setMenuLogout(currentUser);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement OnLogInOut.
		mLogInOutCallback = (OnLogInOut)activity;
	}
	
	/**
	 * Implemented by the host activity; onChildClick calls it for the logout and login items.
	 */
	public interface OnLogInOut 
	{
		void onLogIn();
		void onLogOut();
	}

	/**
	 * Builds a single Section whose item order is the display order, reading titles and icons by
	 * index from parallel resource arrays, so slidingmenu_login_items and its icon array need at
	 * least 14 entries. Logged in, the section has 14 items: nine content items, notifications,
	 * about, contact, logout and exit. Logged out it has 13, with no notifications item and a
	 * login item in place of logout.
	 */
	private List<Section> createMenu() {

		List<Section> sectionList = new ArrayList<Section>();

		String[] slidingMenuTitles = getResources().getStringArray(R.array.slidingmenu_login_items);

		// getResourceId returns -1 when an index holds no resource; this TypedArray is recycled
		// only after its last lookup further down.
		TypedArray slidingMenuIcons = getResources().obtainTypedArray(
				R.array.slidingmenu_login_icons);

		Section menuSection = new Section();

		// The contact list and conversation items come first although their titles sit at indices
		// 12 and 13; they use the functional divider color but are flagged SETTINGS_ITEM.
		menuSection.addSectionItem(SLIDINGMENU_LOGIN_CONTACT_LIST, slidingMenuTitles[12],
				slidingMenuIcons.getResourceId(12, -1), SectionItem.SETTINGS_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_LOGIN_LAST_CONVERSATIONS_LIST, slidingMenuTitles[13],
				slidingMenuIcons.getResourceId(13, -1), SectionItem.SETTINGS_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_GIVE_JOBS, slidingMenuTitles[0],
				slidingMenuIcons.getResourceId(0, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_ACCOMMODATIONS, slidingMenuTitles[1],
				slidingMenuIcons.getResourceId(1, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_BUS, slidingMenuTitles[2],
				slidingMenuIcons.getResourceId(2, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_FAVORITE, slidingMenuTitles[3],
				slidingMenuIcons.getResourceId(3, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_COOPERATE, slidingMenuTitles[4],
				slidingMenuIcons.getResourceId(4, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_FIND, slidingMenuTitles[5],
				slidingMenuIcons.getResourceId(5, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_TRAININGS, slidingMenuTitles[6],
				slidingMenuIcons.getResourceId(6, -1), SectionItem.FUNCTIONAL_ITEM,
				this.getResources().getColor(R.color.SlidingMenuFunctionalItemDividerColor), true, false);

		// The notifications item is offered only to a logged-in user, and from here on the items
		// use the settings divider color.
		if (UserManager.getInstance().isUserLogged()) {
			menuSection.addSectionItem(SLIDINGMENU_LOGIN_NOTIFICATIONS,
					slidingMenuTitles[11], slidingMenuIcons.getResourceId(11, -1),
					SectionItem.SETTINGS_ITEM,
					this.getResources().getColor(R.color.SlidingMenuSettingsItemDividerColor), true, false);
		}

		menuSection.addSectionItem(SLIDINGMENU_ABOUT, slidingMenuTitles[7],
				slidingMenuIcons.getResourceId(7, -1), SectionItem.SETTINGS_ITEM,
				this.getResources().getColor(R.color.SlidingMenuSettingsItemDividerColor), true, false);
		
		menuSection.addSectionItem(SLIDINGMENU_CONTACT, slidingMenuTitles[8],
				slidingMenuIcons.getResourceId(8, -1), SectionItem.SETTINGS_ITEM,
				this.getResources().getColor(R.color.SlidingMenuSettingsItemDividerColor), true, false);

		// Logged out, the login item takes its title and icon from index 9 of the separate logout
		// arrays, which therefore need at least 10 entries; that TypedArray is recycled right
		// after use.
		if (!UserManager.getInstance().isUserLogged()) {
			
			String[] logout_items = getResources().getStringArray(R.array.slidingmenu_logout_items);
			
			TypedArray logout_icons = getResources().obtainTypedArray(
					R.array.slidingmenu_logout_icons);
					
			menuSection.addSectionItem(SLIDINGMENU_LOGOUT_LOGIN, logout_items[9],
					logout_icons.getResourceId(9, -1), SectionItem.SETTINGS_ITEM, 
					this.getResources().getColor(R.color.SlidingMenuSettingsItemDividerColor), true, false);
			logout_icons.recycle();
		
		} else {
			menuSection.addSectionItem(SLIDINGMENU_LOGIN_LOGOUT, slidingMenuTitles[9],
					slidingMenuIcons.getResourceId(9, -1), SectionItem.SETTINGS_ITEM,
					this.getResources().getColor(R.color.SlidingMenuSettingsItemDividerColor), true, false);
		}
		
		menuSection.addSectionItem(SLIDINGMENU_EXIT, slidingMenuTitles[10],
				slidingMenuIcons.getResourceId(10, -1), SectionItem.SETTINGS_ITEM,
				this.getResources().getColor(R.color.SlidingMenuSettingsItemDividerColor), true, false);
		// Recycled after the exit item, which is the last lookup in the icon array.
		slidingMenuIcons.recycle();
		
		sectionList.add(menuSection);

		return sectionList;
	}

	/**
	 * Appends the fixed suffix to the resource text; a resource reading Bus gives "Bus - lista".
	 */
	private void setScreenName(int resourceId) {
		screenName = getResources().getString(resourceId) + " - lista";
	}
	/*
	 * id is byte always hence cast int to byte id passed is long hence long to
	 * byte conversion
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			final int groupPosition, final int childPosition, long id) {
		
		// The cast requires the host to be a TransMainActivity, whose getMenu and
		// checkFragmentIsVisible drive the shortcut for screens that are already visible.
		TransMainActivity activity = (TransMainActivity)getActivity();

		// Ids that match no case go straight to the tracking step without any navigation.
		switch ((byte)id) {
		// Logged-in users get the contact list; others get the placeholder fragment that
		// goToSugestionPlaceholder builds for the contact-list message.
		case SLIDINGMENU_LOGIN_CONTACT_LIST: {
			if (UserManager.getInstance().isUserLogged()) {
				// If the target is already showing, only the menu is closed and the method returns
				// early, so no analytics hit is sent.
				if (activity.checkFragmentIsVisible(ContactsListFragment.class)) {
					activity.getMenu().showContent();
					return false;
				}
				mSwitchContentCallback.replaceContent(new ContactsListFragment());
			} else {
				TransFragment fragment = InvocationHandlerStartMainFragment.goToSugestionPlaceholder(R.string.subs_info_contact_list);
				mSwitchContentCallback.replaceContent(fragment);
			}
			break;
		}
		case SLIDINGMENU_LOGIN_LAST_CONVERSATIONS_LIST: {
			if (UserManager.getInstance().isUserLogged()) {
				if (activity.checkFragmentIsVisible(LastConversationsListFragment.class)) {
					activity.getMenu().showContent();
					return false;
				}
				mSwitchContentCallback.replaceContent(new LastConversationsListFragment());
			} else {
				TransFragment fragment = InvocationHandlerStartMainFragment.goToSugestionPlaceholder(R.string.subs_info_last_conversation);
				mSwitchContentCallback.replaceContent(fragment);
			}
			break;
		}
		// This item exists only in the logged-in menu, so no login check is made here.
		case SLIDINGMENU_LOGIN_NOTIFICATIONS: {
			if (activity.checkFragmentIsVisible(PushMessagesListFragment.class)) {
				activity.getMenu().showContent();
				return false;
			}
			mSwitchContentCallback.replaceContent(new PushMessagesListFragment());
			break;
		}
		  
		 // Category items set the tracked screen name first, then reuse or open the news list for
		 // that category; unlike the other items, they are tracked even when the list is already
		 // visible.
		 case SLIDINGMENU_GIVE_JOBS:
			 {
			 setScreenName(R.string.menu_give_jobs);
			 showCategoryNews(activity, Constants.CATEGORY_GIVE_JOBS);
			 break;
		 }
		 case SLIDINGMENU_BUS:
		 {
			 setScreenName(R.string.menu_bus);
			 showCategoryNews(activity, Constants.CATEGORY_BUS);
			 break;
		 }
		 case SLIDINGMENU_FIND:
		 {
			 setScreenName(R.string.menu_search);
			 showCategoryNews(activity, Constants.CATEGORY_SEARCH);
			 break;
		 }
		 case SLIDINGMENU_ACCOMMODATIONS:
		 {
			 setScreenName(R.string.menu_accommodations);
			 showCategoryNews(activity, Constants.CATEGORY_ACCOMMODATIONS);
			 break;
		 }
		 case SLIDINGMENU_COOPERATE:
		 {
			 setScreenName(R.string.menu_cooperate);
			 showCategoryNews(activity, Constants.CATEGORY_COOPERATE);
			 break;
		 }
		 case SLIDINGMENU_TRAININGS:
		 {
			 setScreenName(R.string.menu_trainings);
			 showCategoryNews(activity, Constants.CATEGORY_TRAININGS);
			 break;
		 }
		 case SLIDINGMENU_FAVORITE:
		 {
			 setScreenName(R.string.menu_favorite);
			 showCategoryNews(activity, Constants.CATEGORY_FAVORITE);
			 break;
		 }
		 case SLIDINGMENU_ABOUT:{
			if (activity.checkFragmentIsVisible(AboutApplicationFragment.class)) {
				activity.getMenu().showContent();
				return false;
			}
			mSwitchContentCallback.replaceContent(new AboutApplicationFragment());
			break;
		}
		
		 case SLIDINGMENU_CONTACT:
		 {
			 if (activity.checkFragmentIsVisible(ContactFragment.class)) {
				activity.getMenu().showContent();
				return false;
			 }
			 mSwitchContentCallback.replaceContent(new ContactFragment());
			 break;
		 }
		// Finishes the host activity; the tracking step below still runs afterwards.
		case SLIDINGMENU_EXIT:
		{
			getActivity().finish();
			break;
		}
		// Logout and login clicks are only forwarded to the host activity through OnLogInOut.
		case SLIDINGMENU_LOGIN_LOGOUT: 
		{
			mLogInOutCallback.onLogOut();
			break;
		}
		case SLIDINGMENU_LOGOUT_LOGIN: 
		{
			mLogInOutCallback.onLogIn();
			break;
		}
		
		}
		
		// Sends an app-view hit carrying the current screenName to the app tracker; the method
		// returns false on every path.
		Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(
				NetturNewsApp.TrackerName.APP_TRACKER);
	    t.setScreenName(screenName);
	    t.send(new HitBuilders.AppViewBuilder().build());
		return false;

	}
	
	/**
	 * A visible news list is found by its tag, the lowercase class name, given the new category,
	 * and the menu is closed; otherwise a new list receives the category in its arguments bundle
	 * and replaces the content. In both cases the category passed on is the value
	 * setLastSelectedCategory returns.
	 */
	private void showCategoryNews(TransMainActivity activity, Integer category) {
		if (activity.checkFragmentIsVisible(NetturNewsListFragment.class)){
			NetturNewsListFragment fragment = (NetturNewsListFragment) activity.
					getSupportFragmentManager().findFragmentByTag(
							NetturNewsListFragment.class.getName().toLowerCase());
			fragment.setCategory(setLastSelectedCategory(category));
			activity.getMenu().showContent();
		} else {
			NetturNewsListFragment fragment = new NetturNewsListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.CATEGORY_ARG, setLastSelectedCategory(category));
			fragment.setArguments(bundle);
			mSwitchContentCallback.replaceContent(fragment);
		}
	}

	/**
	 * Returns whatever Utilities.setLastSelectedCategory returns for the given category.
	 */
	private int setLastSelectedCategory(int category) {
		return Utilities.setLastSelectedCategory(category);
	}
	
	/**
	 * Inside the anonymous PushServerResponse classes, this names the anonymous object, so this
	 * helper supplies the fragment itself as the switch listener.
	 */
	private CompoundButton.OnCheckedChangeListener returnThis()
	{
		return this;
	}
	
	/**
	 * Requires a non-null user. Shows the notifications row, brings the switch in line with the
	 * push service, fills the header and rebuilds the menu.
	 */
	private void setMenuLogin(User user) {
		
		mNotificationsSwitchLayout.setVisibility(View.VISIBLE);
		
		// The listener is attached only after setChecked in the service callback, so the change
		// made in code does not reach onCheckedChanged and start the service a second time. Result
		// 0 means the service started; any other value unchecks the switch and shows an error.
		if(user.getUseNotifications())
		{
			PushManager.getInstance(getActivity()).startService(new PushConstans.PushServerResponse(){
				@Override
				public void onServiceResponse(final int result){
					if(result == 0){
						if(mNotificationsSwitch != null)
						{
							mNotificationsSwitch.setChecked(true);
							mNotificationsSwitch.setOnCheckedChangeListener(returnThis());
						}
					}else
					{
						if(mNotificationsSwitch != null)
						{
							mNotificationsSwitch.setChecked(false);
							mNotificationsSwitch.setOnCheckedChangeListener(returnThis());
							Toast.makeText(getActivity(), R.string.notifications_start_error, Toast.LENGTH_LONG).show();
						}
					}
				}   
			});
		}else if(mNotificationsSwitch != null)
		{
			// With notifications off, the switch keeps its current state and only gains the
			// listener.
			mNotificationsSwitch.setOnCheckedChangeListener(returnThis());
		}
		
		mHeaderUsrInfoTurId.setText(user.getTurId());
		mHeaderUserInfoName.setText(user.getName());
		// An empty or null name hides its view instead of leaving a blank line.
		if(TextUtils.isEmpty(user.getName()))
		{
			mHeaderUserInfoName.setVisibility(View.GONE);
		}else
		{
			mHeaderUserInfoName.setVisibility(View.VISIBLE);
		}
		
		mHeaderUserInfo.setVisibility(View.VISIBLE);
		
		// Cleared and refilled in place; the adapter is then notified and the views redrawn so the
		// new items show.
		sectionList.clear();
		
		sectionList.addAll(createMenu());
		
		sectionListAdapter.notifyDataSetChanged();
		sectionListView.invalidateViews();

		// expanding all groups
		int count = sectionListAdapter.getGroupCount();
		// Groups in an ExpandableListView start collapsed, so each one is expanded after every
		// rebuild.
		for (int position = 0; position < count; position++) {
			sectionListView.expandGroup(position);
		}
		
		// Registering this fragment again as the child-click listener after each rebuild keeps
		// clicks routed to onChildClick.
		sectionListView.setOnChildClickListener(this);
		sectionListView.smoothScrollToPosition(0);
	}
	
	/**
	 * Accepts null, as passed from onCreateView; it stops the push service, without a callback,
	 * only for a non-null user with notifications on.
	 */
	private void setMenuLogout(User user) {
		
		mNotificationsSwitchLayout.setVisibility(View.GONE);
		
		if(user != null && user.getUseNotifications() ){
			PushManager.getInstance(getActivity()).stopService(user, null);
		}
		
		// The listener is removed before unchecking so the change does not reach onCheckedChanged
		// and send a second stop request; it stays removed until setMenuLogin attaches it again.
		if(mNotificationsSwitch != null)
		{
			mNotificationsSwitch.setOnCheckedChangeListener(null);
			mNotificationsSwitch.setChecked(false);
		}
		
		mHeaderUserInfo.setVisibility(View.GONE);
		mHeaderUsrInfoTurId.setText("");
		mHeaderUserInfoName.setText("");
		
		sectionList.clear();
		
		sectionList.addAll(createMenu());
		
		sectionListAdapter.notifyDataSetChanged();
		sectionListView.invalidateViews();

		// expanding all groups
		int count = sectionListAdapter.getGroupCount();
		for (int position = 0; position < count; position++) {
			sectionListView.expandGroup(position);
		}
		
		sectionListView.setOnChildClickListener(this);
		sectionListView.smoothScrollToPosition(0);
	}
	
	/**
	 * Runs only for changes the user makes, since every setChecked in code happens while the
	 * listener is detached. Checking starts the push service and unchecking stops it for the
	 * current user; result 0 shows a confirmation and stores the new preference through
	 * UserManager.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		if(isChecked)
		{
			PushManager.getInstance(getActivity()).startService(new PushConstans.PushServerResponse(){
				@Override
				public void onServiceResponse(final int result){
					if(result == 0){
						Toast.makeText(getActivity(), R.string.notifications_start_ok_on, Toast.LENGTH_SHORT).show();
						UserManager.getInstance().updateUseNotifications(true);
					}else{
						Toast.makeText(getActivity(), R.string.notifications_start_error_try_again, Toast.LENGTH_LONG).show();
						// On failure the switch is flipped back with the listener detached, so the
						// revert does not send the opposite request; a failed start leaves the
						// switch unchecked and the stored preference unchanged.
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(false);
						buttonView.setOnCheckedChangeListener(returnThis());
					}
				}   
			});
		}else
		{
			PushManager.getInstance(getActivity()).stopService(UserManager.getInstance().getCurrentUser(), new PushConstans.PushServerResponse(){
				@Override
				public void onServiceResponse(final int result){
					if(result == 0){
						Toast.makeText(getActivity(), R.string.notifications_stop_ok, Toast.LENGTH_SHORT).show();
						UserManager.getInstance().updateUseNotifications(false);
					}else{
						Toast.makeText(getActivity(), R.string.notifications_start_error_try_again, Toast.LENGTH_LONG).show();
						// A failed stop checks the switch again in the same way and leaves the
						// stored preference untouched.
						buttonView.setOnCheckedChangeListener(null);
						buttonView.setChecked(true);
						buttonView.setOnCheckedChangeListener(returnThis());
					}
				}   
			});
		}
	}
}
