/*
 * Moves download progress reports onto the Android main thread. sendMessage wraps a ProgressBean
 * in a message for a main-looper handler, and handleMessage unpacks it into onProgress.
 */
package com.evbeno.framework.service.progress;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler {
	private static final int DOWNLOAD_PROGRESS = 0x1;

	/**
	 * Built with the main looper, so messages from sendMessage are queued on the main thread
	 * whichever thread sends them.
	 */
	public ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());

	public DownloadProgressHandler() {

	}

	@Override
	public void sendMessage(ProgressBean progressBean) {
		mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
	}

	@Override
	protected void handleMessage(Message message) {
		switch (message.what) {
			case DOWNLOAD_PROGRESS:
				ProgressBean progressBean = (ProgressBean) message.obj;
				onProgress(progressBean.getRequest(), progressBean.getResponseBody(), progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
				break;
		}
	}
}
