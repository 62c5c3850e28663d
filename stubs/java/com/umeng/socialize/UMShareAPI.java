/*
 * Stand-in for the Umeng share SDK's UMShareAPI. The SDK reads the results that the platforms'
 * apps send back; no platform app is reached here, so there is none to read.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
