/*
 * Performs one-time library setup for the application: icon fonts, the logger, push messaging and
 * social-share keys. initAction hands all of it to one computation-scheduler worker, so the steps
 * run in order off the calling thread and initAction returns before they finish. Push setup
 * registers the device, aliases it by its token, and installs a click handler that opens a pushed
 * URL either in the running MainActivity or by launching it. The context field comes from the
 * DGBApplication singleton, so the class must be created after that singleton is set.
 */
package com.evbeno.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ant.antdrg.MainActivity;
import com.ant.antdrg.R;
import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.evbeno.framework.Develop;
import com.evbeno.framework.icon.FontawesomeWebFontModule;
import com.joanzapata.iconify.Iconify;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

public class InitModuleHelper {

    /**
     * Application context rather than an Activity, so it is not tied to any screen; it is resolved
     * when the helper is constructed.
     */
    private Context context = DGBApplication.getApplication().getApplicationContext();
    private Subscription finishTimer;
    public void initAction(){
        // Fonts first, then logger, then push and social, all sequential on the same worker;
        // nothing waits for them, so code running right after onCreate cannot assume they are
        // ready.
        Schedulers.computation().createWorker().schedule(()->{
            initFontawesomeWebFont();
            initLogger();
            initUM();
        });
    }

    private void initLogger() {
        Logger.init("**达工宝**DGB**")                 // default PRETTYLOGGER or use just init()
                .setMethodCount(3)            // default 2
                .setLogLevel(LogLevel.FULL);  // default LogLevel.FULL
    }

    public void initUM(){
        // Push registration runs before the social keys are set; the two do not depend on each
        // other.
        initUMPush();
        initUMSocial();
    }

    private void initUMSocial() {
        // Each platform gets its own key and secret pair from string resources; swapping arguments
        // between the two setters would register the wrong credentials.
        String qqAppKey = context.getString(R.string.qq_app_key);
        String qqSecret = context.getString(R.string.qq_secret_key);
        String wxAppKey = context.getString(R.string.wx_app_key);
        String wxSecret = context.getString(R.string.wx_secret_key);
        PlatformConfig.setWeixin(wxAppKey, wxSecret);
        PlatformConfig.setQQZone(qqAppKey, qqSecret);
    }

    private void initUMPush() {
        PushAgent mPushAgent = PushAgent.getInstance(context);

        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.setDebugMode(false);
        mPushAgent.onAppStart();
        // The callback receives the registration token; new Handler() binds to the Looper of the
        // thread delivering it, and setAlias runs on that Looper afterwards.
        mPushAgent.enable(deviceToken -> {
            new Handler().post(()->{
                if (Develop.is){
                }
                // 别名用本设备的 device token，按别名推送只到这台设备
                mPushAgent.setAlias(deviceToken , "demos");
            });
        });

        //消息通知处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Logger.d(msg.toString());
                boolean isClickOrDismissed = true;
                if(isClickOrDismissed) {
                    //对自定义消息的打开统计进行统计
                    UTrack.getInstance(context).trackMsgClick(msg);
                } else {
                    //对自定义消息的忽略统计进行统计
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                }
                String messageType = msg.extra.get("messageType");
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        //消息点击通知处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Only messages whose extra map has messageType equal to openUrl, in any letter
                // case, are acted on; all others are ignored here.
                String messageType = msg.extra.get("messageType");

                if (messageType!=null && "openUrl".equalsIgnoreCase(messageType)){
                    String url = msg.extra.get("url");
                    // Example: app in background (importance exactly BACKGROUND) or no
                    // MainActivity recorded → a fresh MainActivity starts with the URL under the
                    // pushUrl extra; app visible → the existing activity loads the URL directly.
                    if (isBackground(DGBApplication.mainActivity)) {
                        Intent intent = new Intent(context, MainActivity.class);
                        // Needed because the handler's context is not guaranteed to be an
                        // Activity, and starting an activity from a non-Activity context without
                        // NEW_TASK throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pushUrl" , url);
                        context.startActivity(intent);
                    } else {
                        DGBApplication.mainActivity.loadUrl(url);
                    }
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private void initFontawesomeWebFont(){
        // Registers the web-font module with Iconify, then the bootstrap library's default icon
        // sets.
        Iconify.with(new FontawesomeWebFontModule());
        TypefaceProvider.registerDefaultIconSets();
    }

    // A null context counts as background, so that the main activity gets started
    public static boolean isBackground(Context context) {
        // Only the process named after the package is checked, and its importance must equal
        // IMPORTANCE_BACKGROUND exactly; for example IMPORTANCE_VISIBLE or IMPORTANCE_SERVICE
        // gives false. If that process is missing from the list, the result is also false.
        if (context != null) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
            return false;
        }
        return true;
    }
}
