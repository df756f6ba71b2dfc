/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package permissions;

import android.os.Build;

public class AndroidVersion {
    public static boolean isAndroid8() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAndroid11() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isAndroid13() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
