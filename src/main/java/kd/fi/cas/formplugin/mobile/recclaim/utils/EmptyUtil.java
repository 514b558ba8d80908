/*
 * Null-or-empty checks for strings, numbers, arrays, collections and platform data objects, each
 * overload choosing what counts as empty for its type; the isNoEmpty and isNotEmpty variants only
 * negate them.
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;

public class EmptyUtil extends StringUtils {



	public static boolean isNotEmpty(String str) {
	    return !isEmpty(str);
	}
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(Long l) {
		// Zero counts as empty, the same as null.
		return l == null || l == 0;
	}

	public static boolean isNoEmpty(Object s) {
		return !isEmpty(s);
	}

	/**
	 * Only strings are checked for blank text; any other non-null argument is not empty, and
	 * overloads are picked by the declared type, so a collection or number passed as Object is
	 * never empty here.
	 */
	public static boolean isEmpty(Object s) {
		if (s instanceof String) {
			return s == null || s.toString().trim().length() == 0;
		}
		return s == null;
	}
	
	public static boolean isEmpty(Object[] param) {
		// Only the first element is inspected: {null, "x"} is empty while {"x", null} is not.
		return param == null || param.length == 0 || isEmpty(param[0]);
	}

	public static boolean isNoEmpty(Object[] param) {
		return !isEmpty(param);
	}

	public static boolean isEmpty(Collection coll) {
		return coll == null || coll.isEmpty();
	}

	public static boolean isNoEmpty(DynamicObjectCollection coll) {
		return !isEmpty(coll);
	}
	public static boolean isEmpty(DynamicObjectCollection coll) {
		return coll == null || coll.isEmpty();
	}



	public static boolean isEmpty(DynamicObject info) {
		// An object whose id property reads back as null or blank text counts as empty.
		return info == null || isEmpty(info.getString("id"));
	}
	public static boolean isNoEmpty(DynamicObject info) {
		return !isEmpty(info);
	}
	
	public static boolean isEmpty(BigDecimal l) {
		// compareTo ignores scale, so 0.00 is empty too, which equals would not treat as zero.
		return l == null || l.compareTo(BigDecimal.ZERO) == 0;
	}


}
