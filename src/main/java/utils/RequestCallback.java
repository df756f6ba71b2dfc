package utils;

/** The app's HTTP callback under the name this package's callers use. */
public abstract class RequestCallback extends util.HttpCallback {
    public RequestCallback(int id) {
        super(id);
    }
}
