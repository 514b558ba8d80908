/*
 * Runs a mobile sub-page that edits one receipt-claim detail row, opened from a parent claim page,
 * with all values held in row 0 of the card entry. On load it copies the parent's row into that
 * entry and fills defaults from the parent model. It also decides which amount and core-bill
 * fields can be edited. On save it passes the row back to the parent and closes. A core-bill
 * number and row can be typed in, and propertyChanged then checks them with queries. They can also
 * be picked from a floating F7 list or a read-only bill form, whose results come back through
 * closedCallBack, routed by action-id prefix. Editing any of four amount fields recomputes either
 * the receivable or the actual amount, chosen by an organization system parameter.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimCoreBillTypeEnum;
import kd.fi.cas.formplugin.mobile.recclaim.helper.SystemParameterHelper;
import kd.fi.cas.formplugin.mobile.recclaim.utils.CasToolKit;
import kd.fi.cas.formplugin.mobile.recclaim.utils.EmptyUtil;
import kd.fi.cas.formplugin.mobile.recclaim.utils.xnyos.BillTransXnyosCommon;
import kd.sdk.fi.cas.extpoint.claimbill.IClaimbillFilter;

public class RecClaimBillDetailMobBillPlugin extends AbstractMobBillPlugIn {
    /**
     * Key of the card entry whose row 0 holds every edited value. The parent sync and all
     * row-indexed setValue, setEnable and updateView calls rely on it.
     */
    private final static String ENTRYENTITY = "entryentity";
    /**
     * Configuration key that PluginProxy uses to find IClaimbillFilter extensions, which may
     * adjust the filters of the mobile core-bill list.
     */
    private static final String CONFIG_FILTER_CLAIMBILL_V2 = "fi.cas.filter.claimbill.v2";
    private static Log log = LogFactory.getLog(RecClaimBillDetailMobBillPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The order matters. Row data must be synced from the parent first so later steps read and
        // write row 0. initOtherDefaultValue copies "org" before processAmountControlEnable, which
        // reads "org" from the data entity to look up the amount-edit system parameter.
        super.afterBindData(e);
        // 与表体同步数据
        MobileEntryUtil.setEntryDataOnSubPage(this, ENTRYENTITY);
        setCoreBillType();
        initOtherDefaultValue();
        judgeAndHideAttachmentControl();
        refresh();
        processAmountControlEnable();
        processCoreControlEnable();
    }

    /**
     * 处理核心单据编号和行号是否可编辑
     */
    private void processCoreControlEnable() {
        // Defaults to editable. A blank core-bill type leaves the number and row fields open for
        // typing.
        boolean isMultiTenant = false;
        String coreBillType = (String) getModel().getValue("e_corebilltype");
        if (StringUtils.isNotBlank(coreBillType)) {
            isMultiTenant = isCoreTypeSupportMultiTenant(coreBillType);
        }
        // For a multi-tenant type seen by the main tenant, number and row can only come from the
        // pickers, because setCoreBillNo and setCoreBillEntry fill them inside init. The typed
        // fields are therefore locked on row 0.
        getView().setEnable(!isMultiTenant, 0, new String[]{"e_corebillno", "e_corebillentryseq"});
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // "remainreamount", "corebillnobtn" and "corebillentrybtn" are controls inside the card
        // entry; the other two are page buttons.
        this.addClickListeners("btn_save", "btn_cancel", "remainreamount", "corebillnobtn", "corebillentrybtn");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btn_save".equals(key)) {
            // flag starts true, so a missing payment type also makes the settle organization
            // mandatory. Only a payment type whose ispartreceivable is false lets the row be saved
            // without one.
            boolean flag = true;
            DynamicObject recpaytype = (DynamicObject) getModel().getValue("recpaytype");
            if (recpaytype != null) {
                flag = recpaytype.getBoolean("ispartreceivable");
            }
            if (flag && Objects.isNull(getModel().getValue("e_settleorg"))) {
                // The error notification keeps the page open and returns nothing to the parent.
                getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u586b\u5199\u7ed3\u7b97\u7ec4\u7ec7\u3002","RecClaimBillDetailMobBillPlugin_4","fi-cas-mobile", new Object[0]));
            } else {
                // 将表体数据返回给父页面
                MobileEntryUtil.returnEntryDataToParentPage(this, ENTRYENTITY);
                // 关闭当前页面
                getView().close();
            }
            return;
        }

        if ("btn_cancel".equals(key)) {
            // Cancel closes without returning row data. beforeClosed turns off the change check,
            // so no unsaved-data prompt appears.
            getView().close();
            return;
        }

        if ("remainreamount".equals(key)) {
            // The value it writes goes through the normal setValue path, so propertyChanged then
            // recomputes the actual amount.
            autoSetRemainReamount();
            return;
        }

        if ("corebillnobtn".equals(key)) {
            showCoreBillF7();
            return;
        }

        if ("corebillentrybtn".equals(key)) {
            showCoreBillEntry();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        IDataEntityProperty iDataEntityProperty = e.getProperty();
        String propertyName = iDataEntityProperty.getName();

        // Any of the four amount fields keeps the row balanced. Example when receivable is
        // editable: receivable 1000, discount 20, fee 5 gives actual 975. Otherwise actual 975
        // plus 20 plus 5 gives receivable 1000.
        if (StringUtils.equals(propertyName, "e_receivableamt")
                || StringUtils.equals(propertyName, "e_actamt")
                || StringUtils.equals(propertyName, "e_discountamt")
                || StringUtils.equals(propertyName, "e_fee")) {
            DynamicObjectCollection entries = model.getEntryEntity(ENTRYENTITY);
            // Nothing is recomputed when the entry has no row yet.
            if(EmptyUtil.isEmpty(entries)){
                return;
            }
            DynamicObject entry = entries.get(0);
            // Empty discount or fee counts as zero, so the arithmetic never meets a null.
            BigDecimal discount = EmptyUtil.isEmpty(entry.getBigDecimal("e_discountamt")) ? BigDecimal.ZERO : entry.getBigDecimal("e_discountamt");
            BigDecimal fee = EmptyUtil.isEmpty(entry.getBigDecimal("e_fee")) ? BigDecimal.ZERO : entry.getBigDecimal("e_fee");
            boolean isEditReceivableAmount = isEditReceivableAmountBySystemParameter();
            if (isEditReceivableAmount) {
            	BigDecimal recAmount = EmptyUtil.isEmpty(entry.getBigDecimal("e_receivableamt")) ? BigDecimal.ZERO: entry.getBigDecimal("e_receivableamt");
                // beginInit/endInit stop the computed write from raising another propertyChanged,
                // which would recompute in a loop. updateView is then needed so the client shows
                // the new value.
                model.beginInit();
                model.setValue("e_actamt",recAmount.subtract(discount).subtract(fee),0);
                model.endInit();
                view.updateView("e_actamt", 0);
            } else {
            	BigDecimal actAmount = EmptyUtil.isEmpty(entry.getBigDecimal("e_actamt")) ? BigDecimal.ZERO: entry.getBigDecimal("e_actamt");
            	model.beginInit();
            	model.setValue("e_receivableamt",actAmount.add(discount).add(fee),0);
            	model.endInit();
            	view.updateView("e_receivableamt", 0);
            }
        }else if(StringUtils.equals(propertyName,"e_corebilltype")){
            // These writes are outside init, so clearing e_corebillno raises its own change event,
            // and that branch also clears the row and contract fields.
            model.setValue("e_corebillno",null);
            model.setValue("e_corebillid", null);
            processCoreControlEnable();
        }else if(StringUtils.equals(propertyName,"e_corebillno")){
            // 清空核心单据ID及行信息
            model.setValue("e_corebillid", null);
            model.setValue("e_corebillentryseq", null);
            model.setValue("e_corebillentryid", null);
            // 清空关联合同信息
            model.setValue("conbillentity", null);
            model.setValue("conbillnumber", null);
            model.setValue("conbillrownum", null);
            model.setValue("conbillid", null);
            model.setValue("conbillentryid", null);

            // The page edits one row, so the first change record carries the new number.
            ChangeData coreBillNoChange =e.getChangeSet()[0];
            Object newValueObj = coreBillNoChange.getNewValue();
            if(EmptyUtil.isNoEmpty(newValueObj)) {
                Object coreBillTypeObj = getModel().getValue("e_corebilltype");
                // A number typed before a type is chosen is rolled back inside init, so the reset
                // does not re-enter this branch.
                if (EmptyUtil.isEmpty(coreBillTypeObj)) {
                    model.beginInit();
                    model.setValue("e_corebillno", null);
                    model.setValue("e_corebillid", null);
                    model.endInit();
                    view.showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u6838\u5fc3\u5355\u636e\u7c7b\u578b\u3002","RecClaimBillDetailMobBillPlugin_0","fi-cas-mobile", new Object[0]));
                    return;
                }
                String coreBillType = (String) coreBillTypeObj;
                ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum(coreBillType);
                String coreBillNo = (String) newValueObj;
                // When the type code is not in the enum, the typed number stays without an id. Row
                // lookups for it then find no bill id.
                if(null!=coreBillTypeEnum){
                    // The type code doubles as the entity name. At most one primary key is fetched
                    // by bill number, and it becomes e_corebillid.
                    List<Object> coreBillCollIds = QueryServiceHelper.queryPrimaryKeys(coreBillType, new QFilter[]{new QFilter("billno", QCP.equals, coreBillNo)},
                            null, 1);
                    if(!CollectionUtils.isEmpty(coreBillCollIds)){
                        model.setValue("e_corebillid",coreBillCollIds.get(0));
                    }else{
                        // An unknown number is cleared along with any old id, and a tip is shown.
                        model.beginInit();
                        model.setValue("e_corebillno", null);
                        model.setValue("e_corebillid", null);
                        model.endInit();
                        view.showTipNotification(ResManager.loadKDString("\u6b64\u6838\u5fc3\u5355\u636e\u7f16\u53f7\u5bf9\u5e94\u7684\u6838\u5fc3\u5355\u636e\u7c7b\u578b\u4e0d\u5b58\u5728\u3002","RecClaimBillDetailMobBillPlugin_2","fi-cas-mobile", new Object[0]));
                    }
                }
            }
        }else if(StringUtils.equals(propertyName,"e_corebillentryseq")){
            // Any change of row number drops the old entry id before the new one is resolved.
            model.setValue("e_corebillentryid", null);
            ChangeData coreBillEntrySeq =e.getChangeSet()[0];
            Object newValueObj = coreBillEntrySeq.getNewValue();
            // Empty or zero row numbers only clear the entry id. A non-empty value is expected to
            // be an Integer.
            if(EmptyUtil.isNoEmpty(newValueObj) && (Integer)newValueObj != 0){
                Object coreBillTypeObj = getModel().getValue("e_corebilltype");
                // A row number needs both a type and a number first. Each missing one is rolled
                // back inside init with its own tip.
                if (EmptyUtil.isEmpty(coreBillTypeObj)) {
                    model.beginInit();
                    model.setValue("e_corebillentryseq", null);
                    model.setValue("e_corebillentryid", null);
                    model.endInit();
                    view.showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u6838\u5fc3\u5355\u636e\u7c7b\u578b\u3002","RecClaimBillDetailMobBillPlugin_0","fi-cas-mobile", new Object[0]));
                    return;
                }
                Object coreBillNo= getModel().getValue("e_corebillno");
                if(EmptyUtil.isEmpty(coreBillNo)){
                    model.beginInit();
                    model.setValue("e_corebillentryseq", null);
                    model.setValue("e_corebillentryid", null);
                    model.endInit();
                    view.showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u6838\u5fc3\u5355\u636e\u7f16\u53f7\u3002","RecClaimBillDetailMobBillPlugin_5","fi-cas-mobile", new Object[0]));
                    return;
                }

                // 销售订单/销售合同，缺省物料、业务员、项目
                if(ClaimCoreBillTypeEnum.SALCONTRACT.getCode().equals(coreBillTypeObj)
                        || ClaimCoreBillTypeEnum.SALORDER.getCode().equals(coreBillTypeObj)){
                    String coreBillId = (String) getModel().getValue("e_corebillid");
                    ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum((String) coreBillTypeObj);
                    if(EmptyUtil.isNoEmpty(coreBillId) && EmptyUtil.isNoEmpty(coreBillTypeEnum)){
                        boolean isSalOrder=ClaimCoreBillTypeEnum.SALORDER.getCode().equals(coreBillTypeObj);
                        // Aliases such as entryid and entrymaterial are the keys read back below.
                        // A sales order also reads the contract link stored on its entry. A sales
                        // contract adds its own line number, because it is itself the contract.
                        String selectFields = "id,billno,billentry.id entryid,billentry.materialmasterid entrymaterial,operator entryoperator,billentry.project entryproject";
                        if(isSalOrder){
                            selectFields+=",billentry.conbillnumber conbillnumber,"
                                    + "billentry.conbillrownum conbillrownum,"
                                    +"billentry.conbillid conbillid,"
                                    +"billentry.conbillentryid conbillentryid";
                        }else{
                            // 销售合同将行号单独提出来
                            selectFields+=",billentry.lineno lineno";
                        }
                        // e_corebillid is stored as a string, so it is converted to Long. The row
                        // is matched on the entry seq equal to the typed number.
                        QFilter idFilter = new QFilter("id", "=", Long.valueOf(coreBillId));
                        QFilter entryIdFilter = new QFilter("billentry.seq", QCP.equals, newValueObj);
                        DynamicObject salOrderDy = QueryServiceHelper.queryOne(coreBillTypeEnum.getCode(),selectFields,
                                new QFilter[]{idFilter,entryIdFilter});
                        if(salOrderDy!=null){
                            // These writes are outside init, so each one raises its own change
                            // event and the client refreshes without updateView.
                            model.setValue("e_corebillentryid",salOrderDy.get("entryid"));
                            model.setValue("e_material",salOrderDy.get("entrymaterial"));
                            model.setValue("e_saleman", salOrderDy.get("entryoperator"));
                            model.setValue("e_project", salOrderDy.get("entryproject"));
                        }else{
                            // A row number missing from the bill is rolled back inside init and a
                            // tip is shown.
                            model.beginInit();
                            model.setValue("e_corebillentryseq", null);
                            model.setValue("e_corebillentryid", null);
                            model.endInit();
                            view.showTipNotification(ResManager.loadKDString("\u5bf9\u5e94\u6838\u5fc3\u5355\u636e\u7f16\u53f7\u4e2d\u4e0d\u5b58\u5728\u8be5\u884c\u53f7\u3002","RecClaimBillDetailMobBillPlugin_7","fi-cas-mobile", new Object[0]));
                        }
                        // 销售订单、销售合同，将对应合同字段（conbillentity ~ conbillentryid）赋值
                        getModel().setValue("conbillentity",salOrderDy!=null ?"conm_salcontract":null);
                        if(isSalOrder){
                            getModel().setValue("conbillnumber", salOrderDy!=null? salOrderDy.get("conbillnumber") :null);
                            getModel().setValue("conbillrownum",salOrderDy!=null? salOrderDy.get("conbillrownum") :null);
                            getModel().setValue("conbillid", salOrderDy!=null? salOrderDy.get("conbillid") :null);
                            getModel().setValue("conbillentryid", salOrderDy!=null? salOrderDy.get("conbillentryid") :null);
                        }else{
                            // For a sales contract the contract fields point at the found bill
                            // itself. Example: contract C-01 row with lineno 2 gives conbillnumber
                            // C-01, conbillrownum 2, and its own id and entry id.
                            getModel().setValue("conbillnumber",salOrderDy!=null?salOrderDy.get("billno"):null);
                            getModel().setValue("conbillrownum",salOrderDy!=null?salOrderDy.get("lineno") :null);
                            getModel().setValue("conbillid",salOrderDy!=null?salOrderDy.get("id"):null);
                            getModel().setValue("conbillentryid",salOrderDy!=null?salOrderDy.get("entryid"):null);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 不检测数据是否变化
        e.setCheckDataChange(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Forms closed without an action id bring nothing back to this page.
        if (StringUtils.isEmpty(actionId)) {
            return;
        }
        // The prefixes match the action ids given to the list F7 and the bill view when they were
        // opened. "e_corebillentry" does not start with "e_corebillno", so the two branches never
        // overlap.
        if (actionId.startsWith("e_corebillno")) {
            setCoreBillNo(evt);
            return;
        }
        if (actionId.startsWith("e_corebillentry")) {
            setCoreBillEntry(evt);
        }

    }

    /**
     * Only a parent of form "cas_claimbill_m" that has a payment type reshapes the core-bill type
     * drop-down. Other parents keep the items from the page's own metadata.
     */
    private void setCoreBillType() {
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel();
        String formId = parentView.getFormShowParameter().getFormId();
        // 判断父页面只处理 认款单移动端用
        if (!"cas_claimbill_m".equals(formId)) {
            return;
        }
        Object recpaytypeObj = parentModel.getValue("recpaytype");
        if (recpaytypeObj == null) {
            return;
        }
        DynamicObject recpaytype = (DynamicObject) recpaytypeObj;
        boolean ispartreceivable = recpaytype.getBoolean("ispartreceivable");
        // 区分部分认领和不认领的核心单据类型字段
        List<ComboItem> coreComboItem = new ArrayList<>();
        // The items come from the "cas_claimbill" metadata. If ispartreceivable is true they come
        // from settlecorebilltype, otherwise from unsettlecorebilltype.
        ComboProp property = (ComboProp) EntityMetadataCache.getDataEntityType("cas_claimbill").getProperty(ispartreceivable ? "settlecorebilltype" : "unsettlecorebilltype");
        if (EmptyUtil.isNoEmpty(property)) {
            List<ValueMapItem> comboItems = property.getComboItems();
            if (EmptyUtil.isNoEmpty(comboItems)) {
                for (ValueMapItem valueMapItem : comboItems) {
                    ComboItem comboItem = new ComboItem(valueMapItem.getName(), valueMapItem.getValue());
                    coreComboItem.add(comboItem);
                }
            }
        }
        ComboEdit coreCbo = this.getView().getControl("e_corebilltype");
        // The drop-down is always replaced. If the property or its items are missing, it is left
        // with no choices.
        coreCbo.setComboItems(coreComboItem);
    }

    /**
     * 初始其它默认缺省值
     */
    private void initOtherDefaultValue() {
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel(); // 当前父页面model（被触发页面）
        IDataModel model = this.getModel(); // 当前全局Model（触发页面）
        String formId = parentView.getFormShowParameter().getFormId();

        // 判断父页面只处理 认款单/认款单打开单据时的主子页面
        if (!"cas_claimbill_m".equals(formId)
                && !"cas_claim_auditdetail_m".equals(formId)) {
            return;
        }

        // The settle organization is worked out before the other defaults are copied from the
        // parent.
        handleSettleOrg();
        // 缺省单据状态、币种
        model.setValue("billstatus", parentModel.getValue("billstatus"));
        model.setValue("currency", parentModel.getValue("currency"));
        // 缺省收付款类型
        model.setValue("recpaytype", parentModel.getValue("recpaytype"));
        // 缺省事业部
        model.setValue("org", parentModel.getValue("org"));
    }

    private void judgeAndHideAttachmentControl() {
        // Any custom parameter other than "1", including a missing one, hides the attachment
        // panel.
        String showAttachment = (String) getView().getFormShowParameter().getCustomParam("show_attachment");
        if ("1".equals(showAttachment)) {
            getView().setVisible(true, "attachmentpanel");
        } else {
            getView().setVisible(false, "attachmentpanel");
        }
    }

    /**
     * 根据认领中心单据设置手续费是否可编辑
     */
    private void refresh() {
        // Only the "cas_claimbill_m" parent with a claim number has a claim-center bill to
        // consult.
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel();
        String formId = parentView.getFormShowParameter().getFormId();

        // 判断父页面只处理 认款单移动端用
        if (!"cas_claimbill_m".equals(formId)) {
            return;
        }
        String claimNo = (String) parentModel.getValue("claimno");
        if (StringUtils.isBlank(claimNo)) {
            return;
        }
        QFilter claimNoQ = new QFilter("billno", QCP.equals, claimNo);
        // Only isaddfee is used from the selected fields. The first bill found with that number
        // decides the fee.
        DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimcenterbill", "claimstatus,claimedamount,unclaimamount,isaddfee",
                new QFilter[]{claimNoQ});
        if (!EmptyUtil.isEmpty(colls)) {
            // The fee field on row 0 is locked when the claim-center bill's isaddfee is true, and
            // left editable otherwise. An empty result leaves the fee as it was.
            boolean feeEnable = !colls.get(0).getBoolean("isaddfee");
            this.getView().setEnable(feeEnable, 0, new String[] {"e_fee"});

        }
    }
    /**
     * 处理结算组织
     */
    private void handleSettleOrg() {
        // The settle organization is picked from the parent. Example: if the parent org is an
        // accounting org, it is used itself. Otherwise the parent's receiving account gives its
        // openorg. With no parent org, or no account for a non-accounting org, the result is null.
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel(); // 当前父页面model（被触发页面）
        IDataModel model = this.getModel(); // 当前全局Model（触发页面）
        DynamicObject recOrg = (DynamicObject) parentModel.getValue("org");
        DynamicObject recAccount = (DynamicObject) parentModel.getValue("accountbank");
        DynamicObject settOrg = null;
        if (EmptyUtil.isNoEmpty(recOrg)) {
            // The org is re-queried in its own entity type to read fisaccounting. The parent's
            // value may not carry that field.
            DynamicObject centerOrg = QueryServiceHelper.queryOne(recOrg.getDynamicObjectType().getName(), "id,fisaccounting", new QFilter("id", QCP.in, recOrg.getPkValue()).toArray());
            // 是否是核算组织(是则取事业部，否则取收款账号的开户组织)
            if (EmptyUtil.isNoEmpty(centerOrg) && centerOrg.getBoolean("fisaccounting")) {
                settOrg = recOrg;
            }else{
                if(recAccount != null){
                    settOrg = recAccount.getDynamicObject("openorg");
                }
            }
        }
        // The value is written only when the page was opened without an "entryeditindex"
        // parameter. When that parameter is present, the settle organization already on the row is
        // kept.
        if (Objects.isNull(getView().getFormShowParameter().getCustomParam("entryeditindex"))) {
            model.setValue("e_settleorg", settOrg);
        }
    }

    private void autoSetRemainReamount() {
        // The parent's claim number selects the "cas_claimannounce" record whose unclaimed amount
        // fills the receivable amount.
        String claimno = this.getView().getParentView().getModel().getDataEntity().getString("claimno");
        QFilter filter = new QFilter("billno", QCP.equals, claimno);
        DynamicObject notice = QueryServiceHelper.queryOne("cas_claimannounce", "unclaimamount", filter.toArray());
        // A blank claim number, or one that no announcement holds, leaves the receivable amount.
        if (notice == null) {
            return;
        }
        // Negative unclaimed amounts are clamped. Example: -50 becomes 0, and 300 stays 300.
        BigDecimal remainReamount = notice.getBigDecimal("unclaimamount").compareTo(BigDecimal.ZERO) > 0 ? notice.getBigDecimal("unclaimamount") : BigDecimal.ZERO;
        getModel().setValue("e_receivableamt", remainReamount);
    }

    private void callMobileCoreBillFilters(ListFilterParameter lfp) {
        IDataModel currentModel = getModel();
        IDataModel parentModel = getView().getParentView().getModel();
        // Extensions registered under the configuration key receive the list filter parameter plus
        // this row's model and the parent model, and may change the filters. The return value is
        // ignored.
        PluginProxy<IClaimbillFilter> pluginProxy = PluginProxy.create(IClaimbillFilter.class, CONFIG_FILTER_CLAIMBILL_V2);
        pluginProxy.callReplace(filter -> {
            filter.setMobileCoreBillFilters(lfp, currentModel, parentModel);
            return null;
        });
    }

    private void showCoreBillF7() {
        IFormView parentView = this.getView().getParentView();
        IDataModel parentModel = parentView.getModel();
        String coreBillType = (String) getModel().getValue("e_corebilltype");
        // Without a type there is no list to open, so only a tip is shown.
        if (StringUtils.isEmpty(coreBillType)) {
            getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u6838\u5fc3\u5355\u636e\u7c7b\u578b\u3002","RecClaimBillDetailMobBillPlugin_0","fi-cas-mobile", new Object[0]));
            return;
        }
        ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum(coreBillType);
        if(coreBillTypeEnum==null){
            return;
        }
        // 结算组织参数判断
        DynamicObject settleOrgDy = (DynamicObject)getModel().getValue("e_settleorg");
        Object settleOrgId=settleOrgDy!=null?settleOrgDy.getPkValue():null;
        // Finance receivables and reimbursement or refund bills filter by organization and so need
        // a settle organization. The other types may open with none.
        if(settleOrgId==null && (coreBillTypeEnum == ClaimCoreBillTypeEnum.FINARBILL
                || coreBillTypeEnum == ClaimCoreBillTypeEnum.GLREIMBILL
                || coreBillTypeEnum == ClaimCoreBillTypeEnum.GLREIMRECBILL)){
            this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u7ed3\u7b97\u7ec4\u7ec7\u3002","RecClaimBillDetailMobBillPlugin_1","fi-cas-mobile", new Object[0]));
            return;
        }

        // A missing settle organization becomes org id 0 for the list parameter.
        long orgId = (settleOrgId==null ?0L :Long.parseLong(settleOrgId.toString())) ;
        CtsyTenant ctTenant = BillTransXnyosCommon.getLoginTenant();
        // 是否是多租户主租户
        boolean isMainTenant = BillTransXnyosCommon.isMainTenant(ctTenant);
        ListFilterParameter lfp = new ListFilterParameter();
        switch (coreBillTypeEnum) {
            case FINARBILL: // 财务应收单
                // 未结算/部分结算、已审核的应收单
                lfp.setFilter(new QFilter("settlestatus", "in", new String[]{"unsettle", "partsettle"}));
                lfp.setFilter(new QFilter("org", QCP.equals, settleOrgId));
                lfp.setFilter(new QFilter("billstatus", QCP.equals, "C"));
                break;
            case GLREIMBILL: // 费用报销单
            case GLREIMRECBILL: // 费用退款单
                // Reimbursement and refund bills: belonging to the settle org as accounting org,
                // castorecamount of zero or more, with billstatus "D".
                lfp.setFilter(new QFilter("accountingorg", QCP.equals, settleOrgId));
                lfp.setFilter(new QFilter("castorecamount", ">=", 0));
                lfp.setFilter(new QFilter("billstatus", QCP.equals, "D"));
                break;
            case SALCONTRACT: // 销售合同
                Object recpayer1 = parentModel.getValue("recpayer");
                if(isMainTenant){
                    lfp.setFilter(new QFilter("customer.number", QCP.equals, getCustomerNumber(recpayer1)));
                    lfp.setFilter(new QFilter("billentry.entrysettleorg.number", QCP.equals, settleOrgDy!=null?settleOrgDy.getString("number"):""));
                }else{
                    // A blank payer becomes customer id 0, and a missing settle org becomes a
                    // blank number.
                    lfp.setFilter(new QFilter("customer",
                            QCP.equals, !ObjectUtils.isEmpty(recpayer1)? Long.parseLong(recpayer1.toString()) : 0L));
                    lfp.setFilter(new QFilter("billentry.entrysettleorg", QCP.equals, settleOrgId));
                }
                // Sales contracts whose received total is still below the full total; the status
                // codes limit which validity, change and bill states are listed.
                lfp.setFilter(new QFilter("validstatus", QCP.not_equals, "A"));
                lfp.setFilter(new QFilter("changestatus", QCP.not_equals, "B"));
                lfp.setFilter(QFilter.of(" receiptallamount < totalallamount "));
                lfp.setFilter(new QFilter("billstatus", QCP.equals, "C"));
                break;
            case SALORDER: // 销售订单
                // 判断销售订单是否存在自动下达销售出库且生成应收单参数
                String appId= AppMetadataCache.getAppInfo("ar").getId();
                DynamicObject org = (DynamicObject) parentModel.getValue("org");
                Object recpayer = parentModel.getValue("recpayer");
                boolean isAutoCreateBill=org!=null && (boolean)SystemParamServiceHelper.getAppParameter(appId, "10", org.getLong("id"),"ar_011");
                if(isAutoCreateBill){
                    lfp.setFilter(new QFilter("paymode", QCP.equals, "CREDIT"));
                }else{
                    lfp.setFilter(new QFilter("paymode", QCP.in, new String[]{"CREDIT", "CASH"}));
                }
                if(isMainTenant){
                    lfp.setFilter(new QFilter("billentry.entrysettleorg.number", QCP.equals,  settleOrgDy!=null?settleOrgDy.getString("number"):""));
                    lfp.setFilter(new QFilter("customer.number", QCP.equals, getCustomerNumber(recpayer)));
                }else{
                    lfp.setFilter(new QFilter("billentry.entrysettleorg", QCP.equals, settleOrgId));
                    lfp.setFilter(new QFilter("customer", QCP.equals, !ObjectUtils.isEmpty(recpayer)? Long.parseLong(recpayer.toString()) : 0L));
                }
                lfp.setFilter(new QFilter("changestatus", QCP.not_equals, "B"));
                // Orders still not fully received, excluding kit parent and kit child rows.
                lfp.setFilter(QFilter.of(" receiptamount < totalallamount "));
                lfp.setFilter(new QFilter("billstatus", QCP.equals, "C"));
                lfp.setFilter(new QFilter("billentry.producttype", "!=", "kitchild"));
                lfp.setFilter(new QFilter("billentry.producttype", "!=", "kitparent"));
                break;
            case PAYBILL: // 付款单
                Object accountbankObj = parentModel.getValue("accountbank");
                Object payeebanknumObj = parentModel.getValue("oppbanknumber");
                // Pay bills are matched to the parent's receiving account and opposite bank
                // number. Each missing value is matched as null instead of leaving its filter out.
                if(EmptyUtil.isNoEmpty(accountbankObj)){
                    lfp.setFilter(new QFilter("payeracctbank", QCP.equals, ((DynamicObject)accountbankObj).getPkValue()));
                }else{
                    lfp.setFilter(new QFilter("payeracctbank", QCP.equals, null));
                }
                if(EmptyUtil.isNoEmpty(payeebanknumObj)){
                    lfp.setFilter(new QFilter("payeebanknum", QCP.equals, payeebanknumObj));
                }else{
                    lfp.setFilter(new QFilter("payeebanknum", QCP.equals, null));
                }
                lfp.setFilter(new QFilter("billstatus", QCP.equals, "D"));
                break;
            case REPAYMENTBILL: // 还款单
                // Repayment bills are filtered only by billstatus "E".
                lfp.setFilter(new QFilter("billstatus", QCP.equals, "E"));
                break;
            default:
                break;
        }
        // Extensions run after the built-in filters, so they see and may change them.
        callMobileCoreBillFilters(lfp);
        // The mobile form code is preferred; the plain type code is used when there is none.
        String billFormId = coreBillTypeEnum.getMobCode() == null ? coreBillTypeEnum.getCode() : coreBillTypeEnum.getMobCode();
        // The action id "e_corebillno" sends the selection back through closedCallBack to
        // setCoreBillNo.
        ListShowParameter lsp = BillTransXnyosCommon.createListShowParameter(orgId, billFormId, this,"e_corebillno");
        lsp.setFormId("bos_moblisttabf7"); // 移动端F7列表
        lsp.setBillFormId(billFormId); //设置回填的单据表单id
        lsp.setCustomParam("ismergerows", false);
        lsp.setCaption(ResManager.loadKDString("\u6838\u5fc3\u5355\u636e\u7f16\u53f7","RecClaimBillDetailMobBillPlugin_3","fi-cas-mobile", new Object[0]));
        lsp.getOpenStyle().setShowType(ShowType.Floating);
        // Opened in lookup mode so the chosen row is returned to this page instead of opening the
        // bill.
        lsp.setLookUp(true);
        lsp.setListFilterParameter(lfp);
        this.getView().showForm(lsp);
    }

    private String getCustomerNumber(Object id) {
        // A null or zero id gives a blank number, as does a customer missing from the cache load.
        if(id==null || Long.parseLong(id.toString())==0L){
            return "";
        }
        DynamicObject customer =
                BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(id.toString()), "bd_customer", "id,number");
        return customer == null ? "" : customer.getString("number");
    }

    private void showCoreBillEntry() {
        String coreBillType = (String) getModel().getValue("e_corebilltype");
        if (StringUtils.isEmpty(coreBillType)) {
            getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u6838\u5fc3\u5355\u636e\u7c7b\u578b\u3002","RecClaimBillDetailMobBillPlugin_0","fi-cas-mobile", new Object[0]));
            return;
        }
        ClaimCoreBillTypeEnum coreBillTypeEnum = ClaimCoreBillTypeEnum.getEnum(coreBillType);
        if(coreBillTypeEnum==null){
            return;
        }
        // Only sales orders and contracts open a row picker. Any other type leaves the click
        // without effect.
        if(coreBillTypeEnum == ClaimCoreBillTypeEnum.SALORDER || coreBillTypeEnum == ClaimCoreBillTypeEnum.SALCONTRACT){
            String coreBillId = (String)getModel().getValue("e_corebillid");
            // A row cannot be picked before the bill number has resolved to an id.
            if(coreBillId==null || StringUtils.isEmpty(coreBillId)){
                getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u6838\u5fc3\u5355\u636e\u7f16\u53f7\u3002","RecClaimBillDetailMobBillPlugin_5","fi-cas-mobile", new Object[0]));
                return;
            }
            DynamicObject settleOrgDy = (DynamicObject)getModel().getValue("e_settleorg");
            Object settleOrgId = settleOrgDy != null ? settleOrgDy.getPkValue() : null;
            if(settleOrgId == null){
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u6307\u5b9a\u7ed3\u7b97\u7ec4\u7ec7\u3002","RecClaimBillDetailMobBillPlugin_1","fi-cas-mobile", new Object[0]));
                return;
            }
            String formId = coreBillTypeEnum.getMobCode() == null ? coreBillTypeEnum.getCode() : coreBillTypeEnum.getMobCode();
            // The read-only bill opens under the settle org's id. The action id "e_corebillentry"
            // sends the chosen row back to setCoreBillEntry.
            BillShowParameter bsp = BillTransXnyosCommon.createBillShowParameter(Long.parseLong(settleOrgId.toString()), formId, this,"e_corebillentry");
            bsp.setFormId(formId); // 核心单据表单
            bsp.setPkId(Long.parseLong(coreBillId));
            bsp.setCaption(ResManager.loadKDString("\u6838\u5fc3\u5355\u636e\u884c\u53f7","RecClaimBillDetailMobBillPlugin_6","fi-cas-mobile", new Object[0]));
            bsp.setStatus(OperationStatus.VIEW);
            // The settle org is also passed as the "org" custom parameter of the opened bill.
            bsp.setCustomParam("org",settleOrgId);
            bsp.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(bsp);
            return;
        }
    }

    private void setCoreBillNo(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        // A list closed without a result leaves the current number untouched.
        if (CasToolKit.isEmpty(returnData)) {
            return;
        }
        ListSelectedRowCollection coreBillCollection = (ListSelectedRowCollection) returnData;
        // The clear flag empties the number, and its change event clears the id, row and contract
        // fields.
        if (coreBillCollection.isClearFlag()) {
            getModel().setValue("e_corebillno", null);
            return;
        }
        String coreBillType = (String) getModel().getValue("e_corebilltype");
        if (!coreBillCollection.isEmpty()) {
            ListSelectedRow listSelectedRow = coreBillCollection.get(0);
            // 是对应的单据类型 进行多租户判断，获取单据id和编号
            boolean isMultiTenant = isCoreTypeSupportMultiTenant(coreBillType);
            if (isMultiTenant) {
                getModel().beginInit();
                getModel().setValue("e_corebillno", listSelectedRow.getBillNo());
                getModel().setValue("e_corebillid", listSelectedRow.getPrimaryKeyValue());
                getModel().endInit();
                getView().updateView("e_corebillno", 0);
                getView().updateView("e_corebillid", 0);
            } else {
                // Otherwise only the number is set, and propertyChanged finds its id and clears
                // the old row and contract data.
                getModel().setValue("e_corebillno", listSelectedRow.getBillNo());
            }
        } else {
            // An empty selection clears the number.
            getModel().setValue("e_corebillno", null);
        }
    }

    private void setCoreBillEntry(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        // A bill view closed without a result keeps the current row.
        if (CasToolKit.isEmpty(returnData)) {
            return;
        }
        String coreBillType = (String) getModel().getValue("e_corebilltype");
        if(EmptyUtil.isEmpty(coreBillType)){
            return;
        }
        // The returned map is read by the keys entryid, entryseq, entrymaterial, entryoperator,
        // entryproject and the four contract keys.
        Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
        //  检查当前核心单据类型 是否是支持多租户的
        boolean isMultiTenant = isCoreTypeSupportMultiTenant(coreBillType);
        // For multi-tenant types, entry values are written inside init so the row-number handler
        // does not query the current tenant. Each field is then refreshed by hand.
        if (isMultiTenant || BillTransXnyosCommon.needMulti(coreBillType)) {
            getModel().beginInit();
            getModel().setValue("e_corebillentryid", returnDataMap.get("entryid"));
            getModel().setValue("e_corebillentryseq", returnDataMap.get("entryseq"));
            // 自动填物料、业务员、项目字段
            getModel().setValue("e_material", returnDataMap.get("entrymaterial"));
            getModel().setValue("e_saleman", returnDataMap.get("entryoperator"));
            getModel().setValue("e_project", returnDataMap.get("entryproject"));
            getModel().endInit();
            getView().updateView("e_corebillentryid", 0);
            getView().updateView("e_corebillentryseq", 0);
            getView().updateView("e_material", 0);
            getView().updateView("e_saleman", 0);
            getView().updateView("e_project", 0);
            // 将对应合同字段赋值
            getModel().setValue("conbillentity","conm_salcontract");
            getModel().setValue("conbillnumber", returnDataMap.get("conbillnumber"));
            getModel().setValue("conbillrownum", returnDataMap.get("conbillrownum"));
            getModel().setValue("conbillid", returnDataMap.get("conbillid"));
            getModel().setValue("conbillentryid", returnDataMap.get("conbillentryid"));
        } else {
            // For other types only the row number is set, and propertyChanged resolves the entry
            // and the contract link.
            getModel().setValue("e_corebillentryseq", returnDataMap.get("entryseq"));
        }
    }

    private void processAmountControlEnable() {
        IFormView view = getView();
        boolean isEditReceivableAmount = isEditReceivableAmountBySystemParameter();
        // Exactly one of receivable and actual amount is editable, which matches the direction
        // propertyChanged uses to recompute the other.
        view.setEnable(isEditReceivableAmount, 0, "e_receivableamt");
        view.setEnable(!isEditReceivableAmount, 0, "e_actamt");
        // 卡片分录
        CardEntry entry = getControl(ENTRYENTITY);
        // The remaining-amount button on the card row is shown only when receivable is editable,
        // and only when the entry has at least one row.
        if (entry != null && entry.getEntryData().getDataEntitys() != null && entry.getEntryData().getDataEntitys().length > 0) {
            // 剩余金额按钮是否可见
            entry.setChildVisible(isEditReceivableAmount, 0, new String[] { "remainreamount" });
        }
    }
    private boolean isEditReceivableAmountBySystemParameter() {
        DynamicObject data = getModel().getDataEntity();
        // Receivable stays editable when the row has no org or parameter "cs117" is empty.
        boolean isEditReceivableAmount = true;
        // 获取是否可编辑应收金额系统参数
        DynamicObject org = data.getDynamicObject("org");//收款事业部
        if (org != null) {
            String recAmountEditModel = SystemParameterHelper.getParameter(org.getLong("id"), "cs117");
            if (EmptyUtil.isNotEmpty(recAmountEditModel)) {
                // Only "1" keeps receivable editable; any other non-empty value switches editing
                // to the actual amount.
                isEditReceivableAmount = "1".equals(recAmountEditModel);
            }
        }
        return isEditReceivableAmount;
    }

    /**
     * 判断当前核心单据类型，打开是否支持多租户的。
     * 
     * @param coreBillType 核心单据类型
     * @return 如果打开的是多租户的单据类型，返回true，否则false。
     */
    private boolean isCoreTypeSupportMultiTenant(String coreBillType) {
        // True only when the type needs multi-tenant handling and the logged-in tenant is the main
        // tenant. A null type gives false.
        boolean isMultiTenant = false;
        if (coreBillType != null && BillTransXnyosCommon.needMulti(coreBillType)) {
            CtsyTenant tenant = BillTransXnyosCommon.getLoginTenant();
            isMultiTenant = BillTransXnyosCommon.isMainTenant(tenant);
        }
        return isMultiTenant;
    }
}
