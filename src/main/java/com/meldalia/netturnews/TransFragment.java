/*
 * Provides a base fragment that installs a custom action bar layout and handles clicks on its
 * buttons. onAttach casts the host activity to three callback interfaces and fails attachment if
 * any is missing. onCreate then wires the logo and add-message buttons. The show/hide methods look
 * up other action bar buttons through the activity and set their visibility, tag and listener;
 * onClick then uses the button id and tag to open the new-message screen, add a contact or delete
 * a push message. Every lookup goes through getActivity(), so these methods need the fragment
 * attached.
 */
package com.meldalia.netturnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.GoogleAnalyticsHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.push.PushManager;

import java.io.Serializable;

/**
 * Clicks from the action bar buttons that show methods register with this fragment all arrive in
 * the single onClick below.
 */
public class TransFragment extends SherlockFragment implements View.OnClickListener
{
	protected OnSwitchContent mSwitchContentCallback;
	protected PushManager.IPushMessageListener mPushCallback;
	protected Constants.AddContactListener mAddContactListener;
	/**
	 * Holds the host activity; onClick uses it only to check whether the host is a
	 * TransMainActivity before opening the menu.
	 */
	private Context mContext;
	protected View rootView;	
	/**
	 * Written by showAddMessageButton; the add-message click reads its category from
	 * Utilities.getLastSavedCategory() instead.
	 */
	private int mCurrentCategory;	
	private ImageButton mAddMessageBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		

