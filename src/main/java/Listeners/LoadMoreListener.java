package Listeners;

/** The app's listener under the name this package's callers use. */
public class LoadMoreListener extends listener.LoadMoreListener {
    public LoadMoreListener(Object fragment, Object binding, int selector) {
        super(fragment, binding, selector);
    }
}
