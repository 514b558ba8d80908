/*
 * Header pictures of the claim-centre home page, numbered from 1; the page picks one at random.
 */
package kd.fi.cas.formplugin.mobile.recclaim.constant;

public enum IndexPicUrlEnum {
    PIC_1(1, "/images/mobile/claim/claim_index_1.png"),
    PIC_2(2, "/images/mobile/claim/claim_index_2.png"),
    PIC_3(3, "/images/mobile/claim/claim_index_3.png"),
    PIC_4(4, "/images/mobile/claim/claim_index_4.png");

    private final int number;
    private final String url;

    IndexPicUrlEnum(int number, String url) {
        this.number = number;
        this.url = url;
    }

    public static String getUrlByNumber(int number) {
        for (IndexPicUrlEnum pic : values()) {
            if (pic.number == number) {
                return pic.url;
            }
        }
        return null;
    }
}
