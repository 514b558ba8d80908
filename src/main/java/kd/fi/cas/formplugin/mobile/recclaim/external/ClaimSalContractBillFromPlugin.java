/*
 * Mobile picker that lists the entries of one sales contract and hands the chosen entry back to
 * the calling form. After data binding, and again on every change of search text, loadEntryEntity
 * clears the billentry grid and refills it. It queries conm_salcontract for the bill whose id is
 * in the model, keeps only entries whose settlement org matches the "org" custom parameter, and
 * can also filter by material name or model number. Each grid row's id holds the contract entry
 * id, and click uses it to query that entry again and return its fields in a map before closing.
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

public class ClaimSalContractBillFromPlugin extends AbstractMobBillPlugIn {

    /**
     * The first fill uses no search text, so every entry that passes the id and org filters is
     * shown.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.loadEntryEntity(null);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // buttonap is the button whose click returns the selected entry to the parent.
        this.addClickListeners("buttonap");

        //给移动搜索容器控件注册监听
        MobileSearch mobileSearch = this.getControl("mobilesearchap");
        // Each text change queries the database again rather than filtering the rows already
        // shown, and an empty or null text drops the search filter.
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
            // This row's id was copied from billentry.id in loadEntryEntity, so it identifies the
            // contract entry to look up.
            DynamicObject selectRowDy = entryEntity.get(selectRow);
            // The aliases give the result row flat keys such as entryid and lineno, and the map
            // below reads those keys.
            String selectFields = "id,billno,billentry.id entryid,billentry.seq entryseq,billentry.materialmasterid entrymaterial,operator entryoperator,billentry.project entryproject,billentry.lineno lineno";
            QFilter entryIdFilter = new QFilter("billentry.id", "=", selectRowDy.get("id"));
            // Filtering on billentry.id joins header and entry, so the one row carries the
            // contract's id and billno together with that entry's fields.
            DynamicObject salContractDy = QueryServiceHelper.queryOne("conm_salcontract", selectFields, new QFilter[]{entryIdFilter});
            //查询的数据传入返回值
            Map<String, Object> returnMap = new HashMap<>();
            //查询的实体名称
            returnMap.put("entityName", "conm_salcontract");
            // The picked bill is the contract itself, so the contract fields come from the same
            // row: conbillid is id, and conbillentryid repeats entryid. If no entry is found, the
            // map holds only entityName.
            if (salContractDy != null) {
                //源单分录id
                returnMap.put("entryid", salContractDy.get("entryid"));
                //源单分录序号
                returnMap.put("entryseq", salContractDy.get("entryseq"));
                //源单物料
                returnMap.put("entrymaterial", salContractDy.get("entrymaterial"));
                //源单操作员
                returnMap.put("entryoperator", salContractDy.get("entryoperator"));
                //源单项目
                returnMap.put("entryproject", salContractDy.get("entryproject"));
                //合同单号
                returnMap.put("conbillnumber", salContractDy.get("billno"));
                //合同单行号
                returnMap.put("conbillrownum", salContractDy.get("lineno"));
                //合同单据id
                returnMap.put("conbillid", salContractDy.get("id"));
                //合同分录id
                returnMap.put("conbillentryid", salContractDy.get("entryid"));
            }
            // The map is passed to the parent before the view closes.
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
        // Clearing first keeps grid row i matched to query result i for the fill loop, and stops a
        // new search from adding to old rows.
        model.deleteEntryData("billentry");
        // The grid is shown first; each no-data exit below switches to the picture instead.
        this.loadDataFp();
        // org comes in as a custom show parameter, while the form's own id field names the one
        // contract whose entries are listed.
        Object orgId = view.getFormShowParameter().getCustomParam("org");
        Object id = model.getValue("id");
        // Without a bill id there is nothing to query, so the picture is shown.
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
        // When org is missing the value is 0, so only entries whose settlement org id equals 0
        // would match.
        QFilter orgFilter = new QFilter("billentry.entrysettleorg", "=", orgIdLong);
        //搜索框搜索内容过滤
        QFilter searchFilter = new QFilter("billentry.material.masterid.name", "like", "%" + searchText + "%")
                .or("billentry.material.masterid.modelnum", "like", "%" + searchText + "%");
        // The search filter is built even for null text but added only when the text is non-empty.
        // For example, text "A1" keeps an entry whose material name or model number is "XA1-2".
        QFilter[] qFilters;
        if (StringUtils.isEmpty(searchText)) {
            qFilters = new QFilter[]{idFilter, orgFilter};
        } else {
            qFilters = new QFilter[]{idFilter, orgFilter, searchFilter};
        }
        // Each result row is one contract entry flattened together with the header id, and all
        // filters in the array must hold.
        DynamicObjectCollection salContractDyCol = QueryServiceHelper.query("conm_salcontract", selectFields,
                qFilters);

        // When no entry survives the filters, the picture is shown instead of an empty grid.
        if (salContractDyCol.isEmpty()) {
            this.loadNoDataFp();
            return;
        }

        int size = salContractDyCol.size();

        // Exactly size rows are created in one batch and filled while the model is in init mode,
        // with row i taking result i.
        model.beginInit();
        model.batchCreateNewEntryRow("billentry", size);

        DynamicObjectCollection billEntryEntity = model.getEntryEntity("billentry");
        // Property handles are looked up once, outside the loop. Material and unit are base-data
        // references set through setFieldValue with the model, and the other fields are written
        // directly with setValueFast.
        BasedataProp materialData = (BasedataProp) billEntryEntity.getDynamicObjectType().getProperty("material");
        BasedataProp unitData = (BasedataProp) billEntryEntity.getDynamicObjectType().getProperty("unit");
        DynamicProperty idData = billEntryEntity.getDynamicObjectType().getProperty("id");
        DynamicProperty nameData = billEntryEntity.getDynamicObjectType().getProperty("materialname");
        DynamicProperty priceData = billEntryEntity.getDynamicObjectType().getProperty("priceandtax");
        DynamicProperty qtyData = billEntryEntity.getDynamicObjectType().getProperty("qty");
        DynamicProperty amountData = billEntryEntity.getDynamicObjectType().getProperty("amountandtax");

        for (int i = 0; i < size; ++i) {
            DynamicObject billDy = salContractDyCol.get(i);
            DynamicObject entryDy = billEntryEntity.get(i);
            materialData.setFieldValue(model, entryDy, billDy.get("billentry.material"));
            unitData.setFieldValue(model, entryDy, billDy.get("billentry.unit"));
            // Copying billentry.id into the grid row's id is what click later reads to query this
            // entry again.
            idData.setValueFast(entryDy, billDy.get("billentry.id"));
            nameData.setValueFast(entryDy, billDy.get("billentry.material.masterid.name"));
            priceData.setValueFast(entryDy, billDy.get("billentry.priceandtax"));
            qtyData.setValueFast(entryDy, billDy.get("billentry.qty"));
            amountData.setValueFast(entryDy, billDy.get("billentry.amountandtax"));
        }

        model.endInit();
        // The grid is refreshed explicitly so it shows the values written during init.
        this.getView().updateView("billentry");
    }

    /**
     * Shows the entry grid and hides defaultpicturefp; loadNoDataFp does the reverse and is used
     * whenever there is nothing to list.
     */
    private void loadDataFp() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"billentry"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"defaultpicturefp"});
    }

    private void loadNoDataFp() {
        this.getView().setVisible(Boolean.FALSE, new String[]{"billentry"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"defaultpicturefp"});
    }
}
