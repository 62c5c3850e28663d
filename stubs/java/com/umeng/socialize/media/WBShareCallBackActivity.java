/*
 * Stand-in for the Umeng share SDK's Weibo callback activity: the SDK reads Weibo's answer here;
 * no Weibo app is reached, so it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
