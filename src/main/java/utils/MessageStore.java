/*
 * Keeps one process-wide text in a static field; setText replaces it whole and getText returns it.
 */
package utils;

/** A text the app gathers while it runs. */
public class MessageStore {
    private static String text = "";

    public static String getText() {
        return text;
    }

    public static void setText(String text) {
        MessageStore.text = text;
    }
}
