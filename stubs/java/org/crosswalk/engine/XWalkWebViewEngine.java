/*
 * Stand-in for Crosswalk's Cordova engine, built on Cordova's system web view engine. config.xml's
 * "webview" preference names it, so each Cordova view is an XWalkView. As the Crosswalk engine did,
 * its clients hand the page's events to the app's hooks: load progress, start and finish to
 * XWalkInterfaceHolder, and a followed http or https link to MainModuleInterface.extendWebHandle.
 */
package org.crosswalk.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.evbeno.MainModuleInterface;
import com.evbeno.application.XWalkInterfaceHolder;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.xwalk.core.XWalkView;

public class XWalkWebViewEngine extends SystemWebViewEngine {

    public XWalkWebViewEngine(Context context, CordovaPreferences preferences) {
        super(new XWalkView(context), preferences);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        webView.setWebViewClient(new SystemWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MainModuleInterface.ExtendWebHandle handle = MainModuleInterface.extendWebHandle;
                Uri uri = Uri.parse(url);
                boolean isHttp = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
                if (isHttp && handle != null && handle.isOpenExtendWebHandle(cordova.getActivity())) {
                    handle.showWebPageWhenSchemeIsHttpOrHttps(cordova.getActivity(), uri);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                XWalkInterfaceHolder.onLoadStarted((XWalkView) view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                XWalkInterfaceHolder.onLoadFinished((XWalkView) view, url);
            }
        });
        webView.setWebChromeClient(new SystemWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                XWalkInterfaceHolder.onProgress((XWalkView) view, newProgress);
            }
        });
    }
}
