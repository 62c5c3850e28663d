/*
 * Callback for transfer progress: bytes read, total length and a done flag.
 */
package com.evbeno.framework.service.progress;

import okhttp3.Request;
import okhttp3.ResponseBody;

public interface ProgressListener {
	void onProgress(Request request, ResponseBody responseBody, long bytesRead, long contentLength, boolean done);
}
