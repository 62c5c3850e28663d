/*
 * Compares the installed app's version code with a server-supplied VersionVO and records the state
 * of a downloaded update package in shared preferences. The version checks parse the VO's strings
 * as integers and fall back to a fixed default when parsing fails. A saved download counts only if
 * its flag is set, its URL matches and the file still exists.
 */
package com.evbeno.framework.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evbeno.application.DGBApplication;

import java.io.File;

public class NewVersionState {
	VersionVO versionVO;

	public NewVersionState(VersionVO versionVO) {
		this.versionVO = versionVO;
	}

	/**
	 * Static, so every instance reads and writes the same preference file. It is loaded when the
	 * class initialises, so the application must already exist by then.
	 */
	private static SharedPreferences appSP = DGBApplication.getApplication().getSharedPreferences("versionController", Context.MODE_APPEND);

	public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		PackageManager pm = DGBApplication.getApplication().getPackageManager();
		PackageInfo pi = pm.getPackageInfo(DGBApplication.getApplication().getPackageName(), 0);
		return pi;
	}

	private int getVersionCode() {
		// Stays 0 if the package lookup fails.
		int version = 0;
		try {
			PackageInfo pi = getPackageInfo();
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	/**
	 * @return true: 本地版本低于最低版本，必须升级，否则返回false
	 */
	public boolean isUpdateNeccessary() {
		boolean isNeccessary = false;
		try {
			// A null or non-numeric minimum lands in the catch and leaves false, so the update is
			// not forced. Example: installed 5 and minimum 7 gives true.
			int newMinVersionCode = Integer.parseInt(versionVO.getMinVersion());

			int versionCode = getVersionCode();
			if (versionCode < newMinVersionCode) {
				isNeccessary = true;
			}
		} catch (Exception e) {
			// no op

		}
		return isNeccessary;
	}

	/**
	 * @return true: 已有最新版本，不需要升级，否则需要升级
	 * @use: 是否更新，验证版本
	 */
	public boolean checkVersionCode() {
		boolean bool = true;
		try {
			// Parses the latest version, not the minimum. A failure leaves true, meaning no
			// update. Installed 5 with latest 5 gives true; latest 6 gives false.
			int newMinVersionCode = Integer.parseInt(versionVO.getVersion());

			int versionCode = getVersionCode();
			if (versionCode < newMinVersionCode) {
				bool = false;
			}
		} catch (Exception e) {
			// no op

		}
		return bool;
	}


	/**
	 * @return true:安装包已下载成功，下载地址一致且文件存在，否则返回false;
	 */
	public boolean isUrlDownloadCompleted() {
		boolean isCompleted = false;
		try {
			boolean isApkDownloadCompleted = isNewApkDownloadCompleted();
			String url = versionVO.getDownloadUrl();
			// All three must hold: the completed flag, a case-insensitive match with the saved
			// URL, and an existing file at the saved path. A null current URL or a null path
			// throws, is caught, and returns false.
			if (isApkDownloadCompleted && url.equalsIgnoreCase(getUrlOfApkDownloadCompleted())) {

				File file = new File(getApkFilePath());
				if (file != null && file.exists()) {
					isCompleted = true;
				}
			}
			return isCompleted;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCompleted;
	}

	/**
	 * 设置安装包是否已下载完成
	 */
	public void setNewApkDownloadCompleted(boolean isCompleted) {
		SharedPreferences.Editor et = appSP.edit();
		et.putBoolean("isApkCompleted", isCompleted);

		et.apply();
	}

	/**
	 * 获得安装包是否已下载完成
	 */
	public boolean isNewApkDownloadCompleted() {
		return appSP.getBoolean("isApkCompleted", false);
	}

	/**
	 * 设置安装包存放地址
	 */
	public void setApkFilePath(String filePath) {
		SharedPreferences.Editor et = appSP.edit();
		et.putString("VersionApkFile", filePath);

		et.apply();
	}

	/**
	 * 获得安装包存放地址
	 */
	public String getApkFilePath() {
		return appSP.getString("VersionApkFile", null);
	}

	/**
	 * 设置downloadUrl保存，作为下次下载时比较，若不同，则不能直接安装
	 */
	public void setUrlOfApkDownloadCompleted(String downloadUrl) {
		SharedPreferences.Editor et = appSP.edit();
		et.putString("urlOfApkDownloadCompleted", downloadUrl);

		et.apply();
	}

	/**
	 * 获得downloadUrl保存
	 */
	public String getUrlOfApkDownloadCompleted() {
		return appSP.getString("urlOfApkDownloadCompleted", null);
	}
}
