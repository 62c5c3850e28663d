/*
 * Defines a plain event object that always carries a name and may also carry a string value, a
 * type, a positional argument array or a raw argument map. Each constructor fills only the fields
 * it is given and leaves the rest null. The fields stay public, so receivers read them directly.
 * toString builds a log line from the name, value, type and arguments.
 */
package com.evbeno.eventbus;

import java.util.HashMap;

public class BaseCordovaActivityEvent {
    public String eventValue;
    public String eventName;
    public String eventType;
    public Object[] eventArgs;
    /**
     * This is a raw HashMap, so keys and values are untyped and callers must cast what they read.
     */
    public HashMap eventArgsMap;

    @Override
    public String toString() {
        // The map is left out of this string. The hashCode suffix tells apart two events whose
        // fields print the same.
        return "{eventName='" + eventName + '\'' +
                ", eventValue='" + eventValue + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventArgs='" + eventArgsToString() + '\'' +
                "}byBaseCordovaActivityEvent:" + hashCode();
    }

    /**
     * Joins the array elements with commas inside brackets. For example {"a", 1, null} gives
     * "[a,1,null]". A null array gives "[]".
     */
    private String eventArgsToString() {
        final StringBuffer b = new StringBuffer("[");

        if (null != eventArgs) {
            for (int i = 0; i < eventArgs.length; i++) {
                if (i > 0) {
                    b.append(",");
                }
                final Object arg = eventArgs[i];
                b.append(arg);
            }
        }

        b.append("]");
        return b.toString();
    }

    public BaseCordovaActivityEvent(String eventName) {
        this.eventName = eventName;
    }

    public BaseCordovaActivityEvent(String eventName,Object[] eventArgs) {
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public BaseCordovaActivityEvent(String eventName,HashMap eventArgsMap) {
        this.eventName = eventName;
        this.eventArgsMap = eventArgsMap;
    }

    public BaseCordovaActivityEvent(String eventName,HashMap eventArgsMap,Object[] eventArgs) {
        this.eventName = eventName;
        this.eventArgsMap = eventArgsMap;
        this.eventArgs = eventArgs;
    }

    /**
     * This takes the same fields as the (name, map, args) constructor, in reverse order. Only the
     * order of the parameter types tells the two overloads apart.
     */
    public BaseCordovaActivityEvent(Object[] eventArgs,HashMap eventArgsMap,String eventName) {
        this.eventArgs = eventArgs;
        this.eventArgsMap = eventArgsMap;
        this.eventName = eventName;
    }

    /**
     * A call such as new BaseCordovaActivityEvent("x", null) does not compile. It matches this
     * constructor, the Object[] one and the HashMap one equally.
     */
    public BaseCordovaActivityEvent(String eventName, String eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public BaseCordovaActivityEvent(String eventName, String eventValue, String eventType) {
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.eventType = eventType;
    }
}
