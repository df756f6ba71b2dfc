package utils;

/** The app's file helper under the name this package's callers use. */
public class FileUtils extends util.FileUtils {
}
