/*
 * Mobile picker that lists the entries of one sales order so a claim can refer to one of them,
 * then returns the chosen entry to the calling form. loadEntryEntity runs after data binding and
 * on each search-text change, and it clears billentry and refills it. The query on sm_salorder
 * uses the model's bill id, the settlement org from the "org" custom parameter, kit exclusions,
 * and an optional match on material name or model number. The grid row id stores the order entry
 * id, and click uses it to query that entry again and return its fields, including the contract
 * references it carries, before closing the view.
 */
package kd.fi.cas.formplugin.mobile.recclaim.external;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 认领时引用销售订单分录
 */
public class ClaimSalOrderBillFormPlugin extends AbstractMobBillPlugIn {

    /**
     * The first load uses no search text, so all entries that pass the id, org and kit filters
     * appear.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.loadEntryEntity(null);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // buttonap triggers click, which sends the selected entry back to the parent.
        this.addClickListeners("buttonap");

        //给移动搜索容器控件注册监听
        MobileSearch mobileSearch = this.getControl("mobilesearchap");
        // Every text change queries the database again, and an empty or null text drops the search
        // filter.
        mobileSearch.addMobileSearchTextChangeListener(evt -> {
            String searchText = evt.getText();
            this.loadEntryEntity(searchText);
        });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("buttonap", key)) {
            //根据单据分录selectrow查询数据id
            EntryGrid entryGrid = this.getControl("billentry");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("billentry");
            // Only the first selected row is used. With no row selected, the click does nothing
            // and the page stays open.
            if (entryGrid.getSelectRows().length == 0) {
                return;
            }
            int selectRow = entryGrid.getSelectRows()[0];
            // This row's id holds the billentry.id copied in loadEntryEntity, which ties it back
            // to the order entry.
            DynamicObject selectRowDy = entryEntity.get(selectRow);
            // The contract references are read from the order entry's own conbill fields, and the
            // aliases let the map below use short keys.
            String selectFields = "billentry.id entryid,billentry.seq entryseq,billentry.materialmasterid entrymaterial,operator entryoperator,billentry.project entryproject," +
                    "billentry.conbillnumber conbillnumber,billentry.conbillrownum conbillrownum,billentry.conbillid conbillid,billentry.conbillentryid conbillentryid";
            QFilter entryIdFilter = new QFilter("billentry.id", "=", selectRowDy.get("id"));
            // Filtering on the entry id joins to that one entry, and queryOne yields its row or
            // null.
            DynamicObject salOrderDy = QueryServiceHelper.queryOne("sm_salorder", selectFields, new QFilter[]{entryIdFilter});
            //查询的数据传入返回值
            Map<String, Object> returnMap = new HashMap<>();
            //查询的实体名称
            returnMap.put("entityName", "sm_salorder");
            // If the entry is not found, the parent receives only entityName.
            if (salOrderDy != null) {
                //源单分录id
                returnMap.put("entryid", salOrderDy.get("entryid"));
                //源单分录序号
                returnMap.put("entryseq", salOrderDy.get("entryseq"));
                //源单物料
                returnMap.put("entrymaterial", salOrderDy.get("entrymaterial"));
                //源单操作员
                returnMap.put("entryoperator", salOrderDy.get("entryoperator"));
                //源单项目
                returnMap.put("entryproject", salOrderDy.get("entryproject"));
                //合同单号
                returnMap.put("conbillnumber", salOrderDy.get("conbillnumber"));
                //合同单行号
                returnMap.put("conbillrownum", salOrderDy.get("conbillrownum"));
                //合同单据id
                returnMap.put("conbillid", salOrderDy.get("conbillid"));
                //合同分录id
                returnMap.put("conbillentryid", salOrderDy.get("conbillentryid"));
            }
            // The map is handed to the parent before the view closes.
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        }
    }

    /**
     * 加载分录
     *
     * @param searchText 搜索字符串
     */
    private void loadEntryEntity(String searchText) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // Clearing first keeps grid row i matched to query result i and removes rows left from an
        // earlier search.
        model.deleteEntryData("billentry");
        // The grid is shown first; each no-data exit below switches to the picture.
        this.loadDataFp();
        Object orgId = view.getFormShowParameter().getCustomParam("org");
        // The form's id field names the single sales order whose entries are listed, and without
        // it nothing is queried.
        Object id = model.getValue("id");
        if (id == null) {
            this.loadNoDataFp();
            return;
        }
        //查询字段
        String selectFields = "id," +
                "billentry.id," +
                "billentry.material," +
                "billentry.unit," +
                "billentry.material.masterid.name," +
                "billentry.material.masterid.modelnum," +
                "billentry.priceandtax," +
                "billentry.qty," +
                "billentry.amountandtax";
        //主键过滤
        QFilter idFilter = new QFilter("id", "=", Long.parseLong(id.toString()));
        //结算组织过滤
        long orgIdLong = orgId != null ? Long.parseLong(orgId.toString()) : 0L;
        // When the org parameter is absent the value is 0, so only entries with settlement org id
        // 0 would match.
        QFilter orgFilter = new QFilter("billentry.entrysettleorg", "=", orgIdLong);
        //搜索框搜索内容过滤
        QFilter searchFilter = new QFilter("billentry.material.masterid.name", "like", "%" + searchText + "%")
                .or("billentry.material.masterid.modelnum", "like", "%" + searchText + "%");
        //排除套件父件及子件
        QFilter productTypeFilter = new QFilter("billentry.producttype", "!=", "kitchild");
        // Both conditions sit on productTypeFilter, so an entry passes only when its product type
        // is neither kitchild nor kitparent.
        productTypeFilter.and(new QFilter("billentry.producttype", "!=", "kitparent"));
        QFilter[] qFilters;
        // The search filter is built even for null text but added only when the text is non-empty.
        // For example, text "12" keeps entries whose material name or model number contains "12".
        if (StringUtils.isEmpty(searchText)) {
            //搜索为空
            qFilters = new QFilter[]{idFilter, orgFilter, productTypeFilter};
        } else {
            qFilters = new QFilter[]{idFilter, orgFilter, searchFilter, productTypeFilter};
        }
        // Each result row is one order entry flattened together with the header id, and every
        // filter in the array must hold.
        DynamicObjectCollection salOrderDyCol = QueryServiceHelper.query("sm_salorder", selectFields,
                qFilters);

