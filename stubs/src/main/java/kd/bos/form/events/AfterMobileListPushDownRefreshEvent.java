/* Stand-in for the platform's AfterMobileListPushDownRefreshEvent: a mobile list was pulled down and reloaded. */
package kd.bos.form.events;

import java.util.EventObject;

public class AfterMobileListPushDownRefreshEvent extends EventObject {
    public AfterMobileListPushDownRefreshEvent(Object source) {
        super(source);
    }
}
