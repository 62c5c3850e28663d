/*
 * Base fragment that lets a hosted Cordova page get activity calls a fragment is not given. It
 * registers on BaseCordovaActivityEventBus in onCreate and unregisters in onDestroy, so events
 * reach it only between those two calls. onActivityEvent matches the event name against the three
 * constants and casts the positional arguments into a call to an overridable no-op hook. The other
 * empty methods are hooks for subclasses, and finish closes the host activity.
 */
package com.evbeno.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.evbeno.eventbus.BaseCordovaActivityEvent;
import com.evbeno.eventbus.BaseCordovaActivityEventBus;

import org.greenrobot.eventbus.Subscribe;

/**
 * 承载 Cordova 页面的 fragment 的基类。
 * fragment 收不到所在 Activity 的 onNewIntent、onWindowFocusChanged 和 startActivityForResult，
 * 由 Activity 在 BaseCordovaActivityEventBus 上发出对应事件，这里转成同名的调用。
 */
public class BaseCordovaLifeCycleFragment extends Fragment {

    /**
     * These values must equal the names the host activity posts; an event with any other name is
     * ignored.
     */
    public static final String EVENT_NEW_INTENT = "onNewIntent";
    public static final String EVENT_WINDOW_FOCUS_CHANGED = "onWindowFocusChanged";
    public static final String EVENT_START_ACTIVITY_FOR_RESULT = "startActivityForResult";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseCordovaActivityEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        BaseCordovaActivityEventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onActivityEvent(BaseCordovaActivityEvent event) {
        // The arguments are positional, and a poster using another order or type makes these casts
        // throw ClassCastException.
        Object[] args = event.eventArgs;
        if (EVENT_NEW_INTENT.equals(event.eventName)) {
            onNewIntent((Intent) args[0]);
        } else if (EVENT_WINDOW_FOCUS_CHANGED.equals(event.eventName)) {
            // Unboxed to boolean, so a null argument throws NullPointerException.
            onWindowFocusChanged((Boolean) args[0]);
        } else if (EVENT_START_ACTIVITY_FOR_RESULT.equals(event.eventName)) {
            // requestCode is unboxed from Integer; options may be null, since casting null to
            // Bundle is allowed.
            eventStartActivityForResult((Intent) args[0], (Integer) args[1], (Bundle) args[2]);
        }
    }

    protected void onNewIntent(Intent intent) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * 所在 Activity 调用了 startActivityForResult
     */
    public void eventStartActivityForResult(Intent intent, int requestCode, Bundle options) {
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    public void displayError(String title, String message, String button, boolean exit) {
    }

    public void onMessage(String id, Object data) {
    }

    public void onCreateOptionsMenu(Menu menu) {
    }

    public void finish() {
        // getActivity() returns null once the fragment is detached, and the call then throws
        // NullPointerException.
        getActivity().finish();
    }
}
