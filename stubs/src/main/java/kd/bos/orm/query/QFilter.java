/*
 * Stand-in for the platform's QFilter: "property cp value", chained left to right with and/or
 * (each call changes and returns this filter). test evaluates it on one record through a
 * resolver of field paths; QFilter.of takes "field op field|number|'text'|?".
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.host.Values;

public class QFilter {
    private static final Pattern EXPRESSION = Pattern.compile("\\s*([\\w.]+)\\s*(<=|>=|<>|!=|=|<|>)\\s*(.+?)\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private String valueProperty;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /**
     * Parses just one comparison and, for a ?, takes only params[0]; anything else, such as two
     * comparisons joined by and, throws IllegalArgumentException, whereas the platform's
     * QFilter.of accepts a whole expression.
     */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPRESSION.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        String right = m.group(3);
        if ("?".equals(right)) {
            return new QFilter(m.group(1), m.group(2), params[0]);
        }
        if (right.startsWith("'") && right.endsWith("'")) {
            return new QFilter(m.group(1), m.group(2), right.substring(1, right.length() - 1));
        }
        if (right.matches("-?\\d+(\\.\\d+)?")) {
            return new QFilter(m.group(1), m.group(2), new BigDecimal(right));
        }
        QFilter filter = new QFilter(m.group(1), m.group(2), null);
        filter.valueProperty = right;
        return filter;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** An and-chain splits into its parts; a filter holding an "or" stays whole. */
    public QFilter[] recombine() {
        if (nests.stream().anyMatch(n -> "or".equals(n[0]))) {
            return toArray();
        }
        List<QFilter> parts = new ArrayList<>();
        QFilter head = new QFilter(property, cp, value);
        head.valueProperty = valueProperty;
        parts.add(head);
        for (Object[] nest : nests) {
            parts.addAll(Arrays.asList(((QFilter) nest[1]).recombine()));
        }
        return parts.toArray(new QFilter[0]);
    }

    /** Adds every field path that this filter reads. */
    public void collectProperties(Collection<String> paths) {
        paths.add(property);
        if (valueProperty != null) {
            paths.add(valueProperty);
        }
        nests.forEach(n -> ((QFilter) n[1]).collectProperties(paths));
    }

    public boolean test(Function<String, Object> fieldValue) {
        boolean result = compare(fieldValue.apply(property),
                valueProperty == null ? value : fieldValue.apply(valueProperty));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(fieldValue);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean compare(Object left, Object right) {
        switch (cp) {
            case "=":
                return Values.same(left, right);
            case "!=":
            case "<>":
                return left != null && !Values.same(left, right);
            case "in":
                return values(right).stream().anyMatch(v -> Values.same(left, v));
            case "not in":
                return left != null && values(right).stream().noneMatch(v -> Values.same(left, v));
            case "like":
                return Values.like(left, right);
            case ">":
                return left != null && Values.compare(left, right) > 0;
            case ">=":
                return left != null && Values.compare(left, right) >= 0;
            case "<":
                return left != null && Values.compare(left, right) < 0;
            case "<=":
                return left != null && Values.compare(left, right) <= 0;
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (valueProperty != null ? valueProperty : value));
        nests.forEach(n -> text.append(" ").append(n[0]).append(" (").append(n[1]).append(")"));
        return text.toString();
    }
}
