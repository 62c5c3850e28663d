/*
 * Offers the same static register, post and unregister wrapper as BaseCordovaActivityEventBus, but
 * over its own separate EventBus instance. Events posted through one bus never reach subscribers
 * of the other.
 */
package com.evbeno.eventbus;

import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseEventBus {

    /**
     * The static initializer calls BaseEventBus.buildEventBus directly. A subclass that declares
     * its own static buildEventBus only hides it, and that does not change this field.
     */
    private static final EventBus eventBus = buildEventBus();

    protected static EventBus buildEventBus(){
        return  EventBus.builder().build();
    }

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
