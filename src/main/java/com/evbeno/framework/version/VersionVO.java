/*
 * Read-only holder of six version strings; it has getters but no setters or constructor arguments,
 * so nothing in this class itself ever assigns the fields.
 */
package com.evbeno.framework.version;

/**
 * 接口 GetAppVersion 输出的版本信息，各字段都是字符串
 */
public class VersionVO {
	private String version;
	private String minVersion;
	private String downloadUrl;
	private String description;
	private String title;
	private String ticker;

	public String getVersion() {
		return version;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public String getTicker() {
		return ticker;
	}
}
