/*
 * Gives an activity's cache directory path, preferring external storage.
 */
package storage;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

public class StoragePaths {
    /** The app's cache folder on external storage, or the internal one where there is none. */
    public static String getPath(FragmentActivity activity) {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not mounted, so the internal
        // cache is used instead.
        return (dir != null ? dir : activity.getCacheDir()).getAbsolutePath();
    }
}
