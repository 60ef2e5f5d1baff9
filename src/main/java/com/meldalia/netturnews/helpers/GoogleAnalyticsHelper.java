/*
 * Sends Google Analytics events through the Tracker held by the NetturNewsApp application. Every
 * overload ends in the three-string sendEvent, which logs the event as a warning and then builds
 * and sends the hit. The other overloads first resolve string resource ids through the app
 * context's resources.
 */
package com.meldalia.netturnews.helpers;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.NetturNewsApp;

public class GoogleAnalyticsHelper {
    private static final String TAG = GoogleAnalyticsHelper.class.toString();

    /**
     * The cast requires getAppContext to return the NetturNewsApp instance. A null label is logged
     * as "-" and passed to setLabel as null.
     */
    public static void sendEvent(String categoryName, String actionName, String labelName){
        LogsHelper.w(TAG, "GA: C[" + categoryName + "]A[" + actionName + "]L[" + ((labelName == null) ? "-" : labelName) + "]");

        NetturNewsApp application = (NetturNewsApp)NetturNewsApp.getAppContext();
        Tracker mTracker = application.getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(categoryName)
                        .setAction(actionName)
                        .setLabel(labelName)
                        .build()
        );
    }

    public static void sendEvent(int categoryNameResource, int actionNameResource, int labelNameResource){
        Context appContext =NetturNewsApp.getAppContext();

        // A label resource id of 0 means no label. Any other id is resolved with getString, which
        // throws Resources.NotFoundException for an unknown id.
        if(labelNameResource != 0){
            sendEvent(
                    appContext.getResources().getString(categoryNameResource),
                    appContext.getResources().getString(actionNameResource),
                    appContext.getResources().getString(labelNameResource));
        }else {
            sendEvent(
                    appContext.getResources().getString(categoryNameResource),
                    appContext.getResources().getString(actionNameResource),
                    null);
        }
    }

    public static void sendEvent(int categoryNameResource, int actionNameResource){
        // Passes 0, so the event goes out with a null label.
        sendEvent(categoryNameResource, actionNameResource, 0);
    }

    public static void sendEvent(String categoryName, String actionName, int labelNameResource){
        Context appContext =NetturNewsApp.getAppContext();

        if(labelNameResource != 0){
            sendEvent(categoryName, actionName, appContext.getResources().getString(labelNameResource));
        }else {
            sendEvent(categoryName, actionName, null);
        }
    }

    public static void sendEvent(int categoryNameResource, String actionName, int labelNameResource){
        Context appContext =NetturNewsApp.getAppContext();

        if(labelNameResource != 0){
            sendEvent(appContext.getResources().getString(categoryNameResource), actionName, appContext.getResources().getString(labelNameResource));
        }else {
            sendEvent(appContext.getResources().getString(categoryNameResource), actionName, null);
        }
    }
}
