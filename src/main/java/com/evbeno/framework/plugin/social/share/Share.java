/*
 * Provides a Cordova plugin with two actions. "showBoard" opens the share board of the shared
 * share singleton on the UI thread. Its listener answers the JavaScript callback later, reusing
 * the caller's JSON object with platform, state and sometimes message added. "getDeviceToken"
 * answers at once with the push registration id. Registering as the activity-result callback sends
 * activity results here, and onActivityResult passes them to UMShareAPI so the share flow can
 * finish.
 */
package com.evbeno.framework.plugin.social.share;

import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends CordovaPlugin {

    /**
     * Static, so every instance of this plugin uses the same share object.
     */
    private static com.evbeno.umeng.social.share.Share share = com.evbeno.umeng.social.share.Share.getInstance();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Turns the SDK platform into the short name sent to JavaScript. For example, SINA gives
     * "sinaweibo", and any platform not listed gives "unknownPlatform". A null platform throws
     * NullPointerException from the switch.
     */
    private String translatePlatform(SHARE_MEDIA platform) {
        String _platform;
        switch (platform) {
            case WEIXIN:
                _platform = "wx";
                break;
            case WEIXIN_CIRCLE:
                _platform = "wxcircle";
                break;
            case QQ:
                _platform = "qq";
                break;
            case QZONE:
                _platform = "qzone";
                break;
            case SINA:
                _platform = "sinaweibo";
                break;
            default:
                _platform = "unknownPlatform";
        }
        return _platform;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("showBoard".equals(action)) {
            // A missing or non-object first argument throws JSONException out of execute.
            // optString then gives "" for any absent key.
            final JSONObject jsonObject = args.getJSONObject(0);

            final String title = jsonObject.optString("title");
            final String text = jsonObject.optString("text");
            final String shareUrl = jsonObject.optString("shareUrl");
            final String imageUrl = jsonObject.optString("imageUrl");

            // The callbacks change the caller's own object, so the reply echoes title, text,
            // shareUrl and imageUrl. State is 0 for success, 1 for error and 2 for cancel.
            final UMShareListener umShareListenerImpl = new UMShareListener() {

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Logger.d("onResult");

                    final String _platform = translatePlatform(platform);

                    try {
                        jsonObject.putOpt("platform", _platform);
                        jsonObject.putOpt("state", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callbackContext.success(jsonObject);
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Logger.d("onError");

                    // When t is null the message stays null, and putOpt leaves the "message" key
                    // out.
                    String message = null;
                    if (null != t) {
                        t.printStackTrace();
                        message = t.getMessage();
                    }

                    final String _platform = translatePlatform(platform);

                    try {
                        jsonObject.putOpt("platform", _platform);
                        jsonObject.putOpt("state", 1);
                        jsonObject.putOpt("message", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callbackContext.error(jsonObject);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Logger.d("onCancel");

                    final String _platform = translatePlatform(platform);

                    try {
                        jsonObject.putOpt("platform", _platform);
                        jsonObject.putOpt("state", 2);
                        // A cancel is sent through the error callback with a fixed message, not
                        // through success.
                        jsonObject.putOpt("message", "被取消了");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callbackContext.error(jsonObject);
                }
            };

            // execute may run off the main thread, so the board, which shows UI, is opened through
            // runOnUiThread.
            cordova.getActivity().runOnUiThread(() ->
                    share.showBoard(cordova.getActivity(), title, text, shareUrl, imageUrl, umShareListenerImpl)
            );

            // Without this, the activity result from the share screen would not reach
            // onActivityResult below.
            cordova.setActivityResultCallback(this);

            // Returns before the share finishes. The listener answers the callback later.
            return true;
        } else if("getDeviceToken".equalsIgnoreCase(action)){
            String device_token = UmengRegistrar.getRegistrationId(cordova.getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                // If the registration id is null, putOpt leaves the key out and an empty object is
                // sent.
                jsonObject.putOpt("deviceToken", device_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(jsonObject);
            return true;
        }
        // False tells Cordova the action is unknown.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The share SDK gets the result before the base plugin handling.
        UMShareAPI.get(cordova.getActivity()).onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
