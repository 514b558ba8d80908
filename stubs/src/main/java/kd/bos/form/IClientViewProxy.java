/* Stand-in for the platform's IClientViewProxy: the state last sent to a control on the client. */
package kd.bos.form;

public interface IClientViewProxy {
    Object getViewState(String key);
}
