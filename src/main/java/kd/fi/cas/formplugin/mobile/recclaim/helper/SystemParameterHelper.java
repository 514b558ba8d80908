/*
 * Reads one application parameter for an organization from the platform's cached parameter store
 * and returns it as text, with null standing for a missing value.
 */
package kd.fi.cas.formplugin.mobile.recclaim.helper;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;

public class SystemParameterHelper {
    public final static String viewType = "08";
    public final static String CAS_APP_ID = "d2bb1733000000ac";
    public static String getParameter(long org,String key){
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(new AppParam(CAS_APP_ID, viewType, org, 0L), key);
        // EmptyUtil.isEmpty(Object) treats a blank or whitespace-only string like null, so both
        // come back as null.
        if(EmptyUtil.isEmpty(value)){
            return null;
        }
        return value.toString();
    }
}
