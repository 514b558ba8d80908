/* Stand-in for the platform's TXHandle (see TX). */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
