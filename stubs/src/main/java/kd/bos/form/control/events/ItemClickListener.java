/* Stand-in for the platform's ItemClickListener (toolbar items); no plug-in here handles item clicks. */
package kd.bos.form.control.events;

public interface ItemClickListener {
}
