/*
 * Checks that BaseCordovaActivityEventBus and BaseEventBus deliver independently, and the text
 * BaseCordovaActivityEvent.toString produces.
 */
package com.evbeno.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Subscriber {
        /**
         * Records event names in arrival order so deliveries can be compared as lists.
         */
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseCordovaActivityEvent event) {
            got.add(event.eventName);
        }
    }

    @Test
    public void eachBusReachesOnlyItsOwnSubscribers() {
        Subscriber cordova = new Subscriber();
        Subscriber base = new Subscriber();
        BaseCordovaActivityEventBus.register(cordova);
        // The second registration must neither throw nor double deliveries, since cordova.got ends
        // with one a.
        BaseCordovaActivityEventBus.register(cordova);
        BaseEventBus.register(base);

        BaseCordovaActivityEventBus.post(new BaseCordovaActivityEvent("a"));
        // The same event type posted on the other bus reaches only that bus's subscriber, and
        // after unregistering nothing more arrives, so c is never recorded.
        BaseEventBus.post(new BaseCordovaActivityEvent("b"));
        BaseCordovaActivityEventBus.unregister(cordova);
        BaseCordovaActivityEventBus.post(new BaseCordovaActivityEvent("c"));
        BaseEventBus.unregister(base);

        assertEquals(List.of("a"), cordova.got);
        assertEquals(List.of("b"), base.got);
    }

    @Test
    public void anEventPrintsItsFieldsAndArguments() {
        BaseCordovaActivityEvent event = new BaseCordovaActivityEvent(new Object[]{1, null, "x"}, new HashMap(), "open");
        // A null argument prints as null, no arguments print as an empty list, and text after the
        // prefix is not checked.
        assertTrue(event.toString().startsWith("{eventName='open', eventValue='null', eventType='null', eventArgs='[1,null,x]'}byBaseCordovaActivityEvent:"));
        assertTrue(new BaseCordovaActivityEvent("n", "v", "t").toString().startsWith("{eventName='n', eventValue='v', eventType='t', eventArgs='[]'}"));
    }
}
