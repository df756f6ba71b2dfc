package task;

/** The link check under the name the segment list uses. */
public final class SegmentDownloadTask extends LinkCheckTask {
    public SegmentDownloadTask(int selector, Object activity, String link) {
        super(selector, activity, link);
    }
}
