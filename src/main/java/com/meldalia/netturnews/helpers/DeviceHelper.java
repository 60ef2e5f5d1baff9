/*
 * Answers questions about the installed app and the device through the PackageManager of the
 * app-wide context or of a passed one. Each lookup of the app's own package catches
 * NameNotFoundException and returns a fallback: false, an empty string or 0. Play Store presence
 * is detected by searching the installed package list for either of two package names.
 */
package com.meldalia.netturnews.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meldalia.netturnews.NetturNewsApp;

import java.util.List;

public class DeviceHelper {
    final private static String GooglePlayStorePackageNameOld = "com.google.market";
    final private static String GooglePlayStorePackageNameNew = "com.android.vending";

    public static boolean isInstalledOnSdCard() {
        boolean installedOnSdCard = false;
        Context context = NetturNewsApp.getAppContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            // The result is true only when the FLAG_EXTERNAL_STORAGE bit is set in the app's
            // flags.
            if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                installedOnSdCard = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return installedOnSdCard;
    }

    public static boolean isGooglePlayAvailable(Context ctx){
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data, so
        // such a store still counts as present.
        List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages( PackageManager.GET_UNINSTALLED_PACKAGES );
        boolean googlePlayStoreInstalled = false;
        // The loop stops at the first package that matches either name.
        for ( PackageInfo packageInfo : packages ) {
            if(packageInfo.packageName.equals(GooglePlayStorePackageNameOld) || packageInfo.packageName.equals(GooglePlayStorePackageNameNew)) {
                googlePlayStoreInstalled = true;
                break;
            }
        }

        return googlePlayStoreInstalled;
    }
    public static String getApplicationVersion(){
        PackageManager manager = null;
        String versionText = "";
        try {
            manager = NetturNewsApp.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(NetturNewsApp.getAppContext().getPackageName(), 0);
            // Example: versionName "2.1" and versionCode 30 give "2.1 [30]".
            versionText = info.versionName + " [" + info.versionCode + "]";
        } catch (PackageManager.NameNotFoundException e) {}

        return versionText;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getApplicationVersionCode(){
        PackageManager manager = null;
        int versionCode = 0;
        try {
            manager = NetturNewsApp.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(NetturNewsApp.getAppContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionCode;
    }

    /**
     * Returns only versionName, without the bracketed code that getApplicationVersion adds.
     */
    public static String getApplicationVersionSimpleFormat(){
        PackageManager manager = null;
        String versionText = "";
        try {
            manager = NetturNewsApp.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(NetturNewsApp.getAppContext().getPackageName(), 0);
            versionText = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionText;
    }

}
