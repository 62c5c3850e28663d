/*
 * Stand-in for the Umeng push SDK's UTrack: the SDK reports opened and dismissed messages to its
 * server; here each report goes to the log under the tag "UTrack".
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final UTrack instance = new UTrack();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "click " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.i("UTrack", "dismissed " + msg.msg_id);
    }
}
