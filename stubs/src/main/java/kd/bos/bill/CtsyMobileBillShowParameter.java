/*
 * Stand-in for the platform's CtsyMobileBillShowParameter: a mobile bill shown through another
 * tenant. The stand-in has one data store, so the bill opens from it like any other.
 */
package kd.bos.bill;

public class CtsyMobileBillShowParameter extends MobileBillShowParameter {
    private final String tenantCode;
    private final String dataCenterNumber;

    public CtsyMobileBillShowParameter(String tenantCode, String dataCenterNumber, String formId) {
        this.tenantCode = tenantCode;
        this.dataCenterNumber = dataCenterNumber;
        setFormId(formId);
    }

    public String getCloseCallBackActionIdSuffix() {
        return "_ctsy";
    }

    @Override
    public String toString() {
        return "tenant " + tenantCode + ", data centre " + dataCenterNumber;
    }
}
