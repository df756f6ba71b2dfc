package listener;

/** The link check under the name the picture set's detail list uses. */
public final class ThumbTask extends task.LinkCheckTask {
    public ThumbTask(int selector, Object activity, String link) {
        super(selector, activity, link);
    }
}
