/* Stand-in for the platform's AbstractMobBillPlugIn. */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractFormPlugin {
}
