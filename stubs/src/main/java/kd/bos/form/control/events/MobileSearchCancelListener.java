/* Stand-in for the platform's MobileSearchCancelListener. */
package kd.bos.form.control.events;

public interface MobileSearchCancelListener {
    void cancel();
}
