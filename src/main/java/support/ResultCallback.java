package support;

/** The app's HTTP callback under the name this package's callers use. */
public abstract class ResultCallback extends util.HttpCallback {
    public ResultCallback(int id) {
        super(id);
    }
}
