package listener;

/** The link check under the name the picture set's list uses. */
public final class UrlTask extends task.LinkCheckTask {
    public UrlTask(Object activity, String link) {
        super(0, activity, link);
    }
}
