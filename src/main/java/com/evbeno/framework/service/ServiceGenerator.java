/*
 * Builds Retrofit services on one shared OkHttp client and reports download progress. The client's
 * network interceptor wraps the body of each successful response in ProgressResponseBody. As that
 * body is read, each read step is sent as a ProgressBean to every registered ProgressHandler, on
 * the thread doing the read. createService reads apiBaseUrl at call time and sets the Rx calls to
 * run on the io scheduler.
 */
package com.evbeno.framework.service;

import android.os.Handler;
import android.os.Looper;

import com.evbeno.framework.service.progress.ProgressBean;
import com.evbeno.framework.service.progress.ProgressHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

/**
 * 生成接口服务；每个已登记的 ProgressHandler 都会收到客户端读取的每个成功响应体的进度
 */
public class ServiceGenerator {

    /**
     * 接口服务器地址，默认是本机上的接口服务器（stubs/server），运行或测试时可以改
     */
    public static String apiBaseUrl = "http://localhost:8080/";

    /**
     * A copy-on-write list, so handlers can be added or removed while a network thread is
     * iterating over it.
     */
    private static final List<ProgressHandler> progressHandlers = new CopyOnWriteArrayList<>();

    /**
     * One client is shared by all services, so every service gets the progress wrapping.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                // 只报告成功响应的进度，错误页不算下载
                if (!response.isSuccessful()) return response;
                // The request is kept in the wrapper so each progress report can say which call it
                // belongs to.
                return response.newBuilder()
                        .body(new ProgressResponseBody(chain.request(), response.body()))
                        .build();
            })
            .build();

    /**
     * Builds a new Retrofit on each call. Changing apiBaseUrl therefore affects only services
     * created afterwards.
     */
    public static <S> S createService(Class<S> serviceClass) {
        // 请求在 io 线程上执行，订阅方不必自己切线程
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .client(httpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // Call 的回调在主线程上
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        return retrofit.create(serviceClass);
    }

    public static void addProgressHandler(ProgressHandler progressHandler) {
        progressHandlers.add(progressHandler);
    }

    public static void removeProgressHandler(ProgressHandler progressHandler) {
        progressHandlers.remove(progressHandler);
    }

    /**
     * Passes content type and length through to the wrapped body, and counts bytes as its source
     * is read.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final Request request;
        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        ProgressResponseBody(Request request, ResponseBody responseBody) {
            this.request = request;
            this.responseBody = responseBody;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and reused, so repeated source() calls share one running count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                    long totalBytesRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // A read returning -1 means the body is exhausted. That last read adds
                        // nothing and reports done.
                        boolean done = bytesRead == -1;
                        // For example, reads of 8192 and 2000 bytes and then -1 give reports of
                        // 8192, 10192, and 10192 with done set.
                        totalBytesRead += done ? 0 : bytesRead;
                        for (ProgressHandler handler : progressHandlers) {
                            // Each handler is called synchronously on the reading thread.
                            // contentLength() is -1 when the server sent no length.
                            handler.sendMessage(new ProgressBean(request, ProgressResponseBody.this,
                                    totalBytesRead, contentLength(), done));
                        }
                        return bytesRead;
                    }
                });
            }
            return bufferedSource;
        }
    }
}
