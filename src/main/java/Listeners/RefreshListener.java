package Listeners;

/** The app's listener under the name this package's callers use. */
public class RefreshListener extends listener.RefreshListener {
    public RefreshListener(Object fragment, Object binding, int selector) {
        super(fragment, binding, selector);
    }
}
