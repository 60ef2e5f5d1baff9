/*
 * Holds the push module's shared constants and two small helpers. displayMessage sends a local
 * broadcast with DISPLAY_MESSAGE_ACTION and the text in EXTRA_MESSAGE. isPlatformSupported reports
 * whether Google Play services can be used, and PushServerResponse is the callback PushManager
 * uses to report the outcome of server calls.
 */
package com.meldalia.netturnews.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.helpers.LogsHelper;

public class PushConstans {
	public static final String TAG = "BBPush";
	public static final String TAG_STARTUP_RECEIVER = "BBPush Startup";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public final static String SERVICE_URL_PUSH_UNREGISTER = "";
	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.meldalia.netturnews.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";	
	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * PushManager passes 0 when the server accepted or already had the request, and -1 for any
	 * error or unreadable response.
	 */
	public interface PushServerResponse {
		public abstract void onServiceResponse(int resultCode);
	}		
	
	/**
	 * Returns null when Google Play services report SUCCESS. Otherwise it returns a localized
	 * message for display, and any exception during the check gives that same message.
	 */
	public static String isPlatformSupported() {
		
		String platformNotSupportedMessage = null;
		
		try {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(NetturNewsApp.getAppContext()) != ConnectionResult.SUCCESS) {
				platformNotSupportedMessage = NetturNewsApp.getAppContext().getResources().getString(R.string.notifications_error_platform_not_supported_google);
			}
		} catch (Exception e) {
			LogsHelper.logException(e);
			platformNotSupportedMessage = NetturNewsApp.getAppContext().getResources().getString(R.string.notifications_error_platform_not_supported_google);
		}
		
		return platformNotSupportedMessage;
	}		
}
