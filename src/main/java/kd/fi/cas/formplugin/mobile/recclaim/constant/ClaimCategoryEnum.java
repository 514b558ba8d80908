/*
 * How a user has filed a notice for himself, stored per user and notice in
 * cas_claim_category.type: held for later (pending tab) or ignored (ignore tab).
 */
package kd.fi.cas.formplugin.mobile.recclaim.constant;

public enum ClaimCategoryEnum {
    PENDING_NOTICE("1"),
    IGNORE_BILL("2");

    private final String code;

    ClaimCategoryEnum(String code) {
        this.code = code;
    }

    public Object getCode() {
        return code;
    }
}
