/*
 * Tests the base Cordova web fragment through WebFragmentExample.HostActivity. The page comes from
 * a launchUrl extra or else the Cordova config, and a refresh view reloads the launch page. Load
 * errors show the error page and then an error dialog, and the host passes window focus and the
 * exit message on to the fragment.
 */
package com.evbeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ant.antdrg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Through the README's example host. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebFragmentTest {
    private static final String LAUNCH_PAGE = "file:///android_asset/www/index.html";

    private static WebFragmentExample.HostActivity host(Intent intent) {
        return Robolectric.buildActivity(WebFragmentExample.HostActivity.class, intent).setup().get();
    }

    private static WebView web(WebFragmentExample.HostActivity host) {
        // The fragment's Cordova view is a platform WebView here, so Robolectric's shadow can
        // inspect it.
        return (WebView) host.fragment.cordovaWebView.getView();
    }

    @Test
    public void thePageComesFromConfigOrTheArgumentsAndRefreshReloadsIt() {
        // A launchUrl extra overrides the configured page.
        assertEquals("http://m.shop.example/", shadowOf(web(host(new Intent().putExtra("launchUrl", "http://m.shop.example/")))).getLastLoadedUrl());

        WebFragmentExample.HostActivity host = host(new Intent());
        WebView web = web(host);
        assertEquals(LAUNCH_PAGE, shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://m.shop.example/next");
        View refresh = host.fragment.getView().findViewById(R.id.refresh);
        // The refresh view starts hidden and is shown only so the click reaches it; after
        // navigating elsewhere the click returns to the launch page rather than reloading the
        // current one.
        assertEquals(View.GONE, refresh.getVisibility());
        refresh.setVisibility(View.VISIBLE);
        refresh.performClick();
        assertEquals(LAUNCH_PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageThenTheErrorDialog() {
        WebFragmentExample.HostActivity host = host(new Intent());
        WebView web = web(host);
        // The first failure on an ordinary page loads the bundled error page.
        WebFragmentExample.fail(web, "http://m.shop.example/");
        String errorUrl = "file:///android_asset/www/error.html";
        assertEquals(errorUrl, shadowOf(web).getLastLoadedUrl());

        // When the error page itself fails, an Application Error dialog names the failing page in
        // a timeout message.
        WebFragmentExample.fail(web, errorUrl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application Error", shadowOf(dialog).getTitle().toString());
        assertEquals("连接超时 (" + errorUrl + ")", shadowOf(dialog).getMessage().toString());
        // The web view is also hidden behind the dialog.
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void theHostsFocusReachesTheFragmentAndExitFinishesTheHost() {
        WebFragmentExample.HostActivity host = host(new Intent());
        host.fragment.immersiveMode = true;
        host.onWindowFocusChanged(true);
        // With immersiveMode on, gaining focus sets the decor view's system UI visibility to 5894.
        assertEquals(5894, host.getWindow().getDecorView().getSystemUiVisibility());

        // An exit message posted through the plugin manager finishes the host activity.
        host.fragment.cordovaWebView.getPluginManager().postMessage("exit", null);
        assertTrue(host.isFinishing());
    }
}
