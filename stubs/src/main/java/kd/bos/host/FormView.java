/*
 * Part of the platform stand-in: one open page. Its layout (src/main/resources/form/FORMID.json)
 * gives the kind (form, bill or list), the entity a bill shows or a list lists, the plug-ins
 * (created by class name), the controls by key ("Type" or "Type:argument": a Label's first text, a
 * Tab's pages, a CardEntry's edit form), the keys hidden at first, the fields of a form's own
 * model, and for lists the columns, the bill form of a row and the fields the search box looks in.
 * Opening runs the platform's order: initialize, registerListener, preOpenForm, afterCreateNewData
 * (new data only), beforeBindData, afterBindData, then a list loads its rows through setFilter,
 * beforeCreateListDataProvider and the data provider. The user's actions (tap a tab, a control, a
 * row; type; answer a confirm) raise the same events, handed to the plug-ins.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * The constructor builds the controls in layout order (a Tab also makes one TabPage per page),
 * marks hidden keys, picks the model type and instantiates the plug-ins. Events go to a copy of
 * the plug-in list, and list events reach only AbstractMobListPlugin instances. loadRows combines
 * the show parameter's filters with one OR of "like" filters over the search fields, queries id
 * plus the columns for the first 100 rows in "id desc" order by default, and clears the selection
 * and focus. Enable flags are keyed "field#row", and edit reads row -1 as row 0. One pending
 * confirm is kept and cleared before its callback runs.
 */
public class FormView implements IListView {
    private static final int PAGE_SIZE = 100;
    private final String pageId;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final JSONObject layout;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final DataModel model;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> metadata = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private ConfirmCallBackListener confirmCallBack;
    private String confirmMessage;
    private Object returnData;
    private DynamicObjectCollection rows;
    private final List<Integer> selected = new ArrayList<>();
    private Integer focus;

    FormView(FormShowParameter parameter, FormView parent) {
        this.pageId = parameter.getPageId();
        this.parameter = parameter;
        this.parent = parent;
        this.layout = Metadata.layout(parameter.getFormId());
        if (parameter.getAppId() == null) {
            parameter.setAppId(layout.getString("app"));
        }
        JSONObject controlSpecs = layout.getJSONObject("controls");
        if (controlSpecs != null) {
            controlSpecs.forEach((key, spec) -> createControl(key, spec.toString()));
        }
        JSONArray hidden = layout.getJSONArray("hidden");
        if (hidden != null) {
            hidden.forEach(key -> visible.put(key.toString(), false));
        }
        DynamicObjectType type = "bill".equals(kind()) ? Metadata.entity(layout.getString("entity"))
                : Metadata.type(parameter.getFormId(), layout.getJSONObject("fields"), layout.getJSONObject("entries"), false);
        model = new DataModel(this, type);
        JSONArray pluginClasses = layout.getJSONArray("plugins");
        if (pluginClasses != null) {
            for (Object name : pluginClasses) {
                try {
                    AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                    plugin.setView(this);
                    plugins.add(plugin);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("plug-in " + name + " cannot be created", e);
                }
            }
        }
    }

    private void createControl(String key, String spec) {
        String[] parts = spec.split(":", 2);
        String argument = parts.length > 1 ? parts[1] : null;
        Control control;
        switch (parts[0]) {
            case "Label":
                control = new Label();
                ((Label) control).setText(argument);
                break;
            case "Tab":
                Tab tab = new Tab();
                for (String page : argument.split(",")) {
                    tab.getPages().add(page);
                    createControl(page, "TabPage");
                }
                control = tab;
                break;
            case "TabPage":
                control = new TabPage();
                break;
            case "Image":
                control = new Image();
                break;
            case "ProgressBar":
                control = new ProgressBar();
                break;
            case "BillList":
                control = new BillList();
                break;
            case "MobileSearch":
                control = new MobileSearch();
                break;
            case "EntryGrid":
                control = new EntryGrid();
                break;
            case "CardEntry":
                control = new CardEntry();
                ((CardEntry) control).setEditFormId(argument);
                break;
            case "ComboEdit":
                control = new ComboEdit();
                break;
            case "CustomControl":
                control = new CustomControl();
                break;
            default:
                control = new Control();
        }
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
    }

    private String kind() {
        return layout.getString("kind") == null ? "form" : layout.getString("kind");
    }

