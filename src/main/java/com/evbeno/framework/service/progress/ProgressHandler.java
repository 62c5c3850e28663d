/*
 * Takes ProgressBean updates through sendMessage and handles them as Message objects in
 * handleMessage, which ResponseHandler calls.
 */
package com.evbeno.framework.service.progress;

import android.os.Message;

/**
 * 接收 ServiceGenerator 发来的进度，由 ResponseHandler 转到它的线程上处理
 */
public abstract class ProgressHandler implements ProgressListener {

	public abstract void sendMessage(ProgressBean progressBean);

	protected abstract void handleMessage(Message message);
}
