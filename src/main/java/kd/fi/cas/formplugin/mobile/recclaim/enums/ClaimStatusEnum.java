/*
 * Claim statuses of notices and claim-centre bills (claimstatus), the codes the status pickers
 * offer: 0 waiting, 1 partly claimed, 2 claimed, 3 confirmed, 4 under appeal, 5 being changed.
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

public enum ClaimStatusEnum {
    WAIT("0"),
    PART("1"),
    CLAIMED("2"),
    SURE("3"),
    APPEAL("4"),
    CHANGE("5");

    private final String value;

    ClaimStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
