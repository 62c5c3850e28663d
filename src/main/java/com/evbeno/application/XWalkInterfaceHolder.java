/*
 * Static relay for web-view load events: each method forwards to resourceClientInterface and does
 * nothing while it is null.
 */
package com.evbeno.application;

import com.evbeno.xwalk.XWalkCordovaResourceClientInterface;

import org.xwalk.core.XWalkView;

public class XWalkInterfaceHolder {

    /**
     * Whoever sets this receives progress, load-start and load-finish events; setting null
     * silences them.
     */
    public static XWalkCordovaResourceClientInterface resourceClientInterface;

    public static void onProgress(XWalkView xWalkView, int progressInPercent){
        if(resourceClientInterface!=null)
            resourceClientInterface.onProgress(xWalkView,progressInPercent);
    }
    public static void onLoadStarted(XWalkView xWalkView, String url){
        if(resourceClientInterface!=null)
            resourceClientInterface.onLoadStarted(xWalkView,url);
    }
    public static void onLoadFinished(XWalkView xWalkView, String url){
        if(resourceClientInterface!=null)
            resourceClientInterface.onLoadFinished(xWalkView,url);
    }

}
