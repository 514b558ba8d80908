/*
 * Core bill types a claim row can refer to. The code is the core bill's entity, which the claim
 * row stores in e_corebilltype; the mobile code, where there is one, is the mobile form that
 * shows the bill's entry rows for picking one.
 */
package kd.fi.cas.formplugin.mobile.recclaim.enums;

public enum ClaimCoreBillTypeEnum {
    FINARBILL("ar_finarbill", null),
    GLREIMBILL("er_dailyreimbursebill", null),
    GLREIMRECBILL("er_dailyrefundbill", null),
    SALCONTRACT("conm_salcontract", "cas_salcontract_m"),
    SALORDER("sm_salorder", "cas_salorder_m"),
    PAYBILL("cas_paybill", null),
    REPAYMENTBILL("er_repaymentbill", null);

    private final String code;
    private final String mobCode;

    ClaimCoreBillTypeEnum(String code, String mobCode) {
        this.code = code;
        this.mobCode = mobCode;
    }

    public String getCode() {
        return code;
    }

    public String getMobCode() {
        return mobCode;
    }

    public static ClaimCoreBillTypeEnum getEnum(String code) {
        for (ClaimCoreBillTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
