/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PermissionsUtil {
    public static <T> ArrayList<T> asArrayList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static boolean containsPermission(Collection<String> permissions, String permission) {
        for (String p : permissions) {
            if (equalsPermission(p, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean equalsPermission(String permission, String other) {
        return permission.equalsIgnoreCase(other);
    }

    /** The app's settings page, where the user grants what was refused for good. */
    public static Intent getSettingsIntent(Context context, List<String> permissions) {
        // Always the app details page; permissions is ignored, unlike XXPermissions, which can
        // open a special permission's own page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }

    /** What the installed manifest declares, or null where the package can't be read. */
    public static ManifestInfo parseManifest(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            ManifestInfo manifest = new ManifestInfo();
            manifest.usesSdk.minSdkVersion = info.applicationInfo.minSdkVersion;
            manifest.applicationInfo.requestLegacyExternalStorage = Build.VERSION.SDK_INT >= 29
                    && info.applicationInfo.hasRequestedLegacyExternalStorage();
            if (info.requestedPermissions != null) {
                for (String name : info.requestedPermissions) {
                    ManifestInfo.PermissionEntry entry = new ManifestInfo.PermissionEntry();
                    // Only the name is set, so maxSdkVersion stays Integer.MAX_VALUE, unlike
                    // XXPermissions, which reads android:maxSdkVersion from the manifest.
                    entry.name = name;
                    manifest.permissionInfoList.add(entry);
                }
            }
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    ManifestInfo.ActivityEntry entry = new ManifestInfo.ActivityEntry();
                    // ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE (hidden in the SDK)
                    entry.supportsPictureInPicture = (activity.flags & 0x400000) != 0;
                    manifest.activityInfoList.add(entry);
                }
            }
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    ManifestInfo.ServiceEntry entry = new ManifestInfo.ServiceEntry();
                    entry.permission = service.permission;
                    manifest.serviceInfoList.add(entry);
                }
            }
            return manifest;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
