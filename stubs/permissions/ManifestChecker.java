/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package permissions;

import java.util.List;

public class ManifestChecker {
    /** Throws where the manifest lacks the permission, or caps it below maxSdkVersion. */
    public static void checkPermission(List<ManifestInfo.PermissionEntry> entries, String permission, int maxSdkVersion) {
        for (ManifestInfo.PermissionEntry entry : entries) {
            if (PermissionsUtil.equalsPermission(entry.name, permission)) {
                if (entry.maxSdkVersion < maxSdkVersion) {
                    throw new IllegalArgumentException(permission + " is declared up to SDK " + entry.maxSdkVersion
                            + " in AndroidManifest.xml, but is needed up to " + maxSdkVersion);
                }
                return;
            }
        }
        throw new IllegalStateException("Please register <uses-permission android:name=\"" + permission + "\" /> in AndroidManifest.xml");
    }
}
