/*
 * Turns the notification's update and cancel button broadcasts into calls to two abstract methods
 * that subclasses implement.
 */
package com.evbeno.framework.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbeno.constant.BroadcastAction;

/**
 * 通知栏“更新”“取消”按钮的广播
 */
public abstract class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Comparing on the constant means a null action matches neither branch, and any other
		// action is ignored.
		if (BroadcastAction.VERSION_ACTION_BTN.equals(action)) {
			onUpdateBtnClick();
		} else if (BroadcastAction.VERSION_CANCEL_BTN.equals(action)) {
			onCancelClick();
		}
	}

	public abstract void onUpdateBtnClick();

	public abstract void onCancelClick();
}
