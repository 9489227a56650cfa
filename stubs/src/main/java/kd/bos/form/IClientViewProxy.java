/*
 * Stand-in for the platform's client proxy of a view: actions sent to the client.
 */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
