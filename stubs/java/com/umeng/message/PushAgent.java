/*
 * Stand-in for the Umeng push SDK's PushAgent: it reaches no push server. enable() registers this
 * device with a token made here and kept (see UmengRegistrar); handle() is the one inlet through
 * which a run or a test hands an arriving message to the registered handlers, as the SDK does.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private String alias;
    private String aliasType;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** The SDK counts app starts for its statistics; there is nothing to send them to here. */
    public void onAppStart() {
    }

    public void setDebugMode(boolean debugMode) {
    }

    /** Registers this device and hands its token to the callback on the main thread. */
    public void enable(IUmengRegisterCallback callback) {
        String deviceToken = UmengRegistrar.register(context);
        mainHandler.post(() -> callback.onRegistered(deviceToken));
    }

    public void setAlias(String alias, String aliasType) {
        this.alias = alias;
        this.aliasType = aliasType;
    }

    public String getAlias() {
        return alias;
    }

    public String getAliasType() {
        return aliasType;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    /**
     * A message arrives: a custom message goes to the message handler; a notification, whose click
     * is taken as made (there is no status bar to show it in here), goes to the click handler.
     * Both run on the main thread, as in the SDK.
     */
    public void handle(UMessage msg) {
        mainHandler.post(() -> {
            if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
                if (messageHandler != null) messageHandler.dealWithCustomMessage(context, msg);
            } else if (notificationClickHandler != null) {
                notificationClickHandler.dealWithCustomAction(context, msg);
            }
        });
    }
}
