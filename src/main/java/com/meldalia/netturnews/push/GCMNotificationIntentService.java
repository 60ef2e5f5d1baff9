/*
 * Handles incoming GCM intents and turns their payloads into Android notifications or direct
 * screen launches. onHandleIntent checks the message type, passes the "message" extra to
 * generateNotification, and then releases the wake lock held by GcmBroadcastReceiver.
 * generateNotification parses the payload as JSON. A payload with "msgData" becomes a stored
 * PushMessage, and all such messages share one notification id. Any other payload is a chat
 * message: it gets its own notification per contact, or opens TransMainActivity directly when the
 * main activity is visible. The public static helpers let other code refresh or cancel these
 * notifications; they read the current user from UserManager and unread counts from the push
 * message DAO.
 */
package com.meldalia.netturnews.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.NetturMsg;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TalkFragment;
import com.meldalia.netturnews.TransMainActivity;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;

import java.util.Date;

import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
	private static final String TAG = "BB GCMNotificationIntentService";


	public GCMNotificationIntentService() {
		// The name given to IntentService also names its worker thread, on which onHandleIntent
		// runs one intent at a time.
		super(TAG);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        final Context context = getApplicationContext();

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Send errors and deleted-message notices are only logged. A message type matching
            // none of the three checks is ignored without a log entry.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                LogsHelper.e(TAG, "GCM MESSAGE_TYPE_SEND_ERROR: "+extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {               
            	LogsHelper.e(TAG, "GCM MESSAGE_TYPE_DELETED: "+extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	final String msg = extras.getString("message");
            	// The "message" extra carries the JSON text that generateNotification parses. A
            	// missing extra gives null, which fails inside the try block there and is only
            	// logged.
            	generateNotification(context, msg);
            }
        }else{
        	LogsHelper.e(TAG, "GCM Extras EMPTY!!!");
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Chooses between a business push (with "msgData") and a chat push. Every parsing error is
     * caught below, so a malformed push is logged and dropped without a notification.
     */
    private static void generateNotification(final Context context, final String msg) {
    	LogsHelper.e("Wiadomosc z PUSH", msg);
    	final User user = UserManager.getInstance().getCurrentUser();
    	// With no logged-in user the push is discarded, because both the stored message and the
    	// notification settings are keyed by the user's turId.
    	if(user!=null){
    		String SenderName = "";
        	JSONObject jobj;
        	try {
        		jobj = new JSONObject(msg);            	
        		if(jobj.has("msgData")){
        			final JSONObject msgData=jobj.getJSONObject("msgData");
        			NetturMsg nMessage= new NetturMsg();
        			// getInt and getString throw JSONException when a key is missing. So
        			// IdBusinessMessage, type, SzMessage, SzLink, turid, name and DtFinish are all
        			// required for the message to be kept.
        			nMessage.IdBusinessMessage=msgData.getInt("IdBusinessMessage");
        			nMessage.Category=msgData.getInt("type");
        			nMessage.SzMessage=msgData.getString("SzMessage");
        			nMessage.SzLink=msgData.getString("SzLink");
        			nMessage.SenderTurId=msgData.getString("turid");        
        			nMessage.SenderCompanyName=msgData.getString("name");
        			// username is optional. A JSON null leaves SenderPrivateName unset instead of
        			// storing the text "null".
        			if(!msgData.isNull("username"))
        				nMessage.SenderPrivateName=msgData.getString("username");
        			
        			// DtCreate may be absent or null, while DtFinish is mandatory. Both server
        			// values are scaled by the same multiplier before they are stored.
        			if(msgData.has("DtCreate")&&!msgData.isNull("DtCreate"))
        				nMessage.DtCreate=msgData.getLong("DtCreate")*Constants.ANDROID_DATE_MULTIPLIER;
        			nMessage.DtFinish=msgData.getLong("DtFinish")*Constants.ANDROID_DATE_MULTIPLIER;
        			
        			PushMessage push=new PushMessage(nMessage, user.getTurId(), new Date());
        			// Duplicate check by user turId and server id: a push delivered twice is
        			// stored and announced only once.
        			if(!DatabaseManager.getInstance().getPushMessageDao().hasMessage(user.getTurId(), push.getServerId())){
        				// The value returned by add replaces push, so the notification's extras
        				// carry the object the DAO handed back.
        				push=DatabaseManager.getInstance().getPushMessageDao().add(push);
        				createOrUpdateNotification(context,user, push,false);
        			}
        		}else{
        			// optString falls back to an empty string for a missing sender or company
        			// name. The routing fields turIdFrom, turIdTo and count that follow are
        			// required.
        			SenderName= Utilities.getSenderNameWithCompany(jobj.optString("username",""),jobj.optString("companyName",""));
                    String contactTurId = jobj.getString("turIdFrom");
                    String messageToTurId = jobj.getString("turIdTo");
                    int count = jobj.getInt("count");                                  
                    // When the main activity is showing, the talk screen is opened straight away
                    // with the push count and target turId, and no notification is posted.
                    if(((NetturNewsApp)context.getApplicationContext()).getIsMainActivityShow()){                        
                        final Bundle notificationArgs = new Bundle();
                        final Intent notificationIntent = new Intent(context, TransMainActivity.class);
                        notificationArgs.putString(TalkFragment.ARGS_CONTACT_TURID, contactTurId);
                        notificationArgs.putString(TalkFragment.ARGS_CONTACT_NAME, SenderName);                            
                        notificationArgs.putInt(TalkFragment.ARGS_PUSH_ADD_COUNT, count);
                        notificationArgs.putString(TalkFragment.ARGS_PUSH_ADD_TO_TUR_ID, messageToTurId);
                        notificationArgs.putBoolean(TalkFragment.ARGS_PUSH_IS_FROM_PUSH, false);
                        notificationIntent.putExtras(notificationArgs);

                        // NEW_TASK is required to start an activity from a non-activity context.
                        // SINGLE_TOP lets an existing top instance receive the extras instead of
                        // being recreated.
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(notificationIntent);                                   
                        
                    }else{
            			generateNotificationFromTalkPush(context, user, SenderName, contactTurId, messageToTurId, count);
                    }            		        			            	
        		}        		        		            		            	        	
        	} catch (Exception e1) {
				// The true flag is passed through to LogsHelper unchanged; the exception stops
				// only this push.
				LogsHelper.logException(e1,true);
        	}    		
    	}
    }
    
    /**
     * Shows the chat notification only when the message was sent to the logged-in user. Otherwise
     * it removes any notification already posted for that contact.
     */
    public static void generateNotificationFromTalkPush(final Context context, User user, final String SenderName, final String contactTurId, final String messageToTurId, int count){
    	
    	// The comparison ignores case, so "AB-1" and "ab-1" count as the same recipient.
    	if(user.getTurId().equalsIgnoreCase(messageToTurId)){    		
    		createNotificationFromTalk(context, user, contactTurId, SenderName, count);
    	}else{
    		final int contactTurIdId=generatePushIdFromTurId(contactTurId);
    		clearNotificationIcon(context, contactTurIdId);
    	}
    	
    }
    
    /**
     * Turns a turId into a per-contact notification id by removing hyphens and appending
     * TALK_NOTIFICATION_MARKER_END; for example, "12-34" becomes "1234" followed by the marker.
     * The joined text must parse as an int, otherwise parseInt throws NumberFormatException.
     */
    public static int generatePushIdFromTurId(String turId){
    	final String contactTurIdAsId=turId.replace("-", "")+Constants.TALK_NOTIFICATION_MARKER_END;
    	return Integer.parseInt(contactTurIdAsId);
    }
    public static void createNotificationFromTalk(final Context context, User user, final String contactTurId, final String SenderName, final int countUnReaderMessages){
    	// The same per-contact id is used both as the notification id and as the PendingIntent
    	// request code. Each contact therefore keeps one notification that later pushes replace,
    	// and one pending intent of its own.
    	final int contactTurIdId=generatePushIdFromTurId(contactTurId);
    	int icon = getNotificationPushIconRedId();    	    	
    	String pushMessage=context.getResources().getString(R.string.talk_push_notification,SenderName);

        final Bundle notificationArgs = new Bundle();
        final Intent notificationIntent = new Intent(context, TransMainActivity.class);
        notificationArgs.putString(TalkFragment.ARGS_CONTACT_TURID, contactTurId);
        notificationArgs.putString(TalkFragment.ARGS_CONTACT_NAME, SenderName);        
        notificationIntent.putExtras(notificationArgs);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT swaps the extras of an existing pending intent with the same request
        // code, so tapping always opens the latest sender's data.
        final PendingIntent pIntent = PendingIntent.getActivity(context,contactTurIdId,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(icon)
            .setTicker(pushMessage)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getResources().getString(R.string.talk_push_notification_content,SenderName))                
            .setContentIntent(pIntent)
            .setAutoCancel(true);
        
        // A count of zero or less leaves the badge number unset instead of showing 0.
        if(countUnReaderMessages>0)
        	builder.setNumber(countUnReaderMessages);
        
        // Chat notifications vibrate and flash the light but do not play the default sound, unlike
        // new business messages.
        builder.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(contactTurIdId, builder.build());
        // The id is recorded in the app's list of notifications to clear later. Any failure there,
        // such as an application context of another type, is swallowed so that the notification
        // stays posted.
        try{
        	((NetturNewsApp)context.getApplicationContext()).getNotificationLstToClear().add(contactTurIdId);
        }catch(Exception e1){};
    }
    
    /**
     * API level 21 and above get a different small icon drawable than older releases.
     */
    private static int getNotificationPushIconRedId(){
    	return (Build.VERSION.SDK_INT >= 21)?R.drawable.nettur_tran_ic_not_50:R.drawable.nettur_tran_not;
    }
    
    /**
     * Posts, refreshes or removes the single business-message notification for a user. makeUpdate
     * true re-renders it silently, without sound, vibration or lights.
     */
    public static void createOrUpdateNotification(final Context context,User user, PushMessage push, boolean makeUpdate){

    	if(UserManager.isUserUseNotifications(user.getTurId())){
	    	int icon = getNotificationPushIconRedId();
	    	String pushMessage;
	        // The unread count comes from the database after the new message was added, so a first
	        // unread message gives 1.
	        final int currentPushNotificationsNumber=(int)DatabaseManager.getInstance().getPushMessageDao().getCountUnReadForUser(user.getTurId());
	        final Bundle notificationArgs = new Bundle();
	        final Intent notificationIntent = new Intent(context, TransMainActivity.class);	        	        	     
	                
	        // Exactly one unread message opens that message directly. Any other count, including
	        // 0, opens the message list and passes the user's turId and the count.
	        if(currentPushNotificationsNumber==1){
	        	pushMessage=context.getResources().getString(R.string.notifications_message_header);
	        	notificationArgs.putBoolean(Constants.PUSH_MESSAGE_LIST, false);
	        }else{
	        	pushMessage=context.getResources().getString(R.string.notifications_messages_header);
	        	notificationArgs.putBoolean(Constants.PUSH_MESSAGE_LIST, true);
	        	notificationArgs.putString(Constants.PUSH_ARGS_USER_TUR_ID, user.getTurId());
	        	notificationArgs.putInt(Constants.PUSH_ARGS_PUSH_COUNT,currentPushNotificationsNumber);
	        }
	        notificationArgs.putSerializable(Constants.PUSH_MESSAGE, push);
	        notificationIntent.putExtras(notificationArgs);
	                
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // Every business message uses PUSH_NOTIFICATIONS_ID as both notification id and
	        // request code, so all of them collapse into one entry whose extras are overwritten
	        // each time.
	        final PendingIntent pIntent = PendingIntent.getActivity(context, Constants.PUSH_NOTIFICATIONS_ID,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setSmallIcon(icon)                                
	            .setTicker(context.getResources().getString(R.string.notifications_message_ticket))                
	            .setContentTitle(context.getString(R.string.app_name))
	            .setContentText(pushMessage)                
	            .setContentIntent(pIntent)
	            .setNumber(currentPushNotificationsNumber);                            
	        
	        // The single-message notification disappears when tapped. The list form stays until
	        // code cancels it, for example through updatePushCountNumber once nothing unread
	        // remains.
	        if(currentPushNotificationsNumber==1){
	        	builder.setAutoCancel(true);
	        }else{
	        	builder.setAutoCancel(false);
	        }
	        
	        if(!makeUpdate)
	        	builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
	        
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.notify(Constants.PUSH_NOTIFICATIONS_ID, builder.build());      
    	}else{
    		// When the user has notifications turned off, any business notification already shown
    		// is removed instead.
    		clearNotificationIcon(context, Constants.PUSH_NOTIFICATIONS_ID);
    	}
    }	
	/**
	 * Re-renders the business notification after the unread set changes, using the newest unread
	 * message. If none remain, the notification is cancelled.
	 */
	public static void updatePushCountNumber(Context context){
		User user= UserManager.getInstance().getCurrentUser();
		PushMessage lastMsg=DatabaseManager.getInstance().getPushMessageDao().getLastUnReadForUser(user.getTurId());
		if(lastMsg!=null)
			createOrUpdateNotification(context, user, lastMsg,true);
		else
			clearNotificationIcon(context, Constants.PUSH_NOTIFICATIONS_ID);
	}
	
	/**
	 * Cancelling an id that is not currently shown has no effect, so callers may call this without
	 * checking first.
	 */
	public static void clearNotificationIcon(final Context context, int idPush){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);    
		notificationManager.cancel(idPush);
	}
}
