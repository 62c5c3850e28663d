/*
 * Declares Retrofit HTTP endpoints: fixed-path version, cache and open-image queries that emit
 * CustomResponse through RxJava Observables, plus downloads of any URL, either as a Call or as an
 * Observable.
 */
package com.evbeno.framework.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DGBService {
	/**
	 * 获取App最新版本号
	 */
	@GET("GetAppVersion")
	Observable<CustomResponse> getAppVersion();
	/**
	 * 下载文件
	 */
	@Streaming
	@GET
	Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

	/**
	 * 下载文件
	 */
	@GET
	Observable<ResponseBody> rxDownloadFileWithDynamicUrlSync(@Url String fileUrl);

	/**
	 * 获取缓存信息
	 */
	@GET("GetPageCacheVersion")
	Observable<CustomResponse> getPageCacheVersion();

	/**
	 * 获取APP首页开屏加载图片集合的版本号
	 */
	@GET("GetAppOpenImagesVersion")
	Observable<CustomResponse> getAppOpenImagesVersion();

	/**
	 * 获取APP首页开屏加载图片集合的url
	 */
	@GET("GetAppOpenImagesUrl")
	Observable<CustomResponse> getAppOpenImagesUrl();


	/**
	 * CustomResponse.isResultSuccess compares reply codes against this value.
	 */
	String Code_Success = "0";
}
