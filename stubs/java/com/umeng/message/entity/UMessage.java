/* Stand-in for the Umeng push SDK's message: the fields the app and PushAgent read. */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id;
    public String display_type;
    public Map<String, String> extra = new HashMap<>();

    @Override
    public String toString() {
        return "UMessage{msg_id='" + msg_id + "', display_type='" + display_type + "', extra=" + extra + "}";
    }
}
