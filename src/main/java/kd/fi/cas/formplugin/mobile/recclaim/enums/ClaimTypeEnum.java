/* What a claim bill asks for (cas_claimbill.claimtype). */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

public enum ClaimTypeEnum {
    CLAIM("0"),
    CHANGE("1"),
    ADJUST("2"),
    APPEAL("3");

    private final String value;

    ClaimTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
