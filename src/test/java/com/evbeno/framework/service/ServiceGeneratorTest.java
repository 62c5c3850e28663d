/*
 * Exercises ServiceGenerator against TestSupport's mock server. DGBService calls return
 * CustomResponse envelopes whose body is parsed as a map, string or list, and they are delivered
 * off the main thread. A registered DownloadProgressHandler receives download progress on the main
 * thread until it is removed.
 */
package com.evbeno.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ant.antdrg.TestSupport;
import com.evbeno.framework.service.progress.DownloadProgressHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class ServiceGeneratorTest {

    @Test
    public void theServiceGetsEachAnswerOffTheMainThread() throws Exception {
        TestSupport api = new TestSupport();
        api.answer("GetAppVersion", "{\"Version\":\"208\"}");
        api.answer("GetPageCacheVersion", "\"3\"");
        api.answer("GetAppOpenImagesVersion", "\"v1\"");
        api.answer("GetAppOpenImagesUrl", "[\"http://host/1.png\"]");
        DGBService service = ServiceGenerator.createService(DGBService.class);

        // toBlocking().single() waits for exactly one response; isResultSuccess accepts the code 0
        // envelope that answer builds.
        CustomResponse version = service.getAppVersion().toBlocking().single();
        assertTrue(CustomResponse.isResultSuccess(version));
        assertEquals("208", ((Map) version.body).get("Version"));
        // The body takes whatever JSON the server sent: an object comes back as a Map, a string as
        // a String, an array as a List.
        assertEquals("3", service.getPageCacheVersion().toBlocking().single().body);
        assertEquals("v1", service.getAppOpenImagesVersion().toBlocking().single().body);
        assertEquals(List.of("http://host/1.png"), service.getAppOpenImagesUrl().toBlocking().single().body);
        // The mapping runs where the response is emitted, which is not the main looper.
        assertFalse(service.getPageCacheVersion().map(r -> Looper.myLooper() == Looper.getMainLooper()).toBlocking().single());
    }

    @Test
    public void aDownloadReportsItsProgressOnTheMainThread() throws Exception {
        TestSupport api = new TestSupport();
        // 20000 zero bytes make the download long enough to report progress more than once.
        api.answers.put("/a.apk", new MockResponse().setBody(new okio.Buffer().write(new byte[20000])));
        List<long[]> progress = new ArrayList<>();
        DownloadProgressHandler handler = new DownloadProgressHandler() {
            @Override
            public void onProgress(Request request, ResponseBody body, long bytesRead, long contentLength, boolean done) {
                // Each report must arrive on the main looper, for the request that asked for it.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                assertEquals(api.url("a.apk"), request.url().toString());
                progress.add(new long[]{bytesRead, contentLength, done ? 1 : 0});
            }
        };
        ServiceGenerator.addProgressHandler(handler);
        DGBService service = ServiceGenerator.createService(DGBService.class);
        assertEquals(20000, service.downloadFileWithDynamicUrlSync(api.url("a.apk")).execute().body().bytes().length);
        // Progress is posted to the main looper, so it is only seen while waitFor idles it; the
        // last report has done set and bytesRead at the full 20000, and contentLength is already
        // known in the first one.
        TestSupport.waitFor("the last progress", () -> !progress.isEmpty() && progress.get(progress.size() - 1)[2] == 1);
        assertTrue(progress.size() > 1);
        assertEquals(20000, progress.get(progress.size() - 1)[0]);
        assertEquals(20000, progress.get(0)[1]);

        // After removal a second full download adds no reports; the true condition just idles the
        // looper once to flush anything posted.
        ServiceGenerator.removeProgressHandler(handler);
        int reports = progress.size();
        service.downloadFileWithDynamicUrlSync(api.url("a.apk")).execute().body().bytes();
        TestSupport.waitFor("nothing more", () -> true);
        assertEquals(reports, progress.size());
    }
}
