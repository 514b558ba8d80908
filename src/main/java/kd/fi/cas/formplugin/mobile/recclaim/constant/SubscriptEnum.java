/*
 * Kinds of rows in cas_claim_subscriptcache (type): the latest undo notice a user has seen, and
 * the rejected claim bills a user has seen; the home page badges compare against them.
 */
package kd.fi.cas.formplugin.mobile.recclaim.constant;

public enum SubscriptEnum {
    UNDO_NOTICE(1),
    REJECT_BILL(2);

    private final int code;

    SubscriptEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
