package callbacks;

/** The app's listener under the name this package's callers use. */
public final class SearchTextClickListener extends callback.SearchTextClickListener {
    public SearchTextClickListener(int selector, Object owner) {
        super(selector, owner);
    }
}
