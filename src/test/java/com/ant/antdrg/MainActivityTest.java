/*
 * Covers MainActivity and the app around it under Robolectric. Startup registers the activity on
 * DGBApplication, loads the launch page into the web view at id 100 and starts the IndexActivity
 * splash, which checks the page cache version; push and share setup then finish on a background
 * thread. Other tests send push messages that open a URL in the running app or start it, reach the
 * Share plugin through the Cordova bridge, and press back in TestActivity. Each test creates
 * TestSupport first so API calls reach its mock server.
 */
package com.ant.antdrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evbeno.application.DGBApplication;
import com.evbeno.framework.SharedPreference.SharedPreferenceManager;
import com.evbeno.index.IndexActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCH_PAGE = "file:///android_asset/www/index.html";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the application's queue of started intents and returns their class names in start
     * order; the queue is left empty, so a later call only sees new starts.
     */
    private List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theStartShowsTheSplashLoadsThePageAndSetsUpTheApp() throws Exception {
        TestSupport api = new TestSupport();
        // The server reports page cache version 1, which the splash is expected to store along
        // with setting the clear-cache flag.
        api.answer("GetPageCacheVersion", "\"1\"");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(main.get(), DGBApplication.mainActivity);
        assertEquals(LAUNCH_PAGE, shadowOf((WebView) main.get().findViewById(100)).getLastLoadedUrl());
        // The web view is the Crosswalk view, matching the engine named in the Cordova config
        // preference.
        assertTrue(main.get().findViewById(100) instanceof org.xwalk.core.XWalkView);
        assertTrue(startedActivities().contains(IndexActivity.class.getName()));

        // Robolectric only records the start intent, so the splash is built here by hand.
        IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ImageView welcome = (ImageView) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.welcome_bg, shadowOf(welcome.getDrawable()).getCreatedFromResId());
        // The splash closes on its own, so the test waits for it rather than asserting at once.
        TestSupport.waitFor("the splash to close", splash::isFinishing);
        assertTrue(api.asked.contains("/GetPageCacheVersion"));
        TestSupport.waitFor("the new page cache version", () -> "1".equals(SharedPreferenceManager.getMain().getString("pageCacheVersion", null)));
        assertTrue(SharedPreferenceManager.getMain().getBoolean("isNeedClearCache", false));

        // Setup runs on a background thread; the push alias is expected to become the device
        // registration id, under alias type demos.
        TestSupport.waitForAppSetup();
        TestSupport.waitFor("the push alias", () -> UmengRegistrar.getRegistrationId(app).equals(PushAgent.getInstance(app).getAlias()));
        assertEquals("demos", PushAgent.getInstance(app).getAliasType());
        assertFalse(UmengRegistrar.getRegistrationId(app).isEmpty());
        assertEquals("placeholder-wx-app-key", PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN)[0]);

        // Destroying the activity clears the static reference so it does not outlive the activity.
        main.destroy();
        assertNull(DGBApplication.mainActivity);
    }

    /**
     * Builds a push message whose extras ask to open a URL; a null url still yields a message.
     */
    private static UMessage message(String displayType, String url) {
        UMessage msg = new UMessage();
        msg.msg_id = "m1";
        msg.display_type = displayType;
        msg.extra.put("messageType", "openUrl");
        msg.extra.put("url", url);
        return msg;
    }

    @Test
    public void aPushedUrlOpensInTheRunningAppOrStartsIt() throws Exception {
        new TestSupport();
        TestSupport.waitForAppSetup();
        PushAgent push = PushAgent.getInstance(app);
        // A custom-type message without a URL is checked only for its single click-tracking log
        // line naming message m1.
        push.handle(message(UMessage.DISPLAY_TYPE_CUSTOM, null));
        TestSupport.waitFor("the tracking", () -> ShadowLog.getLogsForTag("UTrack").size() == 1);
        assertEquals("click m1", ShadowLog.getLogsForTag("UTrack").get(0).msg);

        // With MainActivity running, the earlier start intents are drained so the next check sees
        // only new ones.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        startedActivities();
        // A notification while the app runs loads the URL into the existing web view and starts no
        // activity.
        push.handle(message("notification", "http://m.shop.example/a"));
        TestSupport.waitFor("the page", () -> "http://m.shop.example/a".equals(shadowOf((WebView) main.get().findViewById(100)).getLastLoadedUrl()));
        assertTrue(startedActivities().isEmpty());

        // Reporting the app's process at background importance makes the same kind of message
        // start MainActivity in a new task, with the URL carried through to its web view.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        push.handle(message("notification", "http://m.shop.example/b"));
        TestSupport.waitFor("the start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://m.shop.example/b", shadowOf((WebView) started.findViewById(100)).getLastLoadedUrl());
    }

    /** What cordova.js does: a prompt that the Cordova bridge answers. */
    private static String prompt(WebView web, String defaultValue, String message) {
        // Sends one Cordova bridge message through the web chrome client's onJsPrompt, the command
        // in the default value and its arguments in the message, and returns the text the bridge
        // wrote into the result.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, LAUNCH_PAGE, message, defaultValue, result);
        return result.getStringResult();
    }

    @Test
    public void thePageSharesAndAsksForThePushTokenThroughTheSharePlugin() throws Exception {
        new TestSupport();
        TestSupport.waitForAppSetup();
        WebView web = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
        TestSupport.waitFor("the push registration", () -> !UmengRegistrar.getRegistrationId(app).isEmpty());
        // gap_init returns the bridge secret that every later gap and gap_poll message must carry.
        String secret = prompt(web, "gap_init:0", "");

        // getDeviceToken answers on callback id Share1 with the push registration id as
        // deviceToken.
        String answer = prompt(web, "gap:[" + secret + ",\"Share\",\"getDeviceToken\",\"Share1\"]", "[]");
        assertTrue(answer, answer.contains("Share1") && answer.contains("\"deviceToken\":\"" + UmengRegistrar.getRegistrationId(app) + "\""));

        // showBoard takes the share title, text and link and opens the board; picking the second
        // item reports platform wxcircle with state 0, which is collected later with gap_poll.
        prompt(web, "gap:[" + secret + ",\"Share\",\"showBoard\",\"Share2\"]",
                "[{\"title\":\"标题\",\"text\":\"内容\",\"shareUrl\":\"http://m.shop.example/\"}]");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信朋友圈", shadowOf(board).getItems()[1]);
        shadowOf(board).clickOnItem(1);
        String result = prompt(web, "gap_poll:" + secret, "0");
        assertTrue(result, result.contains("Share2") && result.contains("\"platform\":\"wxcircle\"")
                && result.contains("\"state\":0") && result.contains("\"title\":\"标题\""));
    }

    @Test
    public void testActivityGoesBackThenAsksBeforeItEndsTheProcess() throws Exception {
        // TestActivity opens with the outside page already loaded.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        WebView web = activity.findViewById(100);
        assertEquals("http://m.shop.example/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // A full down and up back key pair on the web view goes back once while history exists.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        // With no history the first back press returns false, shows a press-again toast and keeps
        // the activity; the second tries to end the process with status 0, which exitStatusOf
        // catches, and leaves the activity finishing.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Integer.valueOf(0), TestSupport.exitStatusOf(() ->
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(activity.isFinishing());
    }
}
