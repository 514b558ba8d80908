/* An unchecked cast in one place, for values whose type the caller knows. */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

public class CastUtils {
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }
}
