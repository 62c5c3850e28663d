/*
 * Starts the app in Robolectric and watches it for a fixed wall-clock time, printing and
 * photographing whatever appears. start points the API base URL at a system property, then opens
 * MainActivity. It then loops in 50 ms steps, advancing the main looper, opening each activity the
 * app started, and calling look. look walks every opened activity's view tree for web views and
 * reports new URLs, finished activities, dialogs, notifications and toasts. The seen set and the
 * loaded map are shared across ticks, so each thing is reported once and each URL only when it
 * changes.
 */
package com.ant.antdrg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.evbeno.framework.service.ServiceGenerator;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app with Robolectric as its host: the host's part and no more. It creates the
 * application from the manifest, opens MainActivity, opens the activities the app starts, lets a
 * web view "load" each page it is given (Robolectric renders no page), and prints what shows
 * (activities, dialogs, notifications, toasts, intents started), saving a picture of each window
 * under target/screens. Run: mvn -q test -Dtest=AppLauncher [-Dapi=http://localhost:8080/] [-Dseconds=8]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Every activity opened, in order; finished ones stay here and are still scanned on each tick.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Everything already reported, of mixed types: web views, dialogs, notifications, toasts, and
     * "finished" key strings for closed activities.
     */
    private final Set<Object> seen = new HashSet<>();
    /**
     * Last URL printed for each web view, so a page is printed again only when its URL changes.
     */
    private final Map<WebView, String> loaded = new HashMap<>();
    private final File screens = new File("target/screens");
    /**
     * Running picture number, used as a two-digit prefix so file names sort in the order the
     * pictures were taken.
     */
    private int pictures;

    @Test
    public void start() throws Exception {
        // Must run before any activity creates a service, since ServiceGenerator reads apiBaseUrl
        // each time createService is called. Without -Dapi the current value is kept.
        ServiceGenerator.apiBaseUrl = System.getProperty("api", ServiceGenerator.apiBaseUrl);
        Application app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        say("应用 " + app.getClass().getName() + "，接口服务器 " + ServiceGenerator.apiBaseUrl);
        open(new Intent(app, MainActivity.class));

        // A wall-clock deadline; the default of 8 seconds gives 8000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 8);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Each tick sleeps 50 ms of real time and also advances the main looper's clock 50 ms,
            // so delayed tasks due in that window run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) open(started);
            look(app);
        }
        // After the run, prints the push registration id and the alias the app set.
        PushAgent push = PushAgent.getInstance(app);
        say("推送：device token " + UmengRegistrar.getRegistrationId(app) + "，别名 " + push.getAlias() + " / " + push.getAliasType());
    }

    private void open(Intent intent) throws Exception {
        Class<?> cls = null;
        // Only explicit intents carry a class. Class.forName throws if that class is not on the
        // classpath, and the exception ends the run.
        if (intent.getComponent() != null) cls = Class.forName(intent.getComponent().getClassName());
        // Implicit intents and components that are not activities, such as a service, are only
        // printed.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            say("启动外部 intent: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
            return;
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        activities.add(activity);
        say("打开 " + cls.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // Runs the work the new activity posted before its window is drawn to a picture.
        shadowOf(Looper.getMainLooper()).idle();
        picture(cls.getSimpleName(), activity.getWindow().getDecorView());
    }

    private void look(Application app) throws Exception {
        for (Activity activity : new ArrayList<>(activities)) {
            for (WebView web : webViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
                ShadowWebView shadow = shadowOf(web);
                String url = shadow.getLastLoadedUrl();
                // put returns the previous URL, so the test passes only on a change. For example,
                // the first time a view shows a URL the previous value is null, so it passes, and
                // the URL is stored either way.
                if (url != null && !url.equals(loaded.put(web, url))) {
                    say(activity.getLocalClassName() + " 的 " + web.getClass().getSimpleName() + " 载入 " + url);
                    // True only the first time this web view is met.
                    if (seen.add(web)) {
                        // from now on each page the web view is given loads; this one loads again
                        shadow.performSuccessfulPageLoadClientCallbacks();
                        // Reloading the same URL makes the client see this first page load too.
                        // The last loaded URL stays the same, so the next tick does not print it
                        // again.
                        web.loadUrl(url);
                    }
                }
            }
            // Keyed by identity hash so each closed activity is reported once.
            if (activity.isFinishing() && seen.add("finished" + System.identityHashCode(activity))) {
                say(activity.getLocalClassName() + " 已关闭");
            }
        }
        // getShownDialogs also returns dialogs already dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.add(dialog)) {
                say("对话框：" + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
                picture("dialog", dialog.getWindow().getDecorView());
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (seen.add(n)) say("通知：" + n.tickerText);
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (seen.add(toast)) say("提示：" + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Depth-first collection into the list passed in, which is also returned. It does not descend
     * into a WebView, even though a WebView is a ViewGroup.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) found.add((WebView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Appends the text of each shown, non-empty TextView, including buttons, in tree order; a
     * dialog with a title and one button gives "[Title][OK]".
     */
    private static StringBuilder texts(View view, StringBuilder b) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) b.append('[').append(text).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), b);
        }
        return b;
    }

    private void picture(String name, View decor) throws Exception {
        // A window not laid out yet has zero size, and Bitmap.createBitmap rejects a zero width or
        // height, so nothing is saved.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The third picture, named "dialog", becomes 03-dialog.png. Non-word characters in the
        // name become underscores.
        File file = new File(screens, String.format("%02d-%s.png", ++pictures, name.replaceAll("\\W", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("  画面存于 " + file);
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
