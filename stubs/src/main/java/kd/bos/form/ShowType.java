/* Stand-in for the platform's ShowType: where a form opens. */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, InContainer, Floating
}
