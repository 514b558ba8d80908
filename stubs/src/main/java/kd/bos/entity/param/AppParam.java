/* Stand-in for the platform's AppParam: which app, view type and organisation a parameter is read for. */
package kd.bos.entity.param;

public class AppParam {
    private final String appId;
    private final Long orgId;

    public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getOrgId() {
        return orgId;
    }
}
