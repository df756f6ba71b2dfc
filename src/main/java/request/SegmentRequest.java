package request;

/** The app's HTTP request under the name this package's callers use. */
public class SegmentRequest extends http.HttpRequest {
}
