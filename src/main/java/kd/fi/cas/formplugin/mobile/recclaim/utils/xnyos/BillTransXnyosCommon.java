/*
 * Decides whether a mobile list or bill page opened for an organization must be shown through
 * another tenant, and builds the matching show parameter. The organization's tenant record comes
 * from CtsyBaseServiceHelper through getCtTenants. A form needs the cross-tenant path when its
 * lowercased id is in the hard-coded set or in a JSON list held in an enabled cas_extend_config
 * record. Only when a tenant exists and the form qualifies is a Ctsy parameter built from the
 * tenant id and account id; otherwise a plain mobile parameter is returned. The login-tenant
 * methods read enabled ctsy_tenant records for the current request's tenant instead.
 */
package kd.fi.cas.formplugin.mobile.recclaim.utils.xnyos;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.CtsyMobileBillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.CtsyMobileListShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.CtsyBaseServiceHelper;
import kd.bos.util.StringUtils;

/**
 * <p>
 * 单据转换，虚拟云公共方法
 */
public class BillTransXnyosCommon {

    private static Log log = LogFactory.getLog(BillTransXnyosCommon.class);

    /**
     * 需要使用多租户跳转的vo集合
     */
    public static final Set<String> NEED_MUTI_ENTITY_SET = new HashSet<String>(){{
        // Entries are lowercase because needMulti lowercases the form id before looking it up.
        add("sm_salorder");
        add("conm_salcontract");
        add("cas_salorder_m");
        add("cas_salcontract_m");
    }};

    /**
     * 是否是云资源租户
     * @param orgId
     * @return isMultiTenant
     */
    public static boolean isMultiTenant(Long orgId) {
        CtsyTenant ctTenant = getCtTenant(orgId);
        return isMultiTenant(ctTenant);
    }
    /**
     * 是否是云资源租户
     */
    public static boolean isMultiTenant(CtsyTenant ctTenant) {
        // Any tenant record counts, whatever its type; isMainTenant narrows this to type "0".
        boolean returns = ctTenant != null;
        log.info("isMultiTenant:{}", returns);
        return returns;
    }

    /**
     * 是否是主租户
     */
    public static boolean isMainTenant(CtsyTenant ctTenant) {
        // A null tenant is never main.
        boolean returns = ctTenant != null && "0".equals(ctTenant.getTenantType());
        log.info("isMainTenant:{}", returns);
        return returns;
    }


    /**
     * 获取组织对应的租户信息
     * @param orgId
     * @return CtsyTenant
     */
    public static CtsyTenant getCtTenant(Long orgId) {
        Map<Long, CtsyTenant> tenants = getCtTenants(Collections.singletonList(orgId));
        // A missing key gives null, which callers read as the organization having no tenant
        // record.
        CtsyTenant returns = tenants == null ? null : tenants.get(orgId);
        log.info("getCtTenant:{} ", returns == null ? "is null." : SerializationUtils.toJsonString(returns));
        return returns;
    }

    /**
     * 获取目标租户信息
     * @param orgIds
     * @return CtsyTenant
     */
    public static Map<Long, CtsyTenant> getCtTenants(List<Long> orgIds) {
        // Null or empty input skips the service call and returns an empty map.
        if (orgIds == null || orgIds.size() == 0) {
            return new HashMap<Long, CtsyTenant>(2);
        }
        Map<Long, CtsyTenant> returns = new HashMap<Long, CtsyTenant>(orgIds.size());
        Map<Long, CtsyTenant> tenants = CtsyBaseServiceHelper.getCtsyTenant(orgIds);
        // The service result is copied entry by entry into a new map sized for the requested ids.
        for (Map.Entry<Long, CtsyTenant> tenant : tenants.entrySet()) {
            returns.put(tenant.getKey(), tenant.getValue());
        }
        log.info("getCtTenants.getCtTenant_maps:{},{} ", orgIds.toString(), SerializationUtils.toJsonString(returns));
        return returns;
    }

