/*
 * Summary texts of the claim-centre home page, numbered from 1 as the page's switch reads them:
 * 1 the count of claims confirmed in the last month, 2 their summed amount, 3 the count of
 * payers, 4 the count of organisations. The caller fills the %s.
 */
package kd.fi.cas.formplugin.mobile.recclaim.constant;

import kd.bos.dataentity.resource.ResManager;

public enum IndexTextEnum {
    NOTICE_COUNT(1, "近一个月您已确认%s笔认领", "IndexTextEnum_0"),
    REAMOUNT(2, "近一个月您已确认认领金额%s", "IndexTextEnum_1"),
    PAYER_COUNT(3, "近一个月您为%s位付款人确认了认领", "IndexTextEnum_2"),
    ORG_COUNT(4, "近一个月您确认的认领来自%s个组织", "IndexTextEnum_3");

    private final int number;
    private final String text;
    private final String resourceId;

    IndexTextEnum(int number, String text, String resourceId) {
        this.number = number;
        this.text = text;
        this.resourceId = resourceId;
    }

    public static String getTextByNumber(int number) {
        for (IndexTextEnum text : values()) {
            if (text.number == number) {
                return ResManager.loadKDString(text.text, text.resourceId, "fi-cas-mobile");
            }
        }
        return null;
    }
}
