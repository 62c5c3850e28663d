/* Stand-in for the Umeng share SDK's image: from a URL, or from a drawable of the app. */
package com.umeng.socialize.media;

import android.content.Context;
import android.text.TextUtils;

public class UMImage {

    private String url;
    private int resId;

    public UMImage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("image url is empty");
        }
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
