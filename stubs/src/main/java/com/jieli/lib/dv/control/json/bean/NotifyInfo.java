// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

/** One notification from the device: its topic, an error type (0 = none) and its parameters. */
public class NotifyInfo {
    private final String topic;
    private final int errorType;
    private final Map<String, String> params;

    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + topic + ", errorType=" + errorType + ", params=" + params + "}";
    }
}
