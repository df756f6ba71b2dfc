/*
 * Base for request callbacks. Subclasses supply the success and error handling; the id fixed at
 * construction is public, and onSuccess also receives an id.
 */
package util;

/** Receives the answer of an {@link http.HttpRequest} on the main thread. */
public abstract class HttpCallback {
    public final int id;

    public HttpCallback(int id) {
        this.id = id;
    }

    /** The request answered; body is the answer's text. */
    public abstract void onSuccess(int id, Object body);

    /** The request failed: no connection, or an error status. */
    public abstract void onError();
}
