/* Stand-in for the platform's ListSelectedRow. */
package kd.bos.entity.datamodel;

/**
 * Holds only key and bill number, unlike the platform's.
 */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String billNo;

    public ListSelectedRow(Object primaryKeyValue, String billNo) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }
}
