/* Stand-in for the platform's ProgressBar. */
package kd.bos.form.control;

public class ProgressBar extends Control {
    private String state;

    public void setPercent(int percent, String text) {
        state = "bar " + percent + " \"" + text + "\"";
    }

    @Override
    public String state() {
        return state;
    }
}
