package listener;

/** The floating button's listener under the name the detail list uses. */
public final class FabAltClickListener extends FabClickListener {
    public FabAltClickListener(int selector, Object activity) {
        super(selector, activity);
    }
}
