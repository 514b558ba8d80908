/* Stand-in for the platform's RequestContext: the user and tenant of the data file's "context". */
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;

public class RequestContext {
    private final JSONObject context;

    private RequestContext(JSONObject context) {
        this.context = context;
    }

    public static RequestContext get() {
        return new RequestContext(Host.get().setting("context"));
    }

    public String getUserId() {
        return context.getString("userId");
    }

    public String getTenantId() {
        return context.getString("tenantId");
    }
}
