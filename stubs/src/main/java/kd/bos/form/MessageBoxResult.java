/* Stand-in for the platform's MessageBoxResult: OK answers Yes. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, Cancel
}
