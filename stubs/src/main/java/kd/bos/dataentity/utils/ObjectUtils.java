/* Stand-in for the platform's ObjectUtils, handing on to commons-lang3. */
package kd.bos.dataentity.utils;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