    private boolean isList() {
        return "list".equals(kind());
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    private void fireList(Consumer<AbstractMobListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractMobListPlugin) {
                event.accept((AbstractMobListPlugin) p);
            }
        });
    }

    void open() {
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, parameter);
        fire(p -> p.preOpenForm(preOpen));
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null && "bill".equals(kind())) {
            model.load(pk);
        } else {
            fire(p -> p.afterCreateNewData(e));
        }
        bind();
    }

    private void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        if (isList()) {
            loadRows();
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    private String listEntity() {
        String entity = layout.getString("entity");
        if (entity == null && billFormId() == null) {
            throw new IllegalArgumentException(parameter.getFormId() + " lists the rows of a bill form: give billFormId=FORMID");
        }
        return entity != null ? entity : Metadata.layout(billFormId()).getString("entity");
    }

    private String billFormId() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId != null ? billFormId : layout.getString("billForm");
    }

    private <T extends Control> T first(Class<T> type) {
        return controls.values().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    private void loadRows() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        MobileSearch search = first(MobileSearch.class);
        JSONArray searchFields = layout.getJSONArray("search");
        if (search != null && !search.getText().isEmpty() && searchFields != null) {
            QFilter searchFilter = null;
            for (Object field : searchFields) {
                QFilter like = new QFilter(field.toString(), "like", "%" + search.getText() + "%");
                searchFilter = searchFilter == null ? like : searchFilter.or(like);
            }
            filters.add(searchFilter);
        }
        SetFilterEvent setFilter = new SetFilterEvent(this, filters);
        fireList(p -> p.setFilter(setFilter));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        StringJoiner select = new StringJoiner(",");
        select.add("id");
        layout.getJSONArray("columns").forEach(c -> select.add(c.toString()));
        provider.setQuery(listEntity(), select.toString(), setFilter.getQFilters(),
                layout.getString("order") == null ? "id desc" : layout.getString("order"));
        rows = provider.getData(0, PAGE_SIZE);
        selected.clear();
        focus = null;
    }

    private boolean isMultiSelect() {
        BillList list = first(BillList.class);
        Map<String, Object> config = list == null ? null : metadata.get(list.getKey());
        return config != null && Boolean.TRUE.equals(config.get("ismul"));
    }

    private boolean readOnly() {
        return parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getStatus() == OperationStatus.VIEW;
    }

    // ---- what the user does (the console client's commands) ----

    public void selectTab(String tabKey) {
        Tab tab = controls.values().stream().filter(c -> c instanceof Tab && ((Tab) c).getPages().contains(tabKey))
                .map(Tab.class::cast).findFirst().orElseThrow(() -> new IllegalArgumentException("no tab page " + tabKey));
        tab.selectTab(tabKey);
    }

    public void click(String key) {
        Control control = controls.get(key);
        if (control == null || control.getClickListeners().isEmpty()) {
            throw new IllegalArgumentException("nothing on this page handles a click on " + key);
        }
        EventObject event = new EventObject(control);
        new ArrayList<>(control.getClickListeners()).forEach(l -> l.click(event));
    }

    /** A tap on row N: of the list, or of an entry grid (the first one unless a key is given). */
    public void clickRow(int row, String gridKey) {
        if (isList()) {
            checkRow(row, rows.size());
            focus = row;
            if (!isMultiSelect()) {
                selected.clear();
            }
            if (!selected.remove((Integer) row)) {
                selected.add(row);
            }
            ListRowClickEvent event = new ListRowClickEvent(first(BillList.class), row);
            fireList(p -> p.listRowClick(event));
            if (event.isCancel()) {
                return;
            }
            if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).isLookUp()) {
                returnDataToParent(getSelectedRows());
                close();
            } else if (billFormId() != null) {
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(billFormId());
                bill.setPkId(rows.get(row).getPkValue());
                showForm(bill);
            }
            return;
        }
        AbstractGrid grid = gridKey == null ? first(AbstractGrid.class) : getControl(gridKey);
        if (grid == null) {
            throw new IllegalArgumentException("this page has no rows to tap");
        }
        checkRow(row, model.getEntryEntity(grid.getEntryKey()).size());
        model.setEntryCurrentRowIndex(grid.getEntryKey(), row);
        if (grid instanceof EntryGrid) {
            ((EntryGrid) grid).selectRows(row);
        }
        RowClickEvent event = new RowClickEvent(grid, row);
        new ArrayList<>(grid.getRowClickListeners()).forEach(l -> l.entryRowClick(event));
        if (grid instanceof CardEntry && ((CardEntry) grid).getEditFormId() != null) {
            BillShowParameter edit = new BillShowParameter();
            edit.setFormId(((CardEntry) grid).getEditFormId());
            edit.setCustomParam("entryeditindex", row);
            if (readOnly()) {
                edit.setStatus(OperationStatus.VIEW);
            }
            showForm(edit);
        }
    }

    private static void checkRow(int row, int size) {
        if (row < 0 || row >= size) {
            throw new IllegalArgumentException("no row " + row + " (there are " + size + ")");
        }
    }

    /** Selects rows: of the list (the first becomes the focused row), or of the first entry grid. */
    public void select(int... indexes) {
        if (isList()) {
            selected.clear();
            for (int row : indexes) {
                checkRow(row, rows.size());
                selected.add(row);
            }
            focus = indexes.length == 0 ? null : indexes[0];
        } else {
            EntryGrid grid = first(EntryGrid.class);
            if (grid == null) {
                throw new IllegalArgumentException("this page has no rows to select");
            }
            for (int row : indexes) {
                checkRow(row, model.getEntryEntity(grid.getEntryKey()).size());
            }
            grid.selectRows(indexes);
            if (indexes.length > 0) {
                model.setEntryCurrentRowIndex(grid.getEntryKey(), indexes[0]);
            }
        }
    }

    /** The user types a value into a field (row -1: the entry's current row). */
    public void edit(String field, String value, int row) {
        if (readOnly() || Boolean.FALSE.equals(enabled.get(field + "#" + Math.max(row, 0)))) {
            throw new IllegalArgumentException(field + " cannot be edited here");
        }
        model.setValue(field, "null".equals(value) ? null : value, row);
    }

    public void search(String text) {
        MobileSearch search = first(MobileSearch.class);
        if (search == null) {
            throw new IllegalArgumentException("this page has no search box");
        }
        MobileSearchTextChangeEvent event = search.changeText(text);
        fireList(p -> p.mobileSearchTextChange(event));
        if (isList()) {
            loadRows();
        }
    }

    public void cancelSearch() {
        MobileSearch search = first(MobileSearch.class);
        if (search == null) {
            throw new IllegalArgumentException("this page has no search box");
        }
        search.cancelSearch();
        if (isList()) {
            loadRows();
        }
    }

    public void customEvent(String key, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(controls.containsKey(key) ? controls.get(key) : this, key, "click", eventArgs);
        fire(p -> p.customEvent(args));
    }

    public void answer(boolean yes) {
        if (confirmCallBack == null) {
            throw new IllegalArgumentException("no confirm is open on this page");
        }
        ConfirmCallBackListener callBack = confirmCallBack;
        confirmCallBack = null;
        if (callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this,
                    callBack.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.Cancel));
        }
    }

    public void pullDown() {
        if (!isList()) {
            throw new IllegalArgumentException("this page is not a list");
        }
        loadRows();
        AfterMobileListPushDownRefreshEvent event = new AfterMobileListPushDownRefreshEvent(this);
        fireList(p -> p.afterPushDownRefresh(event));
    }

    public List<String> takeNotifications() {
        List<String> taken = new ArrayList<>(notifications);
        notifications.clear();
        return taken;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.get().view(pageId);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    /** The stand-in's client reads the page's state when it prints it, so there is nothing to push. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    /** Control metadata sent to the client: "vi" is visibility ("0" hidden), "ismul" multi-select. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        metadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(config);
        if (config.containsKey("vi")) {
            visible.put(key, !"0".equals(String.valueOf(config.get("vi"))));
        }
    }

    /** refresh reloads a list, or rebinds a form; save stores a bill; other operations only raise the events. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        if ("refresh".equals(operateKey)) {
            if (isList()) {
                loadRows();
            } else {
                bind();
            }
        } else if ("save".equals(operateKey) && "bill".equals(kind())) {
            Host.get().store().save(model.getDataEntity());
            ((BillShowParameter) parameter).setPkId(model.getDataEntity().getPkValue());
            notifications.add("success: saved");
        }
        OperationResult result = new OperationResult(true);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey, result)));
        return result;
    }

    @Override
    public void showForm(FormShowParameter formShowParameter) {
        Host.get().open(formShowParameter, this);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        showConfirm(message, options, ConfirmTypes.Default, callBack);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack) {
        confirmMessage = message + (options == MessageBoxOptions.OK ? " [yes]" : " [yes / no]");
        confirmCallBack = callBack;
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(event));
        Host.get().closed(this, returnData);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            IClientViewProxy proxy = key -> controls.get(key) instanceof CustomControl ? ((CustomControl) controls.get(key)).getData() : null;
            return (T) proxy;
        }
        return null;
    }

    // ---- IListView ----

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        for (int row : selected) {
            DynamicObject values = rows.get(row);
            String billNo = values.getDynamicObjectType().getProperty("billno") == null ? null : values.getString("billno");
            selection.add(new ListSelectedRow(values.getPkValue(), billNo));
        }
        return selection;
    }

    @Override
    public Object getFocusRowPkId() {
        return focus == null || rows == null ? null : rows.get(focus).getPkValue();
    }

    @Override
    public void clearSelection() {
        selected.clear();
    }

    private class PageCache implements IPageCache {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void put(Map<String, String> values) {
            cache.putAll(values);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    }

    // ---- what the console client prints ----

    public String describe() {
        StringBuilder out = new StringBuilder("[" + pageId + "] " + parameter.getFormId());
        out.append(" (").append(parameter.getClass().getSimpleName());
        if (parameter.getClass().getSimpleName().startsWith("Ctsy")) {
            out.append(", ").append(parameter);
        }
        if (readOnly()) {
            out.append(", read-only");
        }
        out.append(parent == null ? ")" : ", opened from " + parent.pageId + ")");
        String caption = parameter.getCaption() != null ? parameter.getCaption() : layout.getString("caption");
        if (caption != null) {
            out.append(" \"").append(caption).append('"');
        }
        out.append('\n');
        controls.forEach((key, control) -> {
            String state = control.state();
            if (state != null) {
                out.append("  ").append(key).append(isVisible(key) ? "" : " (hidden)").append(": ").append(state).append('\n');
            }
        });
        DynamicObject data = model.getDataEntity();
        String fields = values(data);
        if (!fields.isEmpty()) {
            out.append("  fields: ").append(fields).append('\n');
        }
        for (DynamicProperty property : data.getDynamicObjectType().getProperties()) {
            if (property instanceof DynamicCollectionProperty && !data.getDynamicObjectCollection(property.getName()).isEmpty()) {
                out.append("  ").append(property.getName()).append(":\n");
                DynamicObjectCollection entry = data.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < entry.size(); i++) {
                    out.append("    #").append(i).append(i == model.getEntryCurrentRowIndex(property.getName()) ? "* " : "  ")
                            .append(values(entry.get(i))).append('\n');
                }
            }
        }
        if (rows != null) {
            out.append("  rows (").append(rows.size()).append(isMultiSelect() ? ", multi-select" : "").append("):\n");
            for (int i = 0; i < rows.size(); i++) {
                out.append("    #").append(i).append(selected.contains(i) ? "* " : "  ").append(values(rows.get(i))).append('\n');
            }
        }
        List<String> hidden = new ArrayList<>();
        visible.forEach((key, shown) -> {
            if (!shown) {
                hidden.add(key);
            }
        });
        if (!hidden.isEmpty()) {
            out.append("  hidden: ").append(String.join(", ", hidden)).append('\n');
        }
        List<String> locked = new ArrayList<>();
        enabled.forEach((key, enable) -> {
            if (!enable) {
                locked.add(key);
            }
        });
        if (!locked.isEmpty()) {
            out.append("  locked: ").append(String.join(", ", locked)).append('\n');
        }
        if (confirmCallBack != null) {
            out.append("  confirm: ").append(confirmMessage).append('\n');
        }
        return out.toString();
    }

    private static String values(DynamicObject object) {
        StringJoiner joiner = new StringJoiner(", ");
        for (DynamicProperty property : object.getDynamicObjectType().getProperties()) {
            Object value = property instanceof DynamicCollectionProperty || "seq".equals(property.getName())
                    ? null : object.get(property.getName());
            String text = text(value);
            if (!text.isEmpty() && !"false".equals(text) && !(value instanceof Number && new BigDecimal(text).signum() == 0)) {
                joiner.add(property.getName() + "=" + text);
            }
        }
        return joiner.toString();
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            for (String name : new String[]{"name", "number"}) {
                if (record.getDynamicObjectType().getProperty(name) != null && !record.getString(name).isEmpty()) {
                    return record.getString(name);
                }
            }
            return String.valueOf(record.getPkValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return time.endsWith(" 00:00:00") ? time.substring(0, 10) : time;
        }
        return value == null ? "" : value.toString();
    }
}
