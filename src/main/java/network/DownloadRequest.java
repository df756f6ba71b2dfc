package network;

/** The app's HTTP request under the name this package's callers use. */
public class DownloadRequest extends http.HttpRequest {
}
