/*
 * Checks under Robolectric that the packaged resources and Cordova configuration load. It reads
 * the app name string and the extended Cordova layout with its web view anchor, then parses the
 * config with ConfigXmlParser to check the launch page, the webview engine preference and a Share
 * plugin entry. A second test asserts the Develop flags hold their release values.
 */
package com.ant.antdrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evbeno.framework.Develop;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void theAppsResourcesAndCordovaConfigLoad() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("达工宝", app.getString(R.string.app_name));
        // Inflating with a null parent only proves the layout resolves and holds the anchor id;
        // the view is never attached.
        View layout = LayoutInflater.from(app).inflate(R.layout.extendcordovalayout, null);
        assertNotNull(layout.findViewById(R.id.extend_webview_point));

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(app);
        assertEquals("file:///android_asset/www/index.html", parser.getLaunchUrl());
        assertEquals("org.crosswalk.engine.XWalkWebViewEngine", parser.getPreferences().getString("webview", null));
        // The flag is ORed across every entry, so the test passes when any one entry maps the
        // Share service to that plugin class, whatever its position.
        boolean share = false;
        for (PluginEntry entry : parser.getPluginEntries()) {
            share |= entry.service.equals("Share") && entry.pluginClass.equals("com.evbeno.framework.plugin.social.share.Share");
        }
        assertTrue(share);
    }

    @Test
    public void aReleaseBuildFlipsDevelopsFlags() {
        // The method and both static fields are read with no setup, so they reflect the build's
        // own static state.
        assertFalse(Develop.isApkDebugable());
        assertFalse(Develop.is);
        assertTrue(Develop.needFalse);
    }
}
