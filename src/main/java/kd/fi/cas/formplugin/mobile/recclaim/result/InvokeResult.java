/* The answer of a service check: success or a message, with named values for the caller. */
package kd.fi.cas.formplugin.mobile.recclaim.result;

import java.util.HashMap;
import java.util.Map;

/**
 * Pass/fail outcome whose flag and message are fixed at creation, plus a mutable map of named
 * values; success() always has a null message, and fail may too, as RecClaimHelper's
 * missing-notice case shows.
 */
public class InvokeResult {
    private final boolean success;
    private final String msg;
    private final Map<String, Object> data = new HashMap<>();

    private InvokeResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static InvokeResult success() {
        return new InvokeResult(true, null);
    }

    public static InvokeResult fail(String msg) {
        return new InvokeResult(false, msg);
    }

    /**
     * Returns this so values chain onto a factory call; a repeated key replaces the earlier value,
     * and get answers null for a key never put.
     */
    public InvokeResult put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getMsg() {
        return msg;
    }
}
