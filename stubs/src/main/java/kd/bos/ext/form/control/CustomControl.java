/* Stand-in for the platform's CustomControl: a client-side component; setData sends it its state. */
package kd.bos.ext.form.control;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String state() {
        return data == null ? null : SerializationUtils.toJsonString(data);
    }
}
