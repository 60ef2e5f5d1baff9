/*
 * Builds Volley POST requests that register or unregister a user's GCM registration id on the push
 * server. The user, the action and the regId go in the query string. Each request is queued
 * through RestRequest and also returned to the caller.
 */
package com.meldalia.netturnews.push;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.meldalia.netturnews.requests.RestRequest;

public final class PushServerUtilities {
	
	/**
	 * Only registration also sends platformId=1; the unregister request leaves it out.
	 */
	public static StringRequest register(String userTurId,String regId, Response.Listener<String> listener, Response.ErrorListener errorListener){
		StringRequest request=new StringRequest(Request.Method.POST, "https://push.example/android.notification.rst?user="+userTurId+"&act=register&platformId=1&regId="+regId, listener, errorListener);
		RestRequest.getInstance().addRequest(request);
		
		return request;
	}
	
	public static StringRequest unregister(String userTurId,String regId, Response.Listener<String> listener, Response.ErrorListener errorListener){
		StringRequest request=new StringRequest(Request.Method.POST, "https://push.example/android.notification.rst?user="+userTurId+"&act=unregister&regId="+regId, listener, errorListener);
		RestRequest.getInstance().addRequest(request);
		
		return request;
	}
}
