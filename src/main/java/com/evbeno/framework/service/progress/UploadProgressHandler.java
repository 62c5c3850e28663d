/*
 * Upload counterpart of the download handler. sendMessage queues a ProgressBean on a main-looper
 * handler under UPLOAD_PROGRESS, and handleMessage matches that code and casts the bean back.
 */
package com.evbeno.framework.service.progress;

import android.os.Looper;
import android.os.Message;

public abstract class UploadProgressHandler extends ProgressHandler {
	/**
	 * Differs from the download code 0x1.
	 */
	private static final int UPLOAD_PROGRESS = 0x0;

	protected ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());

	public UploadProgressHandler() {

	}

	@Override
	public void sendMessage(ProgressBean progressBean) {
		mHandler.obtainMessage(UPLOAD_PROGRESS, progressBean).sendToTarget();
	}

	@Override
	protected void handleMessage(Message message) {
		switch (message.what) {
			case UPLOAD_PROGRESS:
				ProgressBean progressBean = (ProgressBean) message.obj;
				break;
		}
	}

}
