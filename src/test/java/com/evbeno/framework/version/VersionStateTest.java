/*
 * Exercises VersionState's static store of the newest version: setting it from strings, comparing
 * it with the installed app's code and name, clearing it, and keeping a downloaded package's path
 * and completion flag. The methods are static, so each step builds on the state left by the one
 * before.
 */
package com.evbeno.framework.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesTheNewVersionAndComparesItWithTheInstalledOne() throws Exception {
        // The code arrives as text and is parsed to an int; a last argument of "y" makes
        // isUpdateNeccessary true, and "N" below makes it false.
        VersionState.setNewVersionInfo("208", "2.0.8", "说明", "http://host/a.apk", "y");
        assertEquals(208, VersionState.getNewVersionCode());
        assertEquals("http://host/a.apk", VersionState.getUpdateUrl());
        assertTrue(VersionState.isUpdateNeccessary());
        // Against the stored 208 and 2.0.8 both checks give false, while the overloads given 207,
        // "2.0.7" or an empty name give true.
        assertFalse(VersionState.checkVersion(context));
        assertFalse(VersionState.checkVersionName(context));
        assertTrue(VersionState.checkVersionCode(context, 207));
        assertTrue(VersionState.checkVersionName(context, "2.0.7"));
        assertTrue(VersionState.checkVersionName(context, ""));

        VersionState.setNewVersionInfo("209", "2.0.9", "", "", "N");
        assertFalse(VersionState.isUpdateNeccessary());
        // A code that is not an int throws NumberFormatException, and the stored code stays 209.
        try {
            VersionState.setNewVersionInfo("2.1", "2.1", "", "", "Y");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(209, VersionState.getNewVersionCode());
        }

        // After clearing, checkVersion gives true and the name and description read back as empty
        // strings, not null.
        VersionState.clearVersionInfo();
        assertTrue(VersionState.checkVersion(context));
        assertEquals("", VersionState.getNewVersionName());
        assertEquals("", VersionState.getNewVersionDescription());
    }

    @Test
    public void keepsTheDownloadedApk() {
        VersionState.setApkFilePath("/data/a.apk");
        VersionState.setNewApkDownloadCompleted(true);
        assertEquals("/data/a.apk", VersionState.getApkFilePath());
        assertTrue(VersionState.getNewApkDownloadCompleted());
    }
}
