package Common;

/** The app's HTTP callback under the name this package's callers use. */
public abstract class Callback extends util.HttpCallback {
    public Callback(int id) {
        super(id);
    }
}
