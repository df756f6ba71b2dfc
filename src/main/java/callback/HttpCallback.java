package callback;

/** The app's HTTP callback under the name this package's callers use. */
public abstract class HttpCallback extends util.HttpCallback {
    public HttpCallback(int id) {
        super(id);
    }
}
