/*
 * Two action-string constants, named for notification update and cancel buttons.
 */
package com.evbeno.constant;

public interface BroadcastAction {
    String VERSION_ACTION_BTN = "com.ant.antdgb.notification.btn.update";
    String VERSION_CANCEL_BTN = "com.ant.antdgb.notification.btn.cancel";
}
