/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package permissions;

import java.util.ArrayList;

public class ManifestInfo {
    public AppInfo applicationInfo = new AppInfo();
    public UsesSdk usesSdk = new UsesSdk();
    public ArrayList<ActivityEntry> activityInfoList = new ArrayList<>();
    public ArrayList<ServiceEntry> serviceInfoList = new ArrayList<>();
    public ArrayList<PermissionEntry> permissionInfoList = new ArrayList<>();

    public static class AppInfo {
        public boolean requestLegacyExternalStorage;
    }

    public static class UsesSdk {
        public int minSdkVersion;
    }

    public static class ActivityEntry {
        public boolean supportsPictureInPicture;
    }

    public static class ServiceEntry {
        public String permission;
    }

    public static class PermissionEntry {
        public String name;
        public int maxSdkVersion = Integer.MAX_VALUE;
        public int flags;
    }
}