        // When no entry is left after filtering, the picture replaces the empty grid.
        if (salOrderDyCol.isEmpty()) {
            this.loadNoDataFp();
            return;
        }

        int size = salOrderDyCol.size();

        // Rows are created in one batch of exactly size and filled in init mode, with row i taking
        // result i.
        model.beginInit();
        model.batchCreateNewEntryRow("billentry", size);

        DynamicObjectCollection billEntryEntity = model.getEntryEntity("billentry");
        // Property handles are looked up once. Base-data fields go through setFieldValue with the
        // model, and plain fields are written with setValueFast.
        BasedataProp materialData = (BasedataProp) billEntryEntity.getDynamicObjectType().getProperty("material");
        BasedataProp unitData = (BasedataProp) billEntryEntity.getDynamicObjectType().getProperty("unit");
        DynamicProperty idData = billEntryEntity.getDynamicObjectType().getProperty("id");
        DynamicProperty nameData = billEntryEntity.getDynamicObjectType().getProperty("materialname");
        DynamicProperty priceData = billEntryEntity.getDynamicObjectType().getProperty("priceandtax");
        DynamicProperty qtyData = billEntryEntity.getDynamicObjectType().getProperty("qty");
        DynamicProperty amountData = billEntryEntity.getDynamicObjectType().getProperty("amountandtax");

        for (int i = 0; i < size; ++i) {
            DynamicObject billDy = salOrderDyCol.get(i);
            DynamicObject entryDy = billEntryEntity.get(i);
            materialData.setFieldValue(model, entryDy, billDy.get("billentry.material"));
            unitData.setFieldValue(model, entryDy, billDy.get("billentry.unit"));
            // The copied entry id is what click later reads from the selected row.
            idData.setValueFast(entryDy, billDy.get("billentry.id"));
            nameData.setValueFast(entryDy, billDy.get("billentry.material.masterid.name"));
            priceData.setValueFast(entryDy, billDy.get("billentry.priceandtax"));
            qtyData.setValueFast(entryDy, billDy.get("billentry.qty"));
            amountData.setValueFast(entryDy, billDy.get("billentry.amountandtax"));
        }

        model.endInit();
        // An explicit refresh makes the grid show the values written during init.
        this.getView().updateView("billentry");
    }

    /**
     * Shows the grid and hides defaultpicturefp before a load that may find data.
     */
    private void loadDataFp() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"billentry"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"defaultpicturefp"});
    }

    /**
     * Hides the grid and shows defaultpicturefp when there is no bill id or no matching entry.
     */
    private void loadNoDataFp() {
        this.getView().setVisible(Boolean.FALSE, new String[]{"billentry"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"defaultpicturefp"});
    }
}
