/*
 * Receives download events on the UI thread: progress against a total, the finished APK file, or
 * the failed Retrofit call with its error.
 */
package com.evbeno.framework.version;

import android.support.annotation.UiThread;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface TaskHandlingListener {
	@UiThread
	void onDowning(long progress, long total);

	@UiThread
	void onCompleted(File apk);

	@UiThread
	void onFailed(Call<ResponseBody> call, Throwable t);

}
