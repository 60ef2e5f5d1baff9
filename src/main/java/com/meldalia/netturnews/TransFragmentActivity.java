/*
 * Hosts fragment navigation inside R.id.activity_main_frame beside a sliding menu. Every fragment
 * is tagged with its lowercase class name. That tag lets switchContent find earlier screens, lets
 * checkFragmentIsVisible test visibility, and lets the push and contact callbacks find the list
 * fragments they refresh. Detail screens are hidden-and-added on the back stack, menu choices
 * replace the content, and replaceContent clears the stack to install a new root. The activity
 * listens for user changes from UserManager only between onStart and onStop.
 */
package com.meldalia.netturnews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.meldalia.netturnews.controls.GestureSwipeUniversalListener;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.login.RegistrationPostFragment;
import com.meldalia.netturnews.menu.SlidingMenuFragment;
import com.meldalia.netturnews.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class TransFragmentActivity extends SlidingFragmentActivity implements Constants.ISetUnsetCurrentUser, TransFragment.OnSwitchContent, TransFragment.KeyboardEvents, PushManager.IPushMessageListener, Constants.AddContactListener
{	
	/**
	 * onBackPressed reads this to decide whether a press should close the menu.
	 */
	protected SlidingMenu slidingMenu;
	/**
	 * Set after the first Back press on a root screen shows the exit toast; closing the menu or
	 * popping a screen resets it, so only two presses in a row on a root screen finish the
	 * activity.
	 */
	private boolean readyExit = false;
	private ImageButton mAddMessageBtn;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before super.onCreate sets up content, so the progress
		// feature is requested through both the Sherlock wrapper and the platform window.
		this.getSherlock().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
	}
	
	@Override
	public void switchContent(SherlockFragment masterFragment, SherlockFragment detailFragment) {

		try{
			// The master stays in the manager, hidden, and the entry has no name.
			// switchContent(fragment) therefore cannot pop back to it by name, but can still find
			// it by tag.
			getSupportFragmentManager().beginTransaction()
					.hide(masterFragment)
					.add(R.id.activity_main_frame, detailFragment,detailFragment.getClass().getName().toLowerCase())					
					.show(detailFragment)		
					.addToBackStack(null)
					.commit();
			
			if (getSlidingMenu().isShown()) {
				getSlidingMenu().showContent();
			}
		} catch (Exception ex) { Crashlytics.logException(ex); ex.printStackTrace();}
	}
	

	@Override
	public void switchContent(SherlockFragment masterFragment,
			SherlockFragment detailFragment, int swipeDirection) 
	{
		try{
			switch (swipeDirection)
			{
				// SWIPE_LEFT slides the new content in from the right and SWIPE_RIGHT from the left.
				// Animations apply only to operations after setCustomAnimations, so hiding the master
				// is not animated.
				case GestureSwipeUniversalListener.SWIPE_LEFT:
					getSupportFragmentManager().beginTransaction()
							.hide(masterFragment)
							.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
							.add(R.id.activity_main_frame, detailFragment,detailFragment.getClass().getName().toLowerCase())
							.show(detailFragment)		
							.addToBackStack(null)
							.commit();					
					break;
				case GestureSwipeUniversalListener.SWIPE_RIGHT:
					getSupportFragmentManager().beginTransaction()
							.hide(masterFragment)
							.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
							.add(R.id.activity_main_frame, detailFragment,detailFragment.getClass().getName().toLowerCase())
							.show(detailFragment)		
							.addToBackStack(null)
							.commit();	
					break;
				default:
					throw new IllegalStateException("switchContent: onSwipe: Unknown swipe direction!");
	
			}
				
			if (getSlidingMenu().isShown()) {
				getSlidingMenu().showContent();
			}
			
		} catch (Exception ex) { Crashlytics.logException(ex);ex.printStackTrace(); }
	}
	
	@Override
	public void switchContent(SherlockFragment fragment) {
		try{
			// Pops to the entry named with the lowercase class name and keeps it. For example,
			// with named entries a, b, c, switching to b's class pops c and returns true.
			boolean isFragmentOnStack = getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName().toLowerCase(), 0);		 
			if (!isFragmentOnStack) {
				
				// When no named entry exists but a fragment of the same class is tagged (the root
				// from replaceContent, or a detail added with an unnamed entry), the whole screen
				// state is rebuilt around a new instance.
				Fragment tagFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName().toLowerCase());
				if(tagFragment!=null && tagFragment.getClass().getName().toLowerCase().equals(fragment.getClass().getName().toLowerCase())){
					
					// A copy: getFragments() is the manager's own list, and it keeps empty slots.
					List<Fragment> lista = new ArrayList<Fragment>(getSupportFragmentManager().getFragments());
					for (int i=0; i<lista.size(); i++)
			        {
			             // SlidingMenuFragment entries are dropped from the list so the
			             // transaction below does not remove the menu.
			             if(lista.get(i) instanceof SlidingMenuFragment)
			             {
			            	 lista.remove(i);
			                 i=0;
			             }
			        }
					
					FragmentTransaction transact = getSupportFragmentManager().beginTransaction();
					
					while (lista.size() > 0)
					{
						// Null slots are skipped because the manager's list keeps them.
						if (lista.get(0) != null)
							transact.remove(lista.get(0));
						lista.remove(0);
					}
					
					transact.commit();
					
					// Then every remaining back stack entry is dropped, and the fragment becomes the new root.
					while (getSupportFragmentManager().getBackStackEntryCount() > 0){
						getSupportFragmentManager().popBackStackImmediate();
					}
					replaceContent(fragment);
				}else{
					// The fragment does not exist yet, so it replaces the content with a fading
					// transition. Its entry is named by the tag so a later call for the same class
					// can pop back to it.
					getSupportFragmentManager().beginTransaction()
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.replace(R.id.activity_main_frame, fragment, fragment.getClass().getName().toLowerCase())
							.addToBackStack(fragment.getClass().getName().toLowerCase())
							.commitAllowingStateLoss();						
				}
			}
			if (getSlidingMenu().isShown()) {
				getSlidingMenu().showContent();
			}	
		}catch(Exception e){
			Crashlytics.logException(e);
		}
	}
	
	@Override
	public void replaceContent(SherlockFragment fragment) {
		
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The replace is not added to
		// the back stack, so the fragment becomes the root and Back cannot undo it.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction()				
				.replace(R.id.activity_main_frame, fragment, fragment.getClass().getName().toLowerCase())
				.commitAllowingStateLoss();	
		
		if (getSlidingMenu().isShown()) {
			getSlidingMenu().showContent();
		}
	}
	
	@Override
	public void onBackPressed() {

		// The order of checks is: open menu first, then any back stack entry, then the two screens
		// that lead to the news list, and finally the two-press exit.
		int stackSize = getSupportFragmentManager().getBackStackEntryCount();
		if (slidingMenu.isMenuShowing()) { //close menu if pressed
			readyExit = false;
			slidingMenu.toggle();
		} else 
			if (stackSize > 0) { //return to last screen if exists
				readyExit = false;
				getSupportFragmentManager().popBackStack();
			} else if (checkFragmentIsVisible(SubscriptionEndingFragment.class) || checkFragmentIsVisible(RegistrationPostFragment.class)){
				// With an empty stack on a subscription-ending or post-registration screen, Back
				// goes to the news list for the saved category instead of exiting.
				TransFragment goTo = new NetturNewsListFragment();	
				goTo.setArguments(Utilities.getLastSavedCategoryBundle(0));
				replaceContent(goTo);
			}
			else{ //check available to finish if not: show toast information
				if (readyExit)
					finish();
				else
					Toast.makeText(this, R.string.confirmExit, Toast.LENGTH_LONG).show();
				readyExit = true;
			}
	}

	
	/* Set custom text to actionBar title 
	 */
	public void setTitle(String title) {
		View activityTitle = findViewById(R.id.actionbar_title);
		if(activityTitle instanceof TextView)
			((TextView)activityTitle).setText(title);
	}
	
	@Override
	public void setTitle(int title) {
		TextView activityTitle = (TextView)findViewById(R.id.actionbar_title);
		if(activityTitle!=null)
			activityTitle.setText(getResources().getString(title));
	}
	

	@Override
	public void onStart() {

		setSupportProgressBarIndeterminateVisibility(false); //init progressbar hiding	
		UserManager.getInstance().addSetUnsetCurrentUserEvent(this);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		UserManager.getInstance().removeSetUnsetCurrentUserEvent(this);
		super.onStop();
	}

	public boolean checkFragmentIsVisible(Class<?> type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment counts only if its tag is found and isVisible() is true, so hidden masters
        // left by the two-fragment switchContent do not count.
        Fragment fragment = fragmentManager.findFragmentByTag(type.getName().toLowerCase());
        return (fragment != null && fragment.isVisible());
    }
	
	public Fragment getFragmentIsVisible(Class<?> type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns the tagged fragment whether or not it is visible, or null when no fragment has
        // that tag.
        return fragmentManager.findFragmentByTag(type.getName().toLowerCase());
    }
	
	public SherlockFragment getVisibleFragment(){
		FragmentManager fragManager = getSupportFragmentManager();
		int count = getSupportFragmentManager().getBackStackEntryCount();
		SherlockFragment fragment =null;
		try {
		List<Fragment> fragments = fragManager.getFragments();
		// Picks the fragment at index count-1 of the manager's list, or 0 when the stack is empty;
		// with 3 entries that is index 2. An out-of-range index or failed cast is logged and
		// yields null.
		Fragment frag = fragments.get((count > 0)?count - 1:count);
		    fragment = (SherlockFragment) frag;
		} catch (Exception e) {
			LogsHelper.logException(e, true);
			fragment = null;
		}		
		return fragment;
	}

	@Override
	public void onSetUnsetCurrentUser(boolean set, User user) {}
	

	@Override
	public void hideSoftKeyboard() {
		try {
		    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    View v = getCurrentFocus();
		    // Only a focused view's window token can hide the keyboard, so nothing happens when no
		    // view has focus.
		    if(v!=null) inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		    // Ignore exceptions if any
		 
		}
	}
	
	public void onPushReceive(PushMessage message){
		
		if(message!=null){
			// Refreshes the push message list only if it exists under its class-name tag; a null
			// message is ignored.
			Fragment tagFragment = getSupportFragmentManager().findFragmentByTag(PushMessagesListFragment.class.getName().toLowerCase());
			if(tagFragment!=null)			
				((PushMessagesListFragment)tagFragment).onRefresh();
		}
	}
	
	public void onPushRemoved(PushMessage message){
		if(message!=null){
			Fragment tagFragment = getSupportFragmentManager().findFragmentByTag(PushMessagesListFragment.class.getName().toLowerCase());
			if(tagFragment!=null)
				((PushMessagesListFragment)tagFragment).onRefresh();
		}
	}

	@Override
	public void onAddContact(String contactTurId)
	{
		// The TurId argument is not used; the contact list, if present, is simply reloaded.
		Fragment tagFragment = getSupportFragmentManager().findFragmentByTag(ContactsListFragment.class.getName().toLowerCase());
		if(tagFragment!=null)
			((ContactsListFragment)tagFragment).onRefresh();
	}
}