		// Requires the host to be a SherlockFragmentActivity; any other host throws
		// ClassCastException here.
		SherlockFragmentActivity activity = (SherlockFragmentActivity)getActivity();
		activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		activity.getSupportActionBar().setCustomView(R.layout.actionbar);		
		ImageButton menuButton = (ImageButton)getActivity().findViewById(R.id.actionbar_logo);
		if(menuButton!=null) menuButton.setOnClickListener(this);		
		// The logo lookup is null-checked, but this button is dereferenced directly, so the
		// actionbar layout must contain it.
		mAddMessageBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_message_btn); 
		mAddMessageBtn.setOnClickListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		mContext = getActivity();
		super.onAttach(activity);
		
		// Each cast is tried separately, so the rethrown exception names the one interface the
		// activity lacks; the original is logged to Crashlytics first.
		try{
			mSwitchContentCallback = (OnSwitchContent) activity;
	    } catch (ClassCastException e) {
	    	Crashlytics.logException(e);	    	
	        throw new ClassCastException(activity.toString()
	                + " must implement TransFragment.OnSwitchContent");
	    }
	    
		try{
			mPushCallback = (PushManager.IPushMessageListener) activity;
        } catch (ClassCastException e) {
        	Crashlytics.logException(e);	        	
            throw new ClassCastException(activity.toString()
                    + " must implement PushManager.IPushMessageListener");
        }
		
		try{
			mAddContactListener = (Constants.AddContactListener) activity;
        } catch (ClassCastException e) {
        	Crashlytics.logException(e);	        	
            throw new ClassCastException(activity.toString()
                    + " must implement AddContactListener");
        }
	}

	@Override
	public void onClick(View v) {	
		// The remove-message and add-contact cases run only after showRemoveMessageButton or
		// showAddContactButton has set this fragment as the button's listener.
		switch(v.getId()){
		
			case R.id.actionbar_logo:{
				if(mContext instanceof TransMainActivity){
					((TransMainActivity)mContext).onMenuPressed();
				}
			}break;
			
			case R.id.actionbar_add_message_btn: {
			
				AddNewMessageFragment addmsg = new AddNewMessageFragment();				
				Bundle args = new Bundle();		
				
				// The receiving fragment must read the category under the key Constants.CATEGORY_ARG.
				args.putInt(Constants.CATEGORY_ARG, Utilities.getLastSavedCategory());
					
				addmsg.setArguments(args);
				// The two-fragment overload is used, which in TransFragmentActivity hides this
				// fragment and pushes the new one onto the back stack, so Back returns here.
				mSwitchContentCallback.switchContent(this, addmsg);
				
			}break;
			
			case R.id.actionbar_add_contact_btn: {
				final EditText input = new EditText(getActivity());
			    // A phone input type makes the keyboard offer digits for the TurId.
			    input.setInputType(InputType.TYPE_CLASS_PHONE);
				AlertDialog dg = new AlertDialog.Builder(getActivity())
			    .setTitle("Dodaj kontakt")
			    .setMessage("Wprowadź TurId swojego kontaktu")
			    .setView(input)
			    .setPositiveButton("Dodaj", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            Editable value = input.getText();	   	
			           
			            User user = UserManager.getInstance().getCurrentUser();
			            // The current user's TurId and password authenticate the request, and
			            // mAddContactListener (the host activity) is passed so it can refresh its
			            // contact list afterwards.
			            TaskDetailsFragment.addContact(getActivity(),user.getTurId(),user.getPassword(),value.toString(),mAddContactListener);
						GoogleAnalyticsHelper.sendEvent(R.string.google_main_menu_window, 
								"klik-w-button", R.string.google_add_contact);
			        }
			    }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.dismiss();
			        }
			    }).create();
			    // The keyboard is requested only once the dialog is shown, because the input has
			    // no window before then.
			    dg.setOnShowListener(new DialogInterface.OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialogInterface)
					{
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.showSoftInput(input,  InputMethodManager.SHOW_IMPLICIT);						
					}
				});
			    dg.show();
			}break;
			
			case R.id.actionbar_remove_message_btn: {
				// The tag is the PushMessage stored by showRemoveMessageButton;
				// hideRemoveMessageButton clears it, so a click after hiding does nothing.
				if(v.getTag()!=null){					
					PushMessage msg = (PushMessage)v.getTag();
					
					//Remove the push from the database
					DatabaseManager.getInstance().getPushMessageDao().delete(msg.getId());

					// After the row is deleted, the host refreshes the push list and the back
					// stack is popped to leave the message detail screen.
					if(mPushCallback!=null){
						mPushCallback.onPushRemoved(msg);	
						getActivity().getSupportFragmentManager().popBackStack();
					}						
				}
			}break;
		}		
	}
	
	/* Set custom text to actionBar title 
	 */	
	public void setTitle(String title) {
		View activityTitle = getActivity().findViewById(R.id.actionbar_title);
		// The instanceof test covers both a missing view and one of another type.
		if(activityTitle instanceof TextView)
			((TextView)activityTitle).setText(title);
	}
	
	public void setTitle(int title) {
		// Unlike the String overload, this one returns quietly when the fragment is detached.
		if(getActivity()!=null){
			TextView activityTitle = (TextView)getActivity().findViewById(R.id.actionbar_title);
			if(activityTitle!=null)
				activityTitle.setText(getResources().getString(title));
		}
	}
	
	/* Set first focus to the edit text and open keyboard
	 */
	public void setFirstFocus(final EditText edittext) {
		if(edittext!=null){
			// Posting delays the work until the view is in a laid-out window. Focus is requested,
			// cleared and requested again, then taken from touch, with the cursor at the end of
			// the text.
			edittext.post(new Runnable() { 
				public void run() {
					edittext.requestFocus();
					edittext.clearFocus();
					edittext.requestFocus();
					edittext.setSelection(edittext.getText().length());
					edittext.requestFocusFromTouch();
					// The fragment may have been detached before the posted runnable runs, so the
					// keyboard is shown only while an activity is still present.
					if(getActivity()!=null){
						InputMethodManager  inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});
		}
	}
	
	/* NewMessageButton is showing 
	 */
	public void showAddMessageButton(int categoryId){
		mCurrentCategory = categoryId;
		// Looks the button up again through the activity instead of using the field set in
		// onCreate.
		ImageButton mAddMessageBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_message_btn);
		mAddMessageBtn.setVisibility(View.VISIBLE);
		mAddMessageBtn.setOnClickListener(this);
	}
	
	/* Hide new message button */
	public void hideAddMessageButton(){
		ImageButton mAddMessageBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_message_btn);
		mAddMessageBtn.setVisibility(View.GONE);
		mAddMessageBtn.setOnClickListener(null);
	}
	
	/* Show remove button
	 */
	public void showRemoveMessageButton(PushMessage message){
		ImageButton mRemoveMessageBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_remove_message_btn);
		// The message is kept as the button's tag so that onClick knows which push message to
		// delete.
		mRemoveMessageBtn.setTag(message);
		mRemoveMessageBtn.setVisibility(View.VISIBLE);
		mRemoveMessageBtn.setOnClickListener(this);
	}
	
	/* Hide remove button
	 */	
	public void hideRemoveMessageButton(){
		ImageButton mRemoveMessageBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_remove_message_btn);
		mRemoveMessageBtn.setTag(null);
		mRemoveMessageBtn.setVisibility(View.GONE);
		mRemoveMessageBtn.setOnClickListener(null);
	}
	
	/* Hide Add contact button
	 */	
	public void hideAddContactButton(){
		// Has the same effect as hideAddContactFromMessageButton: the tag, visibility and listener
		// are all cleared.
		ImageButton mAddContactBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_contact_btn);
		mAddContactBtn.setTag(null);
		mAddContactBtn.setVisibility(View.GONE);
		mAddContactBtn.setOnClickListener(null);
	}
	
	/* Show add contact button
	 * @param message
	 * 			tag stored on the button
	 */
	public void showAddContactButton(String message){
		ImageButton mAddContactBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_contact_btn);
		// onClick does not read this tag; the add-contact case opens a dialog for the TurId
		// instead.
		mAddContactBtn.setTag(message);
		mAddContactBtn.setVisibility(View.VISIBLE);
		mAddContactBtn.setOnClickListener(this);
	}
	
	/* Hide Add contact button show in MessageDetails
	 */	
	public void hideAddContactFromMessageButton(){
		ImageButton mAddContactBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_contact_btn);
		mAddContactBtn.setTag(null);
		mAddContactBtn.setVisibility(View.GONE);
		mAddContactBtn.setOnClickListener(null);
	}
	

	/* Show add contact button show in MessageDetails
	 * @param contackTurId
	 * 			TurId of the contact to add
	 */
	public void showAddContactFromMessageButton(final String contackTurId){
		ImageButton mAddContactBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_add_contact_btn);
		
		mAddContactBtn.setVisibility(View.VISIBLE);
		// This anonymous listener replaces this fragment as the click handler, so the dialog in
		// onClick is bypassed. The contact is added directly with a null listener, so no contact
		// list refresh follows.
		mAddContactBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				User user = UserManager.getInstance().getCurrentUser();
				TaskDetailsFragment.addContact(getActivity(), user.getTurId(), user.getPassword(), contackTurId, null);
			}
		});
	}
	
	public void hideReplyToMessageButton(){
		ImageButton mReplyBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_reply_btn);
		mReplyBtn.setTag(null);
		mReplyBtn.setVisibility(View.GONE);
		mReplyBtn.setOnClickListener(null);		
	}
	
	public void showReplyToMessageButton(final TransFragment startFragment, final String contactTurId, final String contactName, final Serializable orgMessage){
		
		ImageButton mReplyBtn = (ImageButton)getActivity().findViewById(R.id.actionbar_reply_btn);
		
		mReplyBtn.setVisibility(View.VISIBLE);
		// The talk screen is started from startFragment, not from this fragment, with the reply's
		// contact and original message.
		mReplyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				TalkFragment.startTalkFragment(startFragment, contactTurId, contactName, 0L, orgMessage);
			}
		});
	}
	
	/* Interface to communicate with the activity implementing this one.
	 * Used for switching content fragments
	 */
	public interface OnSwitchContent
	{
		public void switchContent(SherlockFragment fragment);
		public void switchContent(SherlockFragment masterFragment, SherlockFragment detailFragment);
		public void switchContent(SherlockFragment masterFragment, SherlockFragment detailFragment, int swipeDirection);
		public void replaceContent(SherlockFragment fragment);
	}
	
	/* Interface to communicate with the activity implementing this one.
	 * Used for hide soft keyboard in fragment
	 */
	public interface KeyboardEvents
	{
		public void hideSoftKeyboard();
	}
	
	/* Interface to communicate with the activity implementing this one.
	 * Used for getting and setting saved parameters
	 */
	public interface SaveParams
	{
		public Bundle get();
		public void set(Bundle params);
	}	
}