    /**
     * 获取登录租户信息
     * @return CtsyTenant
     */
    public static CtsyTenant getLoginTenant() {
        DynamicObject loginTenant = getTenantBaseData();
        if (loginTenant == null) {
            return null;
        }
        // Only account id, tenant id and tenant type are filled; every other field keeps the
        // CtsyTenant default.
        CtsyTenant returns = new CtsyTenant();
        returns.setAccountId(loginTenant.getLong("accountid"));
        returns.setTenantId(loginTenant.getString("tenantid"));
        returns.setTenantType(loginTenant.getString("tenanttype"));
        log.info("getLoginTenant.login_Tenant:{} ", SerializationUtils.toJsonString(returns));
        return returns;
    }
    /**
     * 获取登录租户基础资料
     */
    public static DynamicObject getTenantBaseData() {
        QFilter filters = new QFilter("tenantid", "=", RequestContext.get().getTenantId());
        filters.and(new QFilter("enable", "=", Boolean.TRUE));
        Map<Object, DynamicObject> targetTenantMap = BusinessDataServiceHelper.loadFromCache("ctsy_tenant", filters.toArray());
        // If several enabled records match, whichever one the map iterator yields first is used.
        return CollectionUtils.isEmpty(targetTenantMap) ? null : targetTenantMap.values().iterator().next();
    }
    /**
     * 构建列表参数 ListShowParameter，自动处理多租户
     * @param orgId
     * @param targetFormId
     * @param formPlugin
     * @param callBackActionId
     * @return ListShowParameter
     */
    public static ListShowParameter createListShowParameter(Long orgId, String targetFormId, AbstractFormPlugin formPlugin, String callBackActionId) {
        // A null tenant sends the call straight to the plain parameter, without checking the form.
        CtsyTenant ctTenant = getCtTenant(orgId);
        // 云资源判断
        boolean canJump = ctTenant != null && needMulti(targetFormId);

        if (canJump) {
            // 返回多租户跳转参数
            String tenantCode = ctTenant.getTenantId();
            // The account id is passed on as the data center number for the cross-tenant
            // parameter.
            String dataCenterNumber = ctTenant.getAccountId().toString();
            // All three values must be non-blank; when the cross-tenant path is chosen, a blank
            // value throws a business exception instead of falling back to the plain parameter.
            if (!StringUtils.isBlank(tenantCode) && !StringUtils.isBlank(dataCenterNumber)
                    && !StringUtils.isBlank(targetFormId)) {
                CtsyMobileListShowParameter ctsyMobileListShowParameter = new CtsyMobileListShowParameter(tenantCode, dataCenterNumber, targetFormId, true);
                if (StringUtils.isNotEmpty(callBackActionId)) {
                    // The callback action id gets the target bill form id and the parameter's
                    // suffix appended: action "pick" on form f becomes "pick_f" plus the suffix,
                    // so the close handler must match that combined id, not the bare action id.
                    ctsyMobileListShowParameter.setCloseCallBack(
                            new CloseCallBack(formPlugin, callBackActionId + '_' + ctsyMobileListShowParameter.getBillFormId() + ctsyMobileListShowParameter.getCloseCallBackActionIdSuffix()));
                }
                return ctsyMobileListShowParameter;
            } else {
                throw new KDBizException(ResManager.loadKDString("远程租户编码、数据中心、业务单据标识三者都不能为空。", "BillTransXnyosCommon_0", "fi-cas-mobile"));
            }
        }

        // 没有找到多租户信息，返回普通参数
        MobileListShowParameter mobileListShowParameter = new MobileListShowParameter();
        // On the plain path the callback keeps the bare action id; a null or empty action id sets
        // no callback at all.
        if (StringUtils.isNotEmpty(callBackActionId)) {
            mobileListShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, callBackActionId));
        }
        return mobileListShowParameter;
    }

    /**
     * 构建单据参数 BillShowParameter，自动处理多租户
     * @param orgId
     * @param targetFormId
     * @param formPlugin
     * @param callBackActionId
     * @return BillShowParameter
     */
    public static BillShowParameter createBillShowParameter(Long orgId, String targetFormId, AbstractFormPlugin formPlugin, String callBackActionId) {
        // Same decision as createListShowParameter, except that it builds bill parameters.
        CtsyTenant ctTenant = getCtTenant(orgId);
        // 云资源判断
        boolean canJump = ctTenant != null && needMulti(targetFormId);

        if (canJump) {
            // 返回多租户跳转参数
            String tenantCode = ctTenant.getTenantId();
            String dataCenterNumber = ctTenant.getAccountId().toString();
            // A blank tenant code, data center number or form id throws rather than falling back
            // to the plain parameter.
            if (!StringUtils.isBlank(tenantCode) && !StringUtils.isBlank(dataCenterNumber)
                    && !StringUtils.isBlank(targetFormId)) {
                CtsyMobileBillShowParameter ctsyMobileBillShowParameter = new CtsyMobileBillShowParameter(tenantCode, dataCenterNumber, targetFormId);
                if (StringUtils.isNotEmpty(callBackActionId)) {
                    // The combined callback id uses getFormId() here, where the list builder uses
                    // getBillFormId().
                    ctsyMobileBillShowParameter.setCloseCallBack(
                            new CloseCallBack(formPlugin, callBackActionId + '_' + ctsyMobileBillShowParameter.getFormId() + ctsyMobileBillShowParameter.getCloseCallBackActionIdSuffix()));
                }
                return ctsyMobileBillShowParameter;
            } else {
                throw new KDBizException(ResManager.loadKDString("远程租户编码、数据中心、业务单据标识三者都不能为空。", "BillTransXnyosCommon_0", "fi-cas-mobile"));
            }
        }

        // 没有找到多租户信息，返回普通参数
        MobileBillShowParameter mobileBillShowParameter = new MobileBillShowParameter();
        // On the plain path the callback keeps the bare action id; a null or empty action id sets
        // no callback.
        if (StringUtils.isNotEmpty(callBackActionId)) {
            mobileBillShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, callBackActionId));
        }
        return mobileBillShowParameter;
    }

    /**
     * 是否走多租户跳转（硬编码需走多租户的vo）
     */
    public static boolean needMulti(String formid) {
        // formid must not be null because it is lowercased first; the hard-coded set is checked
        // first, so the config query runs only for forms outside it.
        return NEED_MUTI_ENTITY_SET.contains(formid.toLowerCase(Locale.getDefault()))
                || needMultiByConfig(formid);
    }

    /**
     * 是否走多租户跳转（基础资料配置）
     */
    public static boolean needMultiByConfig(String formid){
        // Looks up the single enabled config record with this number; its configvalue is expected
        // to be a JSON array of form id strings, such as ["form_a","form_b"].
        QFilter numberFilter = new QFilter("number", "=", "multierp.select.coreinfo.byreclaim");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject coreinfoConfig = QueryServiceHelper.queryOne("cas_extend_config",
                "configvalue", new QFilter[] {numberFilter, enableFilter});
        List<String> coreinfoList = null;
        if (null != coreinfoConfig){
            String configvalue = coreinfoConfig.getString("configvalue");
            // Text that is not a JSON array makes fastjson's parseArray throw, so bad config fails
            // the whole check.
            coreinfoList = JSON.parseArray(configvalue, String.class);
        }
        // With no config record the answer is false; list entries are compared exactly against the
        // lowercased id, so entries written with capital letters never match.
        return null != coreinfoList && coreinfoList.contains(formid.toLowerCase(Locale.getDefault()));
    }
}
