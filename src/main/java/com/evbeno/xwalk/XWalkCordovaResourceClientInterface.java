/*
 * Callbacks for the start, the finish and the percent progress of an XWalkView page load.
 */
package com.evbeno.xwalk;

import org.xwalk.core.XWalkView;

public interface XWalkCordovaResourceClientInterface {
    public void onLoadStarted(XWalkView view, String url);

    public void onLoadFinished(XWalkView view, String url);

    public void onProgress(XWalkView view, int progressInPercent);
}
