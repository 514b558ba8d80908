/*
 * Part of the platform stand-in: the host program. It holds the data file (context, permissions,
 * parameters, apps, extensions and the records of the store) and the open pages: it opens a form
 * as a child of the page that shows it (a page opened into a container replaces the page that was
 * in that container), and on close tells the opener's plug-in through the close callback.
 */
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class Host {
    private static Host current;
    private final JSONObject data;
    private Store store;
    private final Map<String, FormView> views = new LinkedHashMap<>();
    private FormView active;
    private int pages;

    private Host(JSONObject data) {
        this.data = data;
    }

    public static Host start(String json) {
        current = new Host(JSON.parseObject(json, Feature.OrderedField));
        current.store = new Store(current.data.getJSONObject("data"));
        return current;
    }

    public static Host start(Path dataFile) throws IOException {
        return start(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    public static Host get() {
        return current;
    }

    public Store store() {
        return store;
    }

    /** A section of the data file; an empty one when the file has none. */
    public JSONObject setting(String name) {
        JSONObject section = data.getJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    public FormView open(FormShowParameter parameter, FormView parent) {
        String target = parameter.getOpenStyle().getTargetKey();
        if (parent != null && parameter.getOpenStyle().getShowType() == ShowType.InContainer && target != null) {
            for (FormView view : new ArrayList<>(views.values())) {
                if (view.getParentView() == parent && target.equals(view.getFormShowParameter().getOpenStyle().getTargetKey())) {
                    remove(view);
                }
            }
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId("p" + (++pages));
        }
        FormView view = new FormView(parameter, parent);
        views.put(view.getPageId(), view);
        active = view;
        view.open();
        return view;
    }

    /** Removes the page and the pages it opened; the opener's plug-in hears of it through the close callback. */
    void closed(FormView view, Object returnData) {
        remove(view);
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        FormView parent = (FormView) view.getParentView();
        if (callBack != null && parent != null && views.containsValue(parent) && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnData));
        }
    }

    private void remove(FormView view) {
        for (FormView child : new ArrayList<>(views.values())) {
            if (child.getParentView() == view) {
                remove(child);
            }
        }
        views.remove(view.getPageId());
        if (active == view) {
            active = (FormView) view.getParentView();
        }
    }

    public FormView view(String pageId) {
        return views.get(pageId);
    }

    public Collection<FormView> views() {
        return views.values();
    }

    public FormView active() {
        return active;
    }

    public void activate(FormView view) {
        active = Objects.requireNonNull(view);
    }
}
