/*
 * Runs, under Robolectric, an activity that hosts BaseWebFragment and drives it through a scripted
 * session, printing what the shadows record at each step. HostActivity adds the fragment in
 * onCreate with the intent's extras as its arguments. It forwards onNewIntent,
 * onWindowFocusChanged and startActivityForResult as named events on BaseCordovaActivityEventBus,
 * which BaseCordovaLifeCycleFragment turns back into calls. The test loads a launch URL, clicks
 * the refresh view, and feeds two page failures through the web view client. It then switches
 * immersive mode on, fires the forwarded calls, and finally posts an exit message to the plugin
 * manager.
 */
package com.evbeno.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ant.antdrg.R;
import com.evbeno.eventbus.BaseCordovaActivityEvent;
import com.evbeno.eventbus.BaseCordovaActivityEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example: an activity that hosts BaseWebFragment and posts, on BaseCordovaActivityEventBus, the
 * calls a fragment does not get (new intent, focus change, startActivityForResult).
 * Run it under Robolectric: mvn -q test -Dtest=WebFragmentExample
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentExample {

    /**
     * Minimal host: a bare FrameLayout as content, the fragment inside it, and the three forwarded
     * calls.
     */
    public static class HostActivity extends AppCompatActivity {
        /**
         * Kept in a field so the test can reach the fragment after the activity is set up.
         */
        BaseWebFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // Derived from R.id.refresh so the container's id differs from it; the test later
            // looks up R.id.refresh inside the fragment's view and must not hit the container.
            container.setId(R.id.refresh + 1);
            setContentView(container);
            fragment = new BaseWebFragment();
            // 没有参数时载入 config.xml 的启动页；参数 launchUrl 可指定别的页面
            fragment.setArguments(getIntent().getExtras());
            // The framework FragmentManager is used because BaseCordovaLifeCycleFragment extends
            // android.app.Fragment. commitNow runs the transaction synchronously instead of
            // queuing it.
            getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Posted after super, so the activity's own handling of the intent comes first.
            post(BaseCordovaLifeCycleFragment.EVENT_NEW_INTENT, intent);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            post(BaseCordovaLifeCycleFragment.EVENT_WINDOW_FOCUS_CHANGED, hasFocus);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            // Posted before super, so subscribers see the request before the activity starts it.
            post(BaseCordovaLifeCycleFragment.EVENT_START_ACTIVITY_FOR_RESULT, intent, requestCode, options);
            super.startActivityForResult(intent, requestCode, options);
        }

        /**
         * The receiver reads the arguments by position, so each event must pass them in the order
         * onActivityEvent casts them: intent, then the boxed requestCode, then options.
         */
        private static void post(String eventName, Object... args) {
            BaseCordovaActivityEventBus.post(new BaseCordovaActivityEvent(eventName, args));
        }
    }

    @Test
    public void run() {
        Bundle args = new Bundle();
        args.putString("launchUrl", "http://m.shop.example/");
        // setup() takes the activity through create, start and resume. The launchUrl extra reaches
        // the fragment through getIntent().getExtras().
        HostActivity host = Robolectric.buildActivity(HostActivity.class, new Intent().putExtras(args)).setup().get();
        BaseWebFragment fragment = host.fragment;
        WebView web = (WebView) fragment.cordovaWebView.getView();
        System.out.println("fragment 载入 " + shadowOf(web).getLastLoadedUrl());

        View refresh = fragment.getView().findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
        refresh.performClick();
        System.out.println("刷新：清除缓存 " + shadowOf(web).wasClearCacheCalled() + "，重新载入 " + shadowOf(web).getLastLoadedUrl());

        // The first failure is on the launch URL. The second is on whatever the web view loaded
        // after that first error.
        fail(web, "http://m.shop.example/");
        System.out.println("载入出错，显示 " + shadowOf(web).getLastLoadedUrl());
        fail(web, shadowOf(web).getLastLoadedUrl());
        // Lets main-looper work queued by the error handling run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("错误页也出错，弹出对话框 " + ShadowDialog.getLatestDialog().isShowing());

        // Set directly on the fragment so the focus event below goes down its immersive path.
        fragment.immersiveMode = true; // as config.xml's Fullscreen preference makes it
        host.onWindowFocusChanged(true);
        System.out.println("获得焦点，隐藏系统栏 " + (host.getWindow().getDecorView().getSystemUiVisibility() == 5894));
        host.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 7, null);
        host.onNewIntent(new Intent("example.NEW_INTENT"));
        System.out.println("startActivityForResult 与 onNewIntent 已经转给 fragment");

        // Sends the "exit" message through the plugin manager, the same path a page's plugin
        // message would take.
        fragment.cordovaWebView.getPluginManager().postMessage("exit", null);
        System.out.println("页面要求退出，Activity 关闭 " + host.isFinishing());
    }

    /** A page that starts to load and fails, as the web view reports it. */
    static void fail(WebView web, String url) {
        // Calls the client's callbacks in the order a real load reports them: started first, then
        // the error for the same URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "连接超时", url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
