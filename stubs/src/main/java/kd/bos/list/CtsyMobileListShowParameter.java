/*
 * Stand-in for the platform's CtsyMobileListShowParameter: a mobile list shown through another
 * tenant. The stand-in has one data store, so the list opens from it like any other.
 */
package kd.bos.list;

public class CtsyMobileListShowParameter extends MobileListShowParameter {
    private final String tenantCode;
    private final String dataCenterNumber;

    public CtsyMobileListShowParameter(String tenantCode, String dataCenterNumber, String billFormId, boolean lookUp) {
        this.tenantCode = tenantCode;
        this.dataCenterNumber = dataCenterNumber;
        setBillFormId(billFormId);
        setLookUp(lookUp);
    }

    public String getCloseCallBackActionIdSuffix() {
        return "_ctsy";
    }

    @Override
    public String toString() {
        return "tenant " + tenantCode + ", data centre " + dataCenterNumber;
    }
}
