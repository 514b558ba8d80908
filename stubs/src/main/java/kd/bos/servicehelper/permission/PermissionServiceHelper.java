/*
 * Stand-in for the platform's PermissionServiceHelper: the data file's "permissions" give each
 * user {"all": true} or the ids of the organisations it may work in; a user not listed has none.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        JSONObject perm = Host.get().setting("permissions").getJSONObject(String.valueOf(userId));
        List<Long> orgs = new ArrayList<>();
        if (perm != null && perm.getJSONArray("orgs") != null) {
            perm.getJSONArray("orgs").forEach(org -> orgs.add(Long.valueOf(org.toString())));
        }
        return new HasPermOrgResult(perm != null && perm.getBooleanValue("all"), orgs);
    }
}
