/*
 * Receives broadcasts declared for it in the manifest and only logs their action. It starts no
 * work and keeps no state.
 */
package com.meldalia.netturnews.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalia.netturnews.helpers.LogsHelper;

public class NotificationsStartupReceiver extends BroadcastReceiver
{
	private static final String TAG = "NN NotificationsStartupReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
	
		LogsHelper.i(TAG,"NotificationsStartupReceiver OnReceive : "+action);
	}			
}
