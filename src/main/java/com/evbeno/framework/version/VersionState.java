/*
 * Keeps the server's advertised app update (version code, name, download URL, description,
 * mandatory flag) and the state of the downloaded APK in one SharedPreferences file. It also reads
 * the installed package's versionCode and versionName through PackageManager and compares them
 * with the stored values. setNewVersionInfo fills the keys that the getters and the
 * checkVersionCode and checkVersionName overloads read, and clearVersionInfo resets them so that
 * those checks pass again. The preferences handle is opened once, when the class loads, so the
 * application object must already exist before any member is first used.
 */
package com.evbeno.framework.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evbeno.application.DGBApplication;

/**
 * 版本管理
 */
public class VersionState {
    /**
     * Opened in the static initializer, so DGBApplication.getApplication() must return a non-null
     * application before this class is first touched.
     */
    private static SharedPreferences appSP = DGBApplication.getApplication().getSharedPreferences("versionController", Context.MODE_APPEND);

    /**
     * 设置新版本信息
     */
    public static void setNewVersionInfo(String newVersionCode, String newVersionName, String newVersionDescription, String newVersionUrl, String updateNeccessary) {
        SharedPreferences.Editor editor = appSP.edit();
        // Integer.valueOf throws NumberFormatException for null or non-numeric text. That happens
        // before commit, so none of the new values is stored in that case.
        editor.putInt("newVersionCode", Integer.valueOf(newVersionCode));
        editor.putString("newVersionName", newVersionName);
        editor.putString("newVersionUrl", newVersionUrl);
        editor.putString("description", newVersionDescription);
        // The flag is stored as true only when the argument is the letter Y in either case, and
        // false for anything else, null included.
        editor.putBoolean("isUpdateNeccessary", "Y".equalsIgnoreCase(updateNeccessary) || "y".equalsIgnoreCase(updateNeccessary));
        // commit writes synchronously, so the getters read the new values as soon as this returns.
        editor.commit();
    }

    /**
     * 清除新版本信息
     */
    public static void clearVersionInfo() {
        SharedPreferences.Editor editor = appSP.edit();
        // Zero matches the default in getNewVersionCode, so after clearing,
        // checkVersionCode(context) reports no newer version for any installed code of 0 or more.
        editor.putInt("newVersionCode", 0);
        // Putting null removes the key, so getNewVersionName and the other string getters fall
        // back to their empty-string defaults.
        editor.putString("newVersionName", null);
        editor.putString("newVersionUrl", null);
        editor.putString("description", null);
        editor.putBoolean("isUpdateNeccessary", false);
        editor.commit();
    }

    private static void insertStringToAppSP(String key, String value) {
        SharedPreferences.Editor editor = appSP.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 根据包名获取packageinfo
     *
     * @param context 上下文
     * @return PackageInfo
     * @throws NameNotFoundException
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks only for the basic package data; a missing package surfaces as
        // NameNotFoundException to every caller below.
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packageInfo;
    }


    /**
     * 获取app的当前版本
     *
     * @return int
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {

        PackageInfo packageInfo = getPackageInfo(context);
        int localVersion = packageInfo.versionCode;

        return localVersion;
    }


    /**
     * 获取配置的版本
     *
     * @return
     */
    public static int getNewVersionCode() {
        // Returns 0 when no version info was ever stored or after clearVersionInfo.
        return appSP.getInt("newVersionCode", 0);
    }

    /**
     * 获取配置更新app的Url地址
     *
     * @return String
     */
    public static String getUpdateUrl() {
        return appSP.getString("newVersionUrl", "");

    }

    /**
     * 获取配置的新版本versionName
     *
     * @return
     */
    public static String getNewVersionName() {
        return appSP.getString("newVersionName", "");
    }

    /**
     * 获取app的当前版本versionName
     *
     * @return
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageInfo(context);
        String localVersion = packageInfo.versionName;

        return localVersion;
    }

    /**
     * 检验新版本versionCode号是否不高于当前版本
     *
     * @param newVersionCode 新版本号
     * @return true | false
     */
    public static boolean checkVersionCode(Context context, int newVersionCode) throws PackageManager.NameNotFoundException {
        int localVersionCode = getVersionCode(context);
        // Example: stored 13 and installed 12 gives false, so a newer build is advertised; stored
        // 12 or 11 gives true.
        return newVersionCode <= localVersionCode ? true : false;
    }

    /**
     * 检验配置的新版本versionCode号是否不高于当前版本
     *
     * @return true | false
     */
    public static boolean checkVersionCode(Context context) throws PackageManager.NameNotFoundException {
        int newVersionCode = getNewVersionCode();
        return checkVersionCode(context, newVersionCode);
    }

    /**
     * 检验版本versionName号是否相同
     *
     * @param newVersionName 新版本名
     * @return true | false
     */
    public static boolean checkVersionName(Context context, String newVersionName) throws PackageManager.NameNotFoundException {
        // A missing or empty advertised name counts as a match, so a cleared name never reports a
        // difference.
        if (TextUtils.isEmpty(newVersionName)) {
            return true;
        }
        newVersionName = newVersionName == null ? "" : newVersionName;
        String localVersionName = getVersionName(context);
        // The comparison ignores case, so "1.2.0-RC" matches "1.2.0-rc"; a null installed
        // versionName never matches a non-empty name.
        return newVersionName.equalsIgnoreCase(localVersionName) ? true : false;
    }

    /**
     * 检验版本versionName号是否相同
     *
     * @return true | false
     */
    public static boolean checkVersionName(Context context) throws PackageManager.NameNotFoundException {
        String newVersionName = getNewVersionName();
        return checkVersionName(context, newVersionName);
    }

    /**
     * 检验版本versionCode，获取包信息失败时视为通过
     *
     * @return
     */
    public static boolean checkVersion(Context context) {
        boolean vc;
        try {
            // If the package lookup fails, the exception is logged and the result is true, the
            // same as "no newer version".
            vc = checkVersionCode(context);
            return vc;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * 获取新版的版本信息描述
     *
     * @return
     */
    public static String getNewVersionDescription() {
        return appSP.getString("description", "");
    }

    /**
     * 设置新版的apk是否下载完成
     *
     * @param isCompleted 是否下载完成
     */
    public static void setNewApkDownloadCompleted(boolean isCompleted) {
        SharedPreferences.Editor et = appSP.edit().putBoolean("isApkCompleted", isCompleted);
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getNewApkDownloadCompleted sees the change immediately.
        et.apply();
    }

    /**
     * 新版的apk是否下载完成
     *
     * @return true|false
     */
    public static boolean getNewApkDownloadCompleted() {
        boolean isCompleted = appSP.getBoolean("isApkCompleted", false);
        return isCompleted;
    }

    /**
     * 设置新版的apk文件路径
     *
     * @param apkFilePath apk的路径
     */
    public static void setApkFilePath(String apkFilePath) {
        SharedPreferences.Editor et = appSP.edit().putString("VersionApkFile", apkFilePath);
        et.apply();
    }


    /**
     * 新版的apk文件路径
     *
     * @return 路径
     */
    public static String getApkFilePath() {
        // Returns null until setApkFilePath has been called.
        String apkFilePath = appSP.getString("VersionApkFile", null);
        return apkFilePath;
    }

    public static boolean isUpdateNeccessary() {
        // False when nothing is stored, after clearVersionInfo, or when the flag was set from
        // anything other than Y.
        return appSP.getBoolean("isUpdateNeccessary", false);
    }
}
