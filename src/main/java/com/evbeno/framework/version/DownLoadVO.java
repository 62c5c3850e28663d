/*
 * Plain bean describing a download: its URL, an integer file hash code, an identifier and a
 * completion flag, each exposed through a getter and setter with no checks.
 */
package com.evbeno.framework.version;

public class DownLoadVO {
	private String url;
	private int fileHashCode;
	private String Id;
	private boolean isCompleted;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileHashCode() {
		return fileHashCode;
	}

	public void setFileHashCode(int fileHashCode) {
		this.fileHashCode = fileHashCode;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean completed) {
		isCompleted = completed;
	}
}
