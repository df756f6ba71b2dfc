package util;

/** The app's file helper under the name this package's callers use. */
public class Storage extends util.FileUtils {
}
