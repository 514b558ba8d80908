/* Stand-in for the platform's CtsyBaseServiceHelper: the enabled ctsy_tenant record of each organisation. */
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CtsyBaseServiceHelper {
    public static Map<Long, CtsyTenant> getCtsyTenant(List<Long> orgIds) {
        Map<Long, CtsyTenant> tenants = new HashMap<>();
        QFilter filter = new QFilter("org", "in", orgIds).and("enable", "=", Boolean.TRUE);
        QueryServiceHelper.query("ctsy_tenant", "org,tenantid,accountid,tenanttype", filter.toArray()).forEach(row -> {
            CtsyTenant tenant = new CtsyTenant();
            tenant.setTenantId(row.getString("tenantid"));
            tenant.setAccountId(row.getLong("accountid"));
            tenant.setTenantType(row.getString("tenanttype"));
            tenants.put(row.getLong("org"), tenant);
        });
        return tenants;
    }
}
