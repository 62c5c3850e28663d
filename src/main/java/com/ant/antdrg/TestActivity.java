/*
 * Test activity that loads a fixed shop page; the back key steps through history, or exits the
 * process only on a second press within two seconds.
 */
package com.ant.antdrg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaActivity;

public class TestActivity extends CordovaActivity {
	/**
	 * Static, so the armed state is shared by all instances; a timer clears it two seconds after
	 * it is set.
	 */
	private static Boolean isExit = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadUrl("http://m.shop.example/");
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// With history, the parent handles the key; otherwise the double-press exit logic
				// runs and false is returned.
				if(appView.canGoBack())
				return super.onKeyDown(keyCode,event);
				exitBy2Click();
				return false;
		}
		return false;
	}
	public void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			System.exit(0);
		}
	}
}
