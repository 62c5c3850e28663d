/*
 * Serves the app's API from a local MockWebServer and helps tests wait on the app's threads.
 * Constructing it starts the server and rewrites the static ServiceGenerator.apiBaseUrl, so it
 * must be built before the code under test creates its services. Answers are registered by path
 * and every request path is recorded. The static helpers idle the main looper until a condition
 * holds, catch an attempted process exit, and wait for the application's background setup.
 */
package com.ant.antdrg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evbeno.framework.service.ServiceGenerator;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app's API server on this machine for the tests, and waiting for the app's threads. */
public class TestSupport extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /**
     * Concurrent collections because the server answers on its own threads while the test thread
     * reads and writes them.
     */
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public TestSupport() throws Exception {
        server.setDispatcher(this);
        server.start();
        // A static field, so the last TestSupport constructed wins for every service created
        // afterwards.
        ServiceGenerator.apiBaseUrl = server.url("/").toString();
    }

    public String url(String path) {
        return server.url("/" + path).toString();
    }

    /** CustomResponse's JSON with code "0" and the given body. */
    public void answer(String path, String body) {
        // The key gets a leading slash to match RecordedRequest.getPath, and a repeated path
        // replaces the earlier answer; the body is inserted as raw JSON, so strings must arrive
        // already quoted.
        answers.put("/" + path, new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"成功\",\"body\":" + body + "}"));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        asked.add(request.getPath());
        MockResponse answer = answers.get(request.getPath());
        // Unregistered paths get 404; matching is exact, so a query string makes a different key.
        return answer != null ? answer : new MockResponse().setResponseCode(404);
    }

    /** Runs the main looper until the condition holds, while the app's other threads work. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with 20 ms sleeps, about ten seconds plus looper time, before failing
        // with the given description.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The status with which the action ends the process, or null when it does not. */
    public static Integer exitStatusOf(Runnable action) {
        // A local exception type so only the intercepted exit is caught, not other
        // SecurityExceptions.
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes; only checkExit throws, turning an exit into an exception
        // that unwinds out of the action.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            // The previous manager is restored even when the action throws something else, which
            // then propagates.
            System.setSecurityManager(previous);
        }
    }

    /** DGBApplication sets up its modules on a background thread. */
    public static void waitForAppSetup() throws InterruptedException {
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // Setup counts as done once both the push alias and the share platform config exist.
        waitFor("the app's setup", () -> push.getAlias() != null && PlatformConfig.getPlatform(SHARE_MEDIA.QQ) != null);
    }
}
