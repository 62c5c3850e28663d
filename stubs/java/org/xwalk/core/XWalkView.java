/*
 * Stand-in for Crosswalk's XWalkView, built on Cordova's system web view (see XWalkWebViewEngine).
 */
package org.xwalk.core;

import android.content.Context;

import org.apache.cordova.engine.SystemWebView;

public class XWalkView extends SystemWebView {

    public XWalkView(Context context) {
        super(context);
    }

    /** As Crosswalk does, a page without a title gives its URL. */
    @Override
    public String getTitle() {
        String title = super.getTitle();
        if (title == null || title.isEmpty()) {
            title = getUrl();
        }
        return title == null ? "" : title;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory();
    }
}
