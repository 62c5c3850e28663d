/*
 * Checks a downloaded image set: the server offers set "v1" with two image URLs, both serving the
 * bundled prologue_01.png; the app stores the list, its version and a show flag in the prologue
 * preferences, the pager then shows two pages and two dots, and the stored list is gone once the
 * pager is built.
 */
package com.evbeno.prologue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.ant.antdrg.MainActivity;
import com.ant.antdrg.R;
import com.ant.antdrg.TestSupport;
import com.evbeno.framework.SharedPreference.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PrologueDownloadTest {

    @Test
    public void aNewImageSetIsDownloadedStoredAndShownOnce() throws Exception {
        TestSupport api = new TestSupport();
        // The path is relative to the working directory, so the test must run from the folder that
        // holds src.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/prologue_01.png"));
        api.answers.put("/1.png", new MockResponse().setBody(new Buffer().write(png)));
        api.answers.put("/2.png", new MockResponse().setBody(new Buffer().write(png)));
        // The version answer is a bare JSON string and the URL answer a JSON array of the two
        // image URLs.
        api.answer("GetAppOpenImagesVersion", "\"v1\"");
        api.answer("GetAppOpenImagesUrl", "[\"" + api.url("1.png") + "\",\"" + api.url("2.png") + "\"]");
        TestSupport.waitForAppSetup();
        Robolectric.buildActivity(MainActivity.class).setup();

        SharedPreferences sp = SharedPreferenceManager.getPrologue();
        // The download finishes asynchronously, so the test waits for prologueImages before
        // reading versionCode and isNeedShow.
        TestSupport.waitFor("the stored images", () -> sp.getString("prologueImages", null) != null);
        assertEquals("v1", sp.getString("versionCode", null));
        assertTrue(sp.getBoolean("isNeedShow", false));

        Intent intent = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ProloguePagerActivity.class.getName())) intent = i;
        }
        ProloguePagerActivity pager = Robolectric.buildActivity(ProloguePagerActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) pager.findViewById(R.id.dots)).getChildCount());
        // Building the pager removes prologueImages, so the downloaded set is shown only once.
        assertNull(sp.getString("prologueImages", null));
    }
}
