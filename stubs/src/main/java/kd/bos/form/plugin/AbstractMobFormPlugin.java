/* Stand-in for the platform's AbstractMobFormPlugin. */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
