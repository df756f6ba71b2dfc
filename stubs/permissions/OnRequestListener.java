/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package permissions;

import java.util.ArrayList;

public interface OnRequestListener {
    /** Some permissions were refused; never: the user asked not to be asked again. */
    void onDenied(ArrayList<String> denied, boolean never);

    /** Permissions were granted; all: every one asked for. */
    void onGranted(boolean all);
}
