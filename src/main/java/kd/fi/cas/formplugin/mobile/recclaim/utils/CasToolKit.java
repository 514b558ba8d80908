/* Emptiness of any value: null, blank text, or an empty collection, map or array. */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;

public class CasToolKit {
    public static boolean isEmpty(Object value) {
        return value instanceof String ? StringUtils.isBlank((String) value) : ObjectUtils.isEmpty(value);
    }
}
