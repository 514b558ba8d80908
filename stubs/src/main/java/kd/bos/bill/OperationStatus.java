/* Stand-in for the platform's OperationStatus: VIEW opens a bill read-only. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
