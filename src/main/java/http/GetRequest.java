package http;

/** The app's HTTP request under the name this package's callers use. */
public class GetRequest extends http.HttpRequest {
}
