/*
 * Checks that JsonUtils.convertToObj fills a VersionVO from a JSONObject, matching keys to its
 * properties either regardless of case or exactly.
 */
package com.evbeno.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evbeno.framework.version.VersionVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void ignoreCaseMatchesKeysWhateverTheirCase() throws Exception {
        // Version and DownloadUrl differ from the VersionVO properties only in case, title matches
        // exactly, and ticker holds JSON null; the number 208 comes back as the string "208".
        JSONObject json = new JSONObject("{\"Version\":208,\"DownloadUrl\":\"http://host/a.apk\",\"title\":\"t\",\"ticker\":null}");

        VersionVO matched = JsonUtils.convertToObj(json, VersionVO.class, true);
        assertEquals("208", matched.getVersion());
        assertEquals("http://host/a.apk", matched.getDownloadUrl());
        assertEquals("t", matched.getTitle());
        // A JSON null gives a null property, not the text "null".
        assertNull(matched.getTicker());

        // With exact matching only the lowercase title key reaches its property; the capitalised
        // keys are skipped and leave theirs null.
        VersionVO exact = JsonUtils.convertToObj(json, VersionVO.class, false);
        assertNull(exact.getVersion());
        assertNull(exact.getDownloadUrl());
        assertEquals("t", exact.getTitle());
    }
}
