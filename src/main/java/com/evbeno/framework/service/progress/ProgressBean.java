/*
 * An immutable record of one read step of a response body, made by ServiceGenerator: the request,
 * the body being read, bytes read so far, its declared length and whether the end was reached.
 */
package com.evbeno.framework.service.progress;

import okhttp3.Request;
import okhttp3.ResponseBody;

public class ProgressBean {
	private final Request request;
	private final ResponseBody responseBody;
	private final long bytesRead;
	private final long contentLength;
	/**
	 * True only for the final report, when the read returned -1.
	 */
	private final boolean done;

	public ProgressBean(Request request, ResponseBody responseBody, long bytesRead, long contentLength, boolean done) {
		this.request = request;
		this.responseBody = responseBody;
		this.bytesRead = bytesRead;
		this.contentLength = contentLength;
		this.done = done;
	}

	public Request getRequest() {
		return request;
	}

	public ResponseBody getResponseBody() {
		return responseBody;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public long getContentLength() {
		return contentLength;
	}

	public boolean isDone() {
		return done;
	}
}
