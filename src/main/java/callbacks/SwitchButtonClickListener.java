package callbacks;

/** The app's listener under the name this package's callers use. */
public final class SwitchButtonClickListener extends callback.SwitchButtonClickListener {
    public SwitchButtonClickListener(int selector, Object owner) {
        super(selector, owner);
    }
}
