/* Starts the host on the sample data and drives it through the console client, as a user would. */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.host.Console;
import kd.bos.host.FormView;
import kd.bos.host.Host;

abstract class ConsoleTestBase {
    protected Host host;
    private Console console;

    @BeforeEach
    void startSample() throws IOException {
        startWith(data -> { });
    }

    /** Restarts the host on the sample data as changed by the given edit. */
    protected void startWith(Consumer<JSONObject> edit) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/sample.json")),
                StandardCharsets.UTF_8), Feature.OrderedField);
        edit.accept(data);
        host = Host.start(data.toJSONString());
        console = new Console(host);
    }

    /** Runs the commands and returns what the client printed after the last one. */
    protected String run(String... commands) {
        String out = "";
        for (String command : commands) {
            out = console.exec(command);
        }
        return out;
    }

    protected FormView page() {
        return host.active();
    }

    protected String form() {
        return page().getFormShowParameter().getFormId();
    }

    protected String state(String key) {
        Control control = page().getControl(key);
        return control.state();
    }

    protected Object value(String field) {
        return page().getModel().getValue(field);
    }

    protected List<String> rows(String field) {
        return page().getRows().stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    protected DynamicObject record(String entity, long id) {
        return host.store().load(entity, id);
    }
}
