/* Stand-in for the platform's ConfirmTypes. */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
