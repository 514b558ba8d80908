/* Stand-in for the platform's CtsyTenant: a tenant of the cross-tenant (cloud resource) service. */
package kd.bos.ctsy.api;

public class CtsyTenant {
    private Long accountId;
    private String tenantId;
    private String tenantType;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantType() {
        return tenantType;
    }

    public void setTenantType(String tenantType) {
        this.tenantType = tenantType;
    }
}
