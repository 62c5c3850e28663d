/*
 * Application class that fills the web-page hook early and then starts background library setup.
 * attachBaseContext sets MainModuleInterface.extendWebHandle so http/https pages open in
 * ExtendCordovaActivity. onCreate publishes the singleton and only afterwards runs
 * InitModuleHelper, whose field initializer reads it.
 */
package com.evbeno.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;

import com.ant.antdrg.ExtendCordovaActivity;
import com.ant.antdrg.MainActivity;
import com.evbeno.MainModuleInterface;

/**
 * 和Application类相关的工作放到这里来:
 * 可以决定从Module module到 app module中调用哪个Activity
 */
public class DGBApplication extends Application {

    private static DGBApplication dgbApplication;
    /**
     * Read by InitModuleHelper's notification click handler; a null value is treated as background
     * there, so MainActivity gets started.
     */
    public static MainActivity mainActivity;

    public static synchronized DGBApplication getApplication() {
        return dgbApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);//解决 65536 bug
        MainModuleInterface.extendWebHandle = new MainModuleInterface.ExtendWebHandle() {
            @Override
            public void showWebPageWhenSchemeIsHttpOrHttps(Context context, Uri uri) {
                Intent intent = new Intent(context, ExtendCordovaActivity.class);
                intent.setData(uri);
                context.startActivity(intent);
            }

            @Override
            public boolean isOpenExtendWebHandle(Activity activity) {
                // Gives false only when the caller is already an ExtendCordovaActivity; any other
                // activity gets true.
                return !(activity instanceof ExtendCordovaActivity);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the helper is built: InitModuleHelper reads getApplication() in a field
        // initializer and would call a method on null otherwise.
        dgbApplication = this;
        InitModuleHelper initModuleHelper = new InitModuleHelper();
        initModuleHelper.initAction();
    }



}
