/* Bill statuses as stored in billstatus. */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

/**
 * A is saved, B submitted and C audited; getValue returns the letter stored in billstatus.
 */
public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
