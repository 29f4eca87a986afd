/*
 * Implements success and error by forwarding each one to whatever Result the subclass returns from
 * delegate().
 */
package app.channel;

public abstract class ForwardingResult extends BaseMethodCall {
    @Override
    public void success(Object value) {
        this.delegate().success(value);
    }

    @Override
    public void error(String code, String message, Object details) {
        this.delegate().error(code, message, details);
    }

    protected abstract Result delegate();
}
