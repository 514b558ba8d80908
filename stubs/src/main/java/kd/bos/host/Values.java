/*
 * Part of the platform stand-in: how the stand-in's query engine compares field values. Numbers
 * compare by value, "1"/"true" match true, a record matches its id, and a missing value matches
 * null, blank text and zero, as the platform's stored defaults do.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {
    private Values() {
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty()
                || (value instanceof Number && new BigDecimal(value.toString()).signum() == 0);
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
    }

    private static boolean bool(Object value) {
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    public static boolean same(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return blank(left) && blank(right);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return bool(left) == bool(right);
        }
        return compare(left, right) == 0;
    }

    public static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal a = number(left);
            BigDecimal b = number(right);
            if (a != null && b != null) {
                return a.compareTo(b);
            }
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(bool(left), bool(right));
        }
        return left.toString().compareTo(right.toString());
    }

    /** SQL like: % for any text, _ for one character, without regard to case. */
    public static boolean like(Object value, Object pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(plain(value).toString()).matches();
    }
}
