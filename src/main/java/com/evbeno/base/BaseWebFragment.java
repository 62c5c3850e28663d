/*
 * Fragment that hosts a Cordova web view and drives it from the fragment lifecycle. onCreateView
 * inflates the layout, reads config.xml preferences and the launch URL, applies fullscreen
 * settings, builds the Cordova interface and web view, then loads the launch URL with history and
 * cache cleared. Most lifecycle and menu callbacks forward to the web view or its plugin manager
 * once the view exists. Plugin messages come back through onMessage, which routes load errors to
 * onReceivedError and exit to finish. A refresh button in the layout, hidden at start, reloads the
 * launch URL from scratch.
 */
package com.evbeno.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ant.antdrg.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础用于加载网页的 fragment
 */

public class BaseWebFragment extends BaseCordovaLifeCycleFragment {

    /**
     * Created in onCreateView before init(), which hands it to the web view and plugin manager.
     */
    protected CordovaInterfaceImpl cordovaInterface;
    protected CordovaWebView cordovaWebView;
    protected LinearLayout selfView;
    /**
     * Set only when Fullscreen is on at API 19 or higher; the flags themselves are applied in
     * onWindowFocusChanged.
     */
    protected boolean immersiveMode;
    /**
     * Empty until loadConfig runs; clearRefresh ignores an empty or null value.
     */
    protected String launchUrl = "";
    /**
     * Re-read from the KeepRunning preference on every loadUrl, with true as the default; passed
     * to pause and resume handling.
     */
    protected boolean keepRunning = true;
    protected int failedCount = 0;
    protected ArrayList<PluginEntry> pluginEntries;
    /**
     * Parsed Cordova preferences with the fragment's arguments attached; null until loadConfig.
     */
    protected CordovaPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selfView = (LinearLayout) inflater.inflate(R.layout.activity_index, null);
        // Must run first: the fullscreen checks, makeWebViewEngine and init all read preferences,
        // which are null before this call.
        loadConfig();

        // SetFullscreen is folded into Fullscreen so the single check below handles both keys.
        if(preferences.getBoolean("SetFullscreen", false)) {
            preferences.set("Fullscreen", true);
        }

        if(preferences.getBoolean("Fullscreen", false)) {
            // Example: Fullscreen true on API 19+ → only immersiveMode is set and the flags wait
            // for window focus; below that, FLAG_FULLSCREEN is set on the window at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.immersiveMode = true;
            } else {
                this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }


        this.cordovaInterface = makeCordovaInterface();

