/* Stand-in for the platform's MobileSearchTextChangeListener. */
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {
    void click(MobileSearchTextChangeEvent evt);
}
