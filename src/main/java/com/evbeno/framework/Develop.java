/*
 * Exposes two global flags chosen from the APK's debuggable bit. A debuggable build gives is=true
 * and needFalse=false, and any other build gives is=false and needFalse=true.
 */
package com.evbeno.framework;

import android.content.pm.ApplicationInfo;

import com.evbeno.application.DGBApplication;

public class Develop {
    public static boolean is = true;
    public static boolean needFalse = false;

    // Release builds flip both flags
    static {
        // This runs on first use of the class, so the application object must already exist.
        // Otherwise the check returns false and the flags flip.
        if (!Develop.isApkDebugable()) {
            is = !is;
            needFalse = needFalse ? false : true;
        }
    }

    public static boolean isApkDebugable() {
        try {
            ApplicationInfo info = DGBApplication.getApplication().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}
