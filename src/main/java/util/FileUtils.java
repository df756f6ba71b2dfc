/*
 * Path helpers for the public download folder and for creating directory trees.
 */
package util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /** The public download folder, ending in a separator. */
    public static String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
    }

    public static void createDirs(String path) {
        // mkdirs creates any missing parents; its false result, for a folder that already exists
        // or for a failure, is ignored.
        new File(path).mkdirs();
    }
}
