/*
 * Main Cordova activity. In onCreate it registers itself in DGBApplication.mainActivity, loads the
 * push URL from the intent or else the configured launch URL, shows the prologue, then starts
 * IndexActivity on top and runs the version check. onDestroy clears the registration.
 */
package com.ant.antdrg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evbeno.application.DGBApplication;
import com.evbeno.framework.version.VersionController;
import com.evbeno.index.IndexActivity;
import com.evbeno.prologue.PrologueImageManager;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference so other code can reach the running activity; onDestroy clears it.
		DGBApplication.mainActivity = this;

		// 由推送通知启动时，打开推送的地址
		String pushUrl = getIntent().getStringExtra("pushUrl");
		loadUrl(TextUtils.isEmpty(pushUrl) ? launchUrl : pushUrl);

		// 引导页
		PrologueImageManager.update();
		PrologueImageManager.action(this);
		// 启动页，盖在引导页之上
		startActivity(new Intent(this, IndexActivity.class));
		// 版本检查
		new VersionController(this).checkVersion();
	}

	/**
	 * Always goes back to launchUrl, even if the activity was opened with a pushUrl.
	 */
	public void reloadWebPage() {
		loadUrl(launchUrl);
	}

	@Override
	public void onDestroy() {
		// Only clears the reference if it still points here, so destroying an older instance does
		// not remove a newer one.
		if (DGBApplication.mainActivity == this) {
			DGBApplication.mainActivity = null;
		}
		super.onDestroy();
	}
}
