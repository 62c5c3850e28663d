/*
 * Handles the network side of updating. checkAppVersion runs the version request on a new thread
 * and delivers only successful responses on the main thread. download streams the apk to a file
 * and passes progress, failure and completion to the registered TaskHandlingListener list. The
 * static isDowning flag is set when a download call is created and cleared on cancel, failure or
 * completion, and its state is shared across instances. Progress comes from a
 * DownloadProgressHandler registered with ServiceGenerator and matched by URL. The body is written
 * on an io worker, and the results are posted back to the main thread.
 */
package com.evbeno.framework.version;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evbeno.framework.service.CustomResponse;
import com.evbeno.framework.service.DGBService;
import com.evbeno.framework.service.ServiceGenerator;
import com.evbeno.framework.service.progress.DownloadProgressHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VersionControllerService {
    private DGBService service;
    private Call<ResponseBody> downApkCall;
    private Observable<CustomResponse> appVersionCall;
    private List<TaskHandlingListener> listeners;
    private static boolean isDowning = false;

    public VersionControllerService() {
        service = ServiceGenerator.createService(DGBService.class);
    }
    /**
     * 检查服务器是否有新版本
     */
    public void checkAppVersion(Subscriber subscriber) {
        appVersionCall =service.getAppVersion();
        // The filter drops responses that CustomResponse.isResultSuccess rejects, so the
        // subscriber's onNext sees only successful results.
        appVersionCall.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(rep -> CustomResponse.isResultSuccess(rep)).subscribe(subscriber);
    }

    public static boolean isDowning() {
        return isDowning;
    }

    /**
     * Does nothing unless a download is running. Cancelling the Retrofit call makes its enqueued
     * callback report failure, and that failure reaches the listeners.
     */
    public void cancleUpdate() {
        if (isDowning && downApkCall != null) {
            isDowning = false;
            downApkCall.cancel();
        }
    }

    void addOnTaskCompleteListener(TaskHandlingListener taskCompleteListener) {
        if (taskCompleteListener != null) {
            if (listeners == null) {
                listeners = new ArrayList<TaskHandlingListener>();
            }
            // Duplicates are detected with equals, so a cached listener registered on every update
            // is held only once.
            if (!listeners.contains(taskCompleteListener)) {
                listeners.add(taskCompleteListener);
            }
        }
    }

    public void download(@NonNull final String downUrl, @NonNull final String targetFilePath) {
        if (!isDowning) {
            final File targetFile = new File(targetFilePath);
            final DownloadProgressHandler progressHandler = new DownloadProgressHandler() {
                @Override
                public void onProgress(Request request, ResponseBody responseBody, long bytesRead, long contentLength, boolean done) {
                    String url = null;
                    try {
                        // If the URL cannot be read, url stays null, and the check below treats it
                        // as a non-matching request.
                        url = request.url().toString();
                    } catch (Exception e) {

                    }
                    // only track progress of the apk download itself
                    if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(downUrl)) {
                        onDown(bytesRead, contentLength);
                        if (done) {
                            // a length of -1 is unknown: the end of the body is then the whole apk
                            if (contentLength != -1 && bytesRead != contentLength) {
                                // A body that ends short of its declared length counts as a
                                // failure, for example 3,000,000 bytes read of 6,000,000.
                                onFail(null, new Throwable("下载失败，请重试！"));
                            }
                            // Once its request is done, the handler removes itself so that later
                            // calls do not report into it.
                            ServiceGenerator.removeProgressHandler(this);
                        }
                    }
                }
            };
            ServiceGenerator.addProgressHandler(progressHandler);
            // The outer !isDowning check makes this condition always true, so each download builds
            // a fresh Call for the URL and marks itself running.
            if (downApkCall == null || !isDowning) {
                downApkCall = service.downloadFileWithDynamicUrlSync(downUrl);
                isDowning = true;
            }
            downApkCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Writing runs on an io worker. A failed write posts a failure back to the
                        // main thread, while a successful one posts completion from inside
                        // writeResponseBodyToDisk.
                        Schedulers.io().createWorker().schedule(() ->
                        {
                            if (!writeResponseBodyToDisk(response.body(), targetFile)) {
                                AndroidSchedulers.mainThread().createWorker().schedule(() -> onFailure(null, new Throwable("下载失败，请检查存储空间是否不足")));
                            }
                        });

                    } else {
                        // Responses that are not successful go down the same failure path as
                        // network errors.
                        onFailure(call, new Throwable("网络错误"));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // a failed or cancelled download reads no more, so its progress handler goes
                    ServiceGenerator.removeProgressHandler(progressHandler);
                    onFail(call, t);
                }
            });
        }
    }


    final boolean writeResponseBodyToDisk(ResponseBody body, File targetFile) {
        try (InputStream inputStream = body.byteStream();
             OutputStream outputStream = new FileOutputStream(targetFile)) {
            // Copies in 4096-byte chunks until read returns -1. try-with-resources closes both
            // streams on every exit.
            byte[] fileReader = new byte[4096];

            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();
            AndroidSchedulers.mainThread().createWorker().schedule(() -> onCompleted(targetFile));
            return true;
        } catch (IOException e) {
            // An IO error notifies nobody here. The caller turns the false result into a failure
            // callback.
            return false;
        }
    }

    void onFail(Call<ResponseBody> call, Throwable t) {
        isDowning = false;
        // Cancels the call only if it has started and was not already cancelled.
        if (downApkCall != null && downApkCall.isExecuted() && !downApkCall.isCanceled()) {
            downApkCall.cancel();
        }
        if (listeners != null) {
            for (TaskHandlingListener listener : listeners) {
                listener.onFailed(call, t);
            }
        }
    }

    void onDown(long downloadSize, long dataLength) {
        if (listeners != null) {
            for (TaskHandlingListener listener : listeners) {
                listener.onDowning(downloadSize, dataLength);
            }
        }
    }

    //完成情况下才会，调用此处的回调
    void onCompleted(File file) {
        isDowning = false;
        if (listeners != null) {
            for (TaskHandlingListener listener : listeners) {
                listener.onCompleted(file);
            }
        }
        // Unlike onFail, completion drops every listener, so the next download must register its
        // listeners again.
        listeners = null;
    }

}
