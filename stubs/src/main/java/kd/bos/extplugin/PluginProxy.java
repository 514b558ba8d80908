/*
 * Stand-in for the platform's PluginProxy: the extensions of an extension point are the classes
 * that the data file's "extensions" lists under its key; none unless one is configured.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;

import kd.bos.host.Host;

public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    public static <T> PluginProxy<T> create(Class<T> type, String key) {
        PluginProxy<T> proxy = new PluginProxy<>();
        JSONArray classes = Host.get().setting("extensions").getJSONArray(key);
        if (classes != null) {
            for (Object name : classes) {
                try {
                    proxy.plugins.add(type.cast(Class.forName(name.toString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("extension " + name + " cannot be created", e);
                }
            }
        }
        return proxy;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
