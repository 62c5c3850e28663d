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
public class VersionState1Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesTheNewVersionAndComparesItWithTheInstalledOne() throws Exception {
        VersionState1.setNewVersionInfo("208", "2.0.8", "说明", "http://host/a.apk", "y");
        assertEquals(208, VersionState1.getNewVersionCode());
        assertEquals("http://host/a.apk", VersionState1.getUpdateUrl());
        assertTrue(VersionState1.isUpdateNeccessary());
        assertFalse(VersionState1.checkVersion(context));
        assertFalse(VersionState1.checkVersionName(context));
        assertTrue(VersionState1.checkVersionCode(context, 207));
        assertTrue(VersionState1.checkVersionName(context, "2.0.7"));
        assertTrue(VersionState1.checkVersionName(context, ""));

        VersionState1.setNewVersionInfo("209", "2.0.9", "", "", "N");
        assertFalse(VersionState1.isUpdateNeccessary());
        try {
            VersionState1.setNewVersionInfo("2.1", "2.1", "", "", "Y");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(209, VersionState1.getNewVersionCode());
        }

        VersionState1.clearVersionInfo();
        assertTrue(VersionState1.checkVersion(context));
        assertEquals("", VersionState1.getNewVersionName());
        assertEquals("", VersionState1.getNewVersionDescription());
    }

    @Test
    public void keepsTheDownloadedApk() {
        VersionState1.setApkFilePath("/data/a.apk");
        VersionState1.setNewApkDownloadCompleted(true);
        assertEquals("/data/a.apk", VersionState1.getApkFilePath());
        assertTrue(VersionState1.getNewApkDownloadCompleted());
    }
}
