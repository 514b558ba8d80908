/* Stand-in for the platform's SystemParamServiceHelper: parameters per organisation from the data file's "parameters". */
package kd.bos.servicehelper.parameter;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.param.AppParam;
import kd.bos.host.Host;

public class SystemParamServiceHelper {
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        return getAppParameter(param.getAppId(), null, param.getOrgId(), key);
    }

    /**
     * Ignores appId and viewType; the platform keys parameters by app.
     */
    public static Object getAppParameter(String appId, String viewType, Long orgId, String key) {
        JSONObject orgParameters = Host.get().setting("parameters").getJSONObject(String.valueOf(orgId));
        return orgParameters == null ? null : orgParameters.get(key);
    }
}