        if(savedInstanceState != null) {
            // Saved Cordova state is restored before init, so onCordovaInit can hand it to the
            // plugin manager.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }

        init();
        selfView.findViewById(R.id.refresh).setVisibility(View.GONE);//默认先把刷新按钮隐藏了
        // Clearing before the first load makes the launch URL the start of history and fetches it
        // fresh.
        cordovaWebView.clearHistory();
        cordovaWebView.clearCache();
        loadUrl(launchUrl);
        selfView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRefresh();
            }
        });
        return selfView;
    }

    private BaseWebFragment generateWebFragment( String title, String launchUrl) {
        Bundle b = new Bundle();
        // Stored under the launchUrl key, which is the key loadConfig looks up.
        b.putString("launchUrl", launchUrl);
        b.putString("title", title);
        BaseWebFragment webFragment = new BaseWebFragment();
        webFragment.setArguments(b);
        return webFragment;
    }

    protected void loadConfig() {
        Bundle bundle = this.getArguments();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this.getActivity());
        preferences = parser.getPreferences();
        // Attaches the fragment's arguments to the preferences, so they are consulted along with
        // the values parsed from config.xml.
        preferences.setPreferencesBundle(bundle);
        // A non-null launchUrl argument wins; otherwise, with or without a bundle, config.xml's
        // launch URL is used. Example: arguments holding only a title → the parser's URL.
        if(bundle != null) {
            Object nullOrUrl = bundle.get("launchUrl");
            if(nullOrUrl != null) {
                this.launchUrl = (String)nullOrUrl;
            } else {
                this.launchUrl = parser.getLaunchUrl();
            }
        } else {
            this.launchUrl = parser.getLaunchUrl();
        }

        this.pluginEntries = parser.getPluginEntries();
        // Also sets up Cordova's static Config for code that reads configuration globally.
        Config.init(this.getActivity());
    }


    /**
     * Subclasses may override this factory, but onPause casts cordovaInterface to
     * WebFragmentCordovaInterface, so any other type returned here fails there.
     */
    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new WebFragmentCordovaInterface((AppCompatActivity) this.getActivity());

    }

    // activityResultCallback 是 protected 的，只有子类能读
    private class WebFragmentCordovaInterface extends CordovaInterfaceImpl {
        WebFragmentCordovaInterface(AppCompatActivity activity) {
            super(activity);
        }

        @Override
        public Object onMessage(String id, Object data) {
            // Relays plugin messages posted through the interface to the fragment's own onMessage.
            BaseWebFragment.this.onMessage(id, data);
            return null;
        }

        /**
         * Lets onPause see whether a plugin is waiting for an activity result.
         */
        boolean hasActivityResultCallback() {
            return activityResultCallback != null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.cordovaWebView != null) {
            this.cordovaWebView.handleDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.cordovaWebView != null) {
            // A pending activity-result callback forces keepRunning, so the plugin waiting for the
            // result is not paused. Example: preference false but a callback pending →
            // handlePause(true).
            boolean keepRunning = this.keepRunning || ((WebFragmentCordovaInterface) this.cordovaInterface).hasActivityResultCallback();
            this.cordovaWebView.handlePause(keepRunning);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(this.cordovaWebView != null) {
            this.cordovaWebView.onNewIntent(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.cordovaWebView != null) {
            this.getActivity().getWindow().getDecorView().requestFocus();
            this.cordovaWebView.handleResume(this.keepRunning);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.cordovaWebView != null) {
            this.cordovaWebView.handleStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(this.cordovaWebView != null) {
            this.cordovaWebView.handleStart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && this.immersiveMode) {
            this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    @Override
    public void eventStartActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.eventStartActivityForResult(intent, requestCode, options);
        // Records the request code so Cordova's onActivityResult can match the returned result to
        // the waiting plugin.
        cordovaInterface.setActivityResultRequestCode(requestCode);
    }

    //系统startActivityResult: 两个都会调用
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onReceivedError(int errorCode, final String description, final String failingUrl) {
        // With an errorUrl preference that differs from the failing URL, that page is shown
        // instead; the inequality stops a loop when errorUrl itself fails.
        final String errorUrl = this.preferences.getString("errorUrl", null);
        if(errorUrl != null && !failingUrl.equals(errorUrl) && cordovaWebView != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Loads errorUrl inside the web view and clears history, so Back does not
                    // return to the failed page.
                    cordovaWebView.showWebPage(errorUrl, false, true, null);
                }
            });
        } else {
            // Any code except ERROR_HOST_LOOKUP hides the web view and shows a non-exiting dialog
            // with the description and URL; a host-lookup failure shows nothing.
            final boolean exit = errorCode != WebViewClient.ERROR_HOST_LOOKUP;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(exit) {
                        cordovaWebView.getView().setVisibility(View.GONE);
                        displayError("Application Error", description + " (" + failingUrl + ")", "OK", false);
                    }

                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        if(this.cordovaWebView != null) {
            // Menu callbacks are broadcast to plugins as messages whose id is the callback's name.
            this.cordovaWebView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(this.cordovaWebView != null) {
            this.cordovaWebView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(this.cordovaWebView != null) {
            this.cordovaWebView.getPluginManager().postMessage("onOptionsItemSelected", item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMessage(String id, Object data) {
        Logger.d("id:" + id + ", data : " + data);
        if ("onReceivedError".equals(id)) {
            // The payload must be a JSONObject with errorCode, description and url; a missing key
            // raises JSONException, which is only printed.
            JSONObject d = (JSONObject) data;
            try {
                this.onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cordova's callback state is written into outState before the superclass saves it.
        this.cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(this.cordovaWebView == null) {
            return;
        } else {
            PluginManager pm = this.cordovaWebView.getPluginManager();
            if(pm != null) {
                pm.onConfigurationChanged(newConfig);
            }
        }
    }


    public void loadUrl(String url) {
        // Requires init to have run, since cordovaWebView is used without a null check.
        this.keepRunning = this.preferences.getBoolean("KeepRunning", true);
        this.cordovaWebView.loadUrlIntoView(url, true);
    }

    protected void init() {
        this.cordovaWebView = makeWebView();
        // The web view is appended after the layout's existing children and fills the rest.
        this.selfView.addView(this.cordovaWebView.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // init is skipped for an already initialized view, but onCordovaInit runs either way so
        // the interface is bound to the plugin manager.
        if(!this.cordovaWebView.isInitialized()) {
            this.cordovaWebView.init(cordovaInterface, this.pluginEntries, this.preferences);
        }

        this.cordovaInterface.onCordovaInit(this.cordovaWebView.getPluginManager());
        String volumePref = this.preferences.getString("DefaultVolumeStream", "");
        // Case-insensitive: DefaultVolumeStream Media or media routes the hardware volume keys to
        // the music stream; the empty default leaves the stream alone.
        if("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

    }

    protected CordovaWebView makeWebView() {
        // Engine type comes from preferences through Cordova's createEngine; overriding these two
        // factories swaps the view or engine.
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(getActivity(), this.preferences);
    }

    @Override
    public void displayError(final String title, final String message, final String button, final boolean exit) {
        // Posted to the UI thread so callers on any thread can use it. The dialog cannot be
        // cancelled, so only its button closes it. If building or showing it throws, the fragment
        // finishes instead.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                    dlg.setMessage(message);
                    dlg.setTitle(title);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(button, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(exit) {
                                finish();
                            }

                        }
                    });
                    dlg.create();
                    dlg.show();
                } catch (Exception e) {
                    finish();
                }

            }
        });
    }


    protected void clearRefresh(){
        // Needs both a web view and a non-empty launch URL, otherwise the tap does nothing.
        // History and cache are cleared first so the reload matches the initial load.
        if (this.cordovaWebView!=null&&this.launchUrl != null && this.launchUrl.length()>0){
            this.cordovaWebView.clearHistory();
            this.cordovaWebView.clearCache();
            loadUrl(this.launchUrl);
        }

    }
}
