/* Stand-in for the platform's MobileBillShowParameter. */
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
