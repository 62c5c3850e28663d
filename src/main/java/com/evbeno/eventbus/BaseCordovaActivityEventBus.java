/*
 * Wraps a single private EventBus made with the builder rather than the default instance, so only
 * objects registered here receive events posted here. Register and unregister first check the
 * current state. A repeated call just logs and does nothing else.
 */
package com.evbeno.eventbus;

import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public class BaseCordovaActivityEventBus {

    /**
     * Built once when the class loads and shared by every caller through the static methods.
     */
    private static final EventBus eventBus = EventBus.builder().build();

    public static final void register(Object object) {
        if (!eventBus.isRegistered(object)) {
            eventBus.register(object);
            Logger.d("eventBus register : " + object);
        } else {
            Logger.d("eventBus had register : " + object);
        }
    }

    public final static void post(BaseCordovaActivityEvent eventEntity) {
        eventBus.post(eventEntity);
    }

    public static final void unregister(Object object) {
        if (eventBus.isRegistered(object)) {
            eventBus.unregister(object);
            Logger.d("eventBus unregister : " + object);
        } else {
            Logger.d("eventBus had unregister : " + object);
        }
    }

    public final static EventBus getEventBus() {
        return eventBus;
    }
}
