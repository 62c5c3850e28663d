/*
 * Asks the system to open a downloaded APK for installation, starting from the application
 * context.
 */
package com.evbeno.framework.utils;

import android.content.Intent;
import android.net.Uri;

import com.evbeno.application.DGBApplication;

import java.io.File;

public class SysUtil {

    /**
     * 请系统安装下载好的安装包
     */
    public static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the start comes from the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DGBApplication.getApplication().startActivity(intent);
    }
}
