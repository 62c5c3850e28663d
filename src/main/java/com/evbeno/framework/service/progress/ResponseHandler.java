/*
 * A Handler bound to a given Looper that passes each message it dispatches to the
 * ProgressHandler's handleMessage, so handling runs on that looper's thread.
 */
package com.evbeno.framework.service.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResponseHandler extends Handler {
	private final ProgressHandler progressHandler;

	public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
		super(looper);
		this.progressHandler = progressHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		progressHandler.handleMessage(msg);
	}
}
