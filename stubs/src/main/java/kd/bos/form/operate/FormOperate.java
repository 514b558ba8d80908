/* Stand-in for the platform's FormOperate: the operation being run, the source of BeforeDoOperationEventArgs. */
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
