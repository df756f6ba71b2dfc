package Network;

/** The app's HTTP request under the name this package's callers use. */
public class Request extends http.HttpRequest {
}
