/* Stand-in for the platform's DataSet: the rows of a query, read once, front to back. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** The number of rows, or of distinct values of the field when distinct is set. */
    public int count(String field, boolean distinct) {
        return distinct ? (int) rows.stream().map(r -> r.get(field)).distinct().count() : rows.size();
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
