/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package permissions;

import java.util.List;

public class GrantedNotifier {
    public static void notifyGranted(List<String> granted, boolean all, OnRequestListener listener) {
        listener.onGranted(all);
    }
}
