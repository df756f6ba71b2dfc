package ClickListeners;

/** The app's item listener under the name this package's callers use. */
public class ItemClickListener extends listener.ItemClickHandler {
    public ItemClickListener(int selector) {
        super(selector);
    }
}
