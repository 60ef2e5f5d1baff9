/*
 * Keeps the device's GCM registration in step with the push server for the current user. register
 * reads a cached registration id from shared preferences, valid only for the app version it was
 * stored with. When none is valid, it asks the server to drop any stale id, gets a new id from GCM
 * on a background task, stores it with the version, and then posts it to the server. A per-user
 * "server informed" flag in the same preferences file records whether the server accepted the id,
 * so later calls skip the network when it is set. Callers learn the result through
 * PushServerResponse.
 */
package com.meldalia.netturnews.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.db.model.PushMessage;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.DeviceHelper;
import com.meldalia.netturnews.helpers.LogsHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {		
    private static volatile PushManager singletonInstance = null;
	
	/**
	 * Double-checked locking on the volatile field creates one instance. Only the first caller's
	 * context is kept; later context arguments are ignored.
	 */
	public static final PushManager getInstance(Context context){
        if(singletonInstance == null){
            synchronized(PushManager.class){
            	if(singletonInstance == null){					
            		singletonInstance = new PushManager(context);
                }
            }
        }
        return singletonInstance;
    }
    private static final String TAG = "Push Manager";	
    private static final String PREF_REG_ID = "regId";
    private static final String PREF_APP_VERSION = "appVersion";    
    private static final String SERVER_INFORMED_ID = "servInf";
	
	private GoogleCloudMessaging gcm;
	private Context mContext;
	private String regId;
    /**
     * Prevents a second GCM registration task while one is running. A call made during that time
     * returns without invoking its response.
     */
    private volatile boolean mBusy = false;		
			
	protected PushManager(Context context){
		mContext = context;
	}	  
	
	/**
	 * Returns the valid cached id, or "" while a new registration is still pending. Nothing
	 * happens when no user is logged in.
	 */
	public synchronized String register(final PushConstans.PushServerResponse response){
		gcm = GoogleCloudMessaging.getInstance(mContext);
		regId = getRegistrationId();
		User user			= UserManager.getInstance().getCurrentUser();
		
		if(user!=null){
			if (TextUtils.isEmpty(regId)) {
				// An id stored by another app version is still sent to the server for removal
				// before a new one is requested.
				if(!isRegIdForCurrentVersion()){
					String currentId = getCurrentRegistrationId();					
					if(!TextUtils.isEmpty(currentId)){
						LogsHelper.i(TAG, "From Register: UnRegistering old app version old RegId: "+currentId);
						unRegisterOnService(user.getTurId(), currentId, null);
					}
				}
				registerGCMInBackground(user.getTurId(),response);
			} else{
				// getServerInformed returns a boxed value from Boolean.valueOf, so the identity
				// test against Boolean.FALSE holds whenever the flag is false.
				if(getServerInformed(user.getTurId())==Boolean.FALSE){
					LogsHelper.d(TAG, "Re-inform server. RegId: "+regId);				
					registerOnServer(user.getTurId(), response);
				}else{
					if(response!=null)
						response.onServiceResponse(0);
				}			
				LogsHelper.d(TAG, "RegId already available. RegId: "+regId);
			}
		}
		return regId;
	}
	
	private void registerGCMInBackground(final String user_id,final PushConstans.PushServerResponse response) {
		if(!mBusy){	// skip while a registration is already running
			mBusy = true;
			new AsyncTask<Void, Void, String>(){
				
				@Override
	            protected String doInBackground(Void... params) {
	                String msg = "";
	                try {
	                    if (gcm == null) {
	                        gcm = GoogleCloudMessaging.getInstance(mContext);
	                    }
	                    // The id is checked again on the worker thread, so a registration that
	                    // finished in the meantime is not repeated.
	                    if (TextUtils.isEmpty(getRegistrationId())) {
			                regId = gcm.register(PushConstans.SENDER_ID);
	                    
		                    LogsHelper.d(TAG, "registerInBackground - regId: "+ regId);
		                    msg = "Device registered, registration ID=" + regId;
		                    storeRegistrationId(regId);
	                    }
	                } catch (IOException ex) 
		                {
		                	LogsHelper.logException(ex);
		                	msg = "Error :" + ex.getMessage();   
		                	LogsHelper.d(TAG, "Error: "+msg);
		                }
	                LogsHelper.d(TAG, "AsyncTask completed: "+msg);
	                return msg;
	            }	         
	            @Override
	            protected void onPostExecute(String msg) {
	            	// onPostExecute runs on the main thread, so clearing mBusy here allows the
	            	// next registration only after this one has finished.
	            	mBusy=false;
					LogsHelper.d(TAG, "Registered with GCM Server."+msg);
	
					// regId can still hold a value from an earlier call when this GCM request
					// failed. registerOnServer reads the stored id itself and skips the call when
					// it is empty.
					if(regId!=null){						
						registerOnServer(user_id,response);
					}
	            }
	        }.execute(null, null, null);
		}
	}
	
	/**
	 * The key includes the user's turId, for example "servInf_12-34", so each account on the
	 * device tracks its own server state.
	 */
	private Boolean getServerInformed(final String user_id){
		final SharedPreferences prefs = mContext.getSharedPreferences(PushManager.class.getSimpleName(),Context.MODE_PRIVATE);
		return prefs.getBoolean(SERVER_INFORMED_ID+"_"+user_id, false);
	}
	private void setServerInformed(final String user_id, boolean value){
		final SharedPreferences prefs = mContext.getSharedPreferences(PushManager.class.getSimpleName(),Context.MODE_PRIVATE);
		prefs.edit().putBoolean(SERVER_INFORMED_ID+"_"+user_id, value).commit();
	}		
	/**
	 * Unregisters the selected user, or the current user when none is given, using the stored id
	 * even if it belongs to an older app version.
	 */
	public void stopService(final User selectedUser,final PushConstans.PushServerResponse response){
		LogsHelper.d(TAG, "Push Service try Stop");		
		User user=null;
		if(selectedUser!=null){
			user=selectedUser;
		}else{
			user=UserManager.getInstance().getCurrentUser();
		}
		if(user!=null)
			unRegisterOnService(user.getTurId(), getCurrentRegistrationId(), response);
	}  
		
	public void startService(final PushConstans.PushServerResponse response){
		LogsHelper.d(TAG, "Push Service try Start");
		register(response);				
	}  
	
	/**
	 * The id and the app version are written together, so getRegistrationId can reject the id
	 * after an update.
	 */
	private void storeRegistrationId(final String regId) {	
		if(!TextUtils.isEmpty(regId)){
			final String appVersion = DeviceHelper.getApplicationVersion();
			 final SharedPreferences prefs = NetturNewsApp.getAppContext().getSharedPreferences(PushManager.class.getSimpleName(),Context.MODE_PRIVATE);			 
		        final SharedPreferences.Editor editor = prefs.edit();
		        editor.putString(PREF_REG_ID, regId);
		        editor.putString(PREF_APP_VERSION, appVersion);	
		        editor.commit();
		}
	}
	
	/**
	 * Unlike getRegistrationId, this ignores the version check; it is used to find an old id that
	 * must be unregistered.
	 */
	private String getCurrentRegistrationId() {	
		 final SharedPreferences prefs = NetturNewsApp.getAppContext().getSharedPreferences(PushManager.class.getSimpleName(),Context.MODE_PRIVATE);
		 return prefs.getString(PREF_REG_ID, "");		
	}
	
	/**
	 * Returns "" for a missing id or one stored by another app version, which makes register
	 * request a fresh one.
	 */
	private String getRegistrationId(){
		 final SharedPreferences prefs = NetturNewsApp.getAppContext().getSharedPreferences(PushManager.class.getSimpleName(),
	                Context.MODE_PRIVATE);
		 String id = prefs.getString(PREF_REG_ID, "");		 
		 if (TextUtils.isEmpty(id)) {
			 LogsHelper.i(TAG, "RegistrationId not found.");
			 id = "";
		 }else{
			 if(!isRegIdForCurrentVersion())
				 id = "";
		 }		 
		 return id;
	}
	
	private boolean isRegIdForCurrentVersion() {	
		boolean result=false;
		final SharedPreferences prefs = NetturNewsApp.getAppContext().getSharedPreferences(PushManager.class.getSimpleName(),
                Context.MODE_PRIVATE);
		String version = prefs.getString(PREF_APP_VERSION, "");
		String currentVersion = DeviceHelper.getApplicationVersion();	
		if(!version.equals(currentVersion)){
			LogsHelper.i(TAG, "isRegIdForCurrentVersion: App version changed.");
		}else{
			result=true;
		}
		return result;	
	}	
	
	/**
	 * Sends the stored id to the server and sets the server-informed flag only on success, so a
	 * failed attempt is retried on the next register call.
	 */
	private void registerOnServer(final String user_id, final PushConstans.PushServerResponse response) {
		if(!TextUtils.isEmpty(user_id)){ 
			final String regId= getRegistrationId();
			if(!TextUtils.isEmpty(regId)){
				LogsHelper.i(TAG, "Google Play registration ... TurId ="+user_id+" Reg Id="+regId);
				PushServerUtilities.register(user_id, regId, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responseString) {
						LogsHelper.d("PUSH REGISTERED RESP",responseString);
						if(!TextUtils.isEmpty(responseString)){
							try {
								JSONObject jsonResponseObj = new JSONObject(responseString);	
								if (jsonResponseObj.has("response")){
									String responseStatus = jsonResponseObj.getJSONObject("response").getString("status");
									// Status OK, or status ERR with code 6, counts as success and
									// sets the flag. Other ERR codes, a missing "response" object,
									// a JSON error or an empty body report -1. Any other status
									// leaves the callback uncalled.
									if("OK".equals(responseStatus)){
										setServerInformed(user_id, true);
										if(response!=null)
											response.onServiceResponse(0);
									}else{
										if("ERR".equals(responseStatus)){
											if(jsonResponseObj.getJSONObject("response").has("code")&&jsonResponseObj.getJSONObject("response").getInt("code")==6){
												setServerInformed(user_id, true);
												if(response!=null)
													response.onServiceResponse(0);
											}else{
												if(response!=null)
													response.onServiceResponse(-1);
											}												
										}
									}	
								}else{
									if(response!=null)
										response.onServiceResponse(-1);
								}
							} catch (JSONException e) {
								LogsHelper.logException(e,false);
								if(response!=null)
									response.onServiceResponse(-1);
							}
						}else{
							if(response!=null)
								response.onServiceResponse(-1);
						}						
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogsHelper.e("XX REG ERR", volleyError.toString()+" "+volleyError.getStackTrace());
						if(response!=null)
							response.onServiceResponse(-1);						
					}
				});
			}else{
				LogsHelper.w(TAG, "Register: Registration Id is NULL");
			}
		}
	}
	
	/**
	 * Mirrors registerOnServer but clears the server-informed flag on success, so a later register
	 * call informs the server again.
	 */
	private void unRegisterOnService(final String user_id,String current_reg_id,final PushConstans.PushServerResponse response){
		if(!TextUtils.isEmpty(user_id)){	
			if(!TextUtils.isEmpty(current_reg_id)){
				PushServerUtilities.unregister(user_id, current_reg_id, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responseString) {
						LogsHelper.e("XX UNREG", responseString);
						if(!TextUtils.isEmpty(responseString)){
							try {
								JSONObject jsonResponseObj = new JSONObject(responseString);	
								if (jsonResponseObj.has("response")){
									String responseStatus = jsonResponseObj.getJSONObject("response").getString("status");
									if("OK".equals(responseStatus)){
										setServerInformed(user_id, false);								
										if(response!=null)
											response.onServiceResponse(0);
									}else{
										if("ERR".equals(responseStatus)){
											if(jsonResponseObj.getJSONObject("response").has("code")&&jsonResponseObj.getJSONObject("response").getInt("code")==6){
												setServerInformed(user_id, false);						        		    
												if(response!=null)
													response.onServiceResponse(0);
											}else{
												if(response!=null)
													response.onServiceResponse(-1);
											}												
										}
									}	
								}else{
									if(response!=null)
										response.onServiceResponse(-1);
								}
							} catch (JSONException e) {
								LogsHelper.logException(e,false);
								if(response!=null)
									response.onServiceResponse(-1);
							}
						}else{
							if(response!=null)
								response.onServiceResponse(-1);
						}						
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogsHelper.e("XX UNREG ERR", volleyError.toString()+" "+volleyError.getStackTrace());
						if(response!=null)
							response.onServiceResponse(-1);						
					}
				});
			}else{
				LogsHelper.w(TAG, "UnRegister: Registration Id is NULL");			
			}
		}
	}
	public interface IPushMessageListener{
		public void onPushReceive(final PushMessage push);
		public void onPushRemoved(final PushMessage push);
	}
}
