/*
 * Stand-in for the part of XXPermissions (com.github.getActivity:XXPermissions, not served by
 * the registries here) that MainActivity calls, under the names its code uses. Written from
 * those callers: the manifest is read through PackageManager, grants through checkSelfPermission.
 */
package config;

import interceptor.PermissionRequestInterceptor;

public class PermissionConfig {
    public static PermissionRequestInterceptor interceptor;
    public static Boolean checkMode;
}
