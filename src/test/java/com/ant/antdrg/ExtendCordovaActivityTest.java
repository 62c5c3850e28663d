/*
 * Drives ExtendCordovaActivity the way a user reaches it. MainActivity loads its launch page, its
 * web view client takes over a link to an outside page and starts a new activity, and that intent
 * builds the activity under test. The tests then check the progress bar, title and back button,
 * the popup menu's share, copy, browser and close items, load error handling, and cache clearing
 * requested through shared preferences. TestSupport's mock server and waitFor let work on other
 * threads finish before each assertion.
 */
package com.ant.antdrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evbeno.framework.SharedPreference.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ExtendCordovaActivityTest {
    private static final String PAGE = "http://m.shop.example/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's page, then a link on it followed, as a user does. */
    private ExtendCordovaActivity openFromLink() throws Exception {
        // Constructing TestSupport starts the mock API server and points ServiceGenerator at it
        // before MainActivity's setup can make requests.
        new TestSupport();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(100);
        // The bundled launch page stays in MainActivity (false means not overridden), while the
        // outside page is taken over and handed to a new activity.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/www/index.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE));
        Intent intent;
        // MainActivity may start other activities first, so started intents are drained until the
        // ExtendCordovaActivity one appears; if none does, getNextStartedActivity returns null and
        // getComponent throws a NullPointerException.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(ExtendCordovaActivity.class.getName()));
        // The page address travels as the intent's data URI.
        assertEquals(Uri.parse(PAGE), intent.getData());
        return Robolectric.buildActivity(ExtendCordovaActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(ExtendCordovaActivity activity) {
        // Every lookup in these tests finds the web view at id 100.
        return shadowOf((WebView) activity.findViewById(100));
    }

    @Test
    public void aFollowedLinkOpensThePageWithItsProgressTitleAndBackButton() throws Exception {
        ExtendCordovaActivity activity = openFromLink();
        WebView view = activity.findViewById(100);
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        // Without the preference set, the cache is left alone; the last test sets it.
        assertFalse(web(activity).wasClearCacheCalled());
        // Links followed inside the extended page stay in this same web view instead of starting
        // another activity.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.shop.example/next"));

        // A partial progress shows the bar at exactly that value.
        web(activity).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        // After the page callbacks and a fresh load the bar is hidden once loading settles, and
        // the back button shows the close icon because the web view cannot go back.
        web(activity).performSuccessfulPageLoadClientCallbacks();
        activity.loadUrl(PAGE);
        TestSupport.waitFor("the load", () -> activity.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(R.drawable.close, shadowOf(activity.backBtn.getDrawable()).getCreatedFromResId());
        // A placeholder title is set so the wait proves the activity replaces it; for the outside
        // page the title ends up empty.
        activity.titleTx.setText("-");
        TestSupport.waitFor("the title", () -> activity.titleTx.getText().length() == 0);

        // For the bundled launch page the title shows the page address itself.
        activity.loadUrl("file:///android_asset/www/index.html");
        TestSupport.waitFor("the title", () -> activity.titleTx.getText().toString().equals("file:///android_asset/www/index.html"));

        // Once the web view can go back, full progress swaps the icon to back and a click goes
        // back instead of finishing; with no history the same click finishes the activity.
        web(activity).setCanGoBack(true);
        web(activity).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(R.drawable.back, shadowOf(activity.backBtn.getDrawable()).getCreatedFromResId());
        activity.backBtn.performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        activity.backBtn.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuSharesCopiesOpensInABrowserAndCloses() throws Exception {
        ExtendCordovaActivity activity = openFromLink();
        // The menu items are the popup content's children in order: share, copy link, open in
        // browser, close.
        activity.menuBtn.performClick();
        ViewGroup items = (ViewGroup) activity.titlePopup.getContentView();
        assertTrue(activity.titlePopup.isShowing());

        // Share dismisses the popup and opens a four-item share board.
        items.getChildAt(0).performClick();
        assertFalse(activity.titlePopup.isShowing());
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信", shadowOf(board).getItems()[0]);
        assertEquals(4, shadowOf(board).getItems().length);

        // Copy puts the page address on the clipboard as a URI item.
        items.getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Uri.parse(PAGE), clipboard.getPrimaryClip().getItemAt(0).getUri());

        // The browser item starts a browsable VIEW intent for the same page.
        items.getChildAt(2).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse(PAGE), browser.getData());

        // Close asks for confirmation first; the positive button finishes the activity.
        items.getChildAt(3).performClick();
        MaterialDialog close = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("即将退出当前页面。", close.getContentView().getText().toString());
        close.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageOrTheRetryDialog() throws Exception {
        ExtendCordovaActivity activity = openFromLink();
        String errorUrl = "file:///android_asset/www/error.html";
        // Error code -6 on the outside page swaps in the bundled error page.
        activity.onReceivedError(-6, "超时", PAGE);
        TestSupport.waitFor("the error page", () -> errorUrl.equals(web(activity).getLastLoadedUrl()));

        // When the error page itself fails with no history, no dialog is shown; with history, a
        // retry dialog appears.
        web(activity).setCanGoBack(false);
        activity.onReceivedError(-6, "超时", errorUrl);
        // A condition already true just idles the main looper once, flushing posted work before
        // the null check.
        TestSupport.waitFor("idle", () -> true);
        assertNull(ShadowDialog.getLatestDialog());
        web(activity).setCanGoBack(true);
        activity.onReceivedError(-6, "超时", errorUrl);
        TestSupport.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("页面载入失败！", retry.getContentView().getText().toString());
        // Retry loads the error page again, replacing the address loaded just before the click.
        activity.loadUrl(PAGE);
        retry.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(errorUrl, web(activity).getLastLoadedUrl());
    }

    @Test
    public void theWebCacheIsClearedWhenTheSplashAskedForIt() throws Exception {
        // The flag is written before the activity exists; the activity then clears both its cache
        // and its history.
        SharedPreferenceManager.getMain().edit().putBoolean("isNeedClearCache", true).commit();
        ExtendCordovaActivity activity = openFromLink();
        assertTrue(web(activity).wasClearCacheCalled());
        assertTrue(web(activity).wasClearHistoryCalled());
    }
}
