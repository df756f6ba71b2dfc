/*
 * Sets up the app's main screen and the permission flow behind it. Four fragment pages sit in a
 * ViewPager2 that only the bottom navigation bar can switch, and the bar's white background has
 * rounded top corners. While the screen is set up, the code checks one permission, shows a
 * permission dialog if it is missing, and may open an inform sheet and an update sheet whose
 * texts, image and link targets are read from the static FirstActivity.config map. The dialog's
 * request button runs a long pipeline: it deduplicates the request, validates it against the
 * manifest and target SDK in debuggable builds, adds the legacy permissions older Android versions
 * need, and then either reports success at once or hands the request to a shared interceptor. The
 * back button steps the third page's web view back first and leaves the app only on a second press
 * within 2000 ms.
 */
package com.app.cjrjk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.app.cjrjk.adapter.ViewPager2Adapter;
import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivityMainBinding;
import com.app.cjrjk.databinding.DialogInformBinding;
import com.app.cjrjk.databinding.DialogPermissionBinding;
import com.app.cjrjk.fragment.FourFragment;
import com.app.cjrjk.fragment.OneFragment;
import com.app.cjrjk.fragment.ThreeFragment;
import com.app.cjrjk.fragment.TwoFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import config.PermissionConfig;

import interceptor.PermissionRequestInterceptor;

import permissions.AndroidVersion;
import permissions.GrantedNotifier;
import permissions.ManifestChecker;
import permissions.ManifestInfo;
import permissions.OnRequestListener;
import permissions.Permission;
import permissions.PermissionApi;
import permissions.PermissionsUtil;

import utils.MessageStore;
import utils.Utils;

/**
 * The main screen's activity, bound to ActivityMainBinding through BaseActivity, which supplies
 * the binding and context fields used throughout.
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> {
    /**
     * Filled once in initActivity in page order 0 to 3, which is the order the navigation listener
     * and the ViewPager2 adapter rely on. onBackPressed reads index 2 and casts it to
     * ThreeFragment, so reordering this list breaks back handling.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always lands far more than 2000 ms after it and shows the toast instead of
     * exiting.
     */
    private long firstTime = 0;

    //加解密方法
    public static String stringDecrypt(String src, int seed) {
        // Turns a text of character pairs into bytes, then undoes a chained XOR over those bytes
        // and reads the result as UTF-8. Any exception is printed and turned into an empty return
        // value, so callers always get a non-null String.
        try {
            char[] sln = src.toCharArray();
            // Each byte needs two characters, so an odd trailing character is ignored; for
            // example, a length of 7 gives 3 bytes.
            int dl = src.length() / 2;
            byte[] dln = new byte[dl];
            for (int ndx = 0; ndx < dl; ++ndx) {
                // The first character's position in the lookup string becomes the high nibble and
                // the second's becomes the low nibble; for example, positions 3 and 10 give (3 <<
                // 4) | 10 = 58.
                dln[ndx] = (byte) (("".indexOf(sln[ndx * 2]) << 4) | "".indexOf(sln[ndx * 2 + 1]));
            }
            // Only the low 8 bits of the seed matter after the cast. With the seed 99 passed
            // everywhere here, 0x63 ^ 0x4e gives a key of 0x2d.
            byte key = (byte) (seed ^ 0x4e);
            // The first byte is only XORed with 8 and never with the key. An input shorter than
            // two characters gives a zero-length array, so this index throws and the catch below
            // returns the empty string.
            byte c = (byte) (dln[0] ^ 8);
            dln[0] = c;
            for (int i = 1; i < dl; i++) {
                // Each later byte is XORed with the previous decoded byte and the key, so decoding
                // must run strictly in order; for example, a previous value of 0x41, a stored
                // value of 0x10 and key 0x2d give 0x41 ^ 0x10 ^ 0x2d = 0x7c.
                c = (byte) (c ^ dln[i] ^ key);
                dln[i] = c;
            }
            // The decoded bytes are read as UTF-8, where malformed sequences become replacement
            // characters rather than throwing.
            return new String(dln, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the whole screen: system bar styling, the navigation background, the pager and its
     * pages, then the permission check and the two config-driven sheets, in that order.
     */
    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Status and navigation bars are both white, and the content is fitted below the system
        // windows so it does not draw under them.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.white);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        // Dark navigation icons are chosen unless uiMode equals exactly night-yes combined with
        // the normal UI type. Any other combination, such as night mode with a different UI type
        // bit, still gets dark icons.
        immersionBar.navigationBarDarkIcon(getResources().getConfiguration().uiMode
                != (Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL));
        // init applies every setting made on the builder above, so it has to come after them.
        immersionBar.init();

        BottomNavigationView navigation =  binding.navigation;
        // The navigation background is a shape drawable with 16 dp elevation and a solid white
        // fill, so the bar paints its own shadow and corner shape.
        MaterialShapeDrawable md = new MaterialShapeDrawable();
        md.setElevation(Utils.dp2px(context, 16));
        md.setShadowColor(0xffffff);
        md.setFillColor(ColorStateList.valueOf(0xFFFFFFFF));
        md.setShadowCompatRotation(0);
        md.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_DEFAULT);
        // The elevation overlay reads its colours from the context's theme, which lets an elevated
        // surface be tinted when a dark theme is active.
        md.initializeElevationOverlay(context);
        ShapeAppearanceModel shapeAppearanceModel = md.getShapeAppearanceModel();
        // Rounded top corners, square bottom corners
        ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder(shapeAppearanceModel);
        float topLeftCornerRadius = Utils.dp2px(context, 24);
        builder.setTopLeftCorner(CornerFamily.ROUNDED, topLeftCornerRadius);

        float topRightCornerRadius = Utils.dp2px(context, 24);
        builder.setTopRightCorner(CornerFamily.ROUNDED, topRightCornerRadius);

        // A rounded corner with a 0 dp radius draws as a square corner, which keeps the bottom
        // edge flush with the screen.
        float bottomRightCornerRadius = Utils.dp2px(context, 0);
        builder.setBottomRightCorner(CornerFamily.ROUNDED, bottomRightCornerRadius);

        float bottomLeftCornerRadius = Utils.dp2px(context, 0);
        builder.setBottomLeftCorner(CornerFamily.ROUNDED, bottomLeftCornerRadius);
        md.setShapeAppearanceModel(builder.build());
        navigation.setBackground(md);


        // The pages are added in the same order as the menu items mapped in the listener below,
        // indices 0 to 3.
        OneFragment oneFragment = new OneFragment();
        TwoFragment twoFragment = new TwoFragment();
        ThreeFragment threeFragment = new ThreeFragment();
        FourFragment fourFragment = new FourFragment();
        fragments.add(oneFragment);
        fragments.add(twoFragment);
        fragments.add(threeFragment);
        fragments.add(fourFragment);
        ViewPager2Adapter viewPagerAdapter = new ViewPager2Adapter(this, fragments);
        // An offscreen limit equal to the page count, four, keeps every page alive, so the web
        // page on index 2 keeps its state while other pages are shown.
        binding.viewpager.setOffscreenPageLimit(fragments.size());
        binding.viewpager.setAdapter(viewPagerAdapter);
        // Swiping is turned off, so the only way to change page is through the navigation bar.
        binding.viewpager.setUserInputEnabled(false);
        // Maps each menu id to its page index, using the same mapping as selectNavItem. It returns
        // true so the tapped item is shown as selected; an unknown id leaves the page unchanged.
        binding.navigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.home) {
                binding.viewpager.setCurrentItem(0);
            }
            if (item.getItemId() == R.id.notifications) {
                binding.viewpager.setCurrentItem(1);
            }
            if (item.getItemId() == R.id.entertainment) {
                binding.viewpager.setCurrentItem(2);
            }
            if (item.getItemId() == R.id.me) {
                binding.viewpager.setCurrentItem(3);
            }
            return true;
        });
        // The permission name comes from stringDecrypt. When the permission is already granted,
        // the message text is extended at once; otherwise the explanation dialog is shown, and its
        // button appends the same text once the request succeeds.
        if (PermissionApi.isGranted(this, PermissionsUtil.asArrayList(new String[]{stringDecrypt("", 99)}))) {
            // Appends the common_tip1 resource string, wrapped in decrypted strings, to the shared
            // MessageStore text; the next line appends the same text again.
            MessageStore.setText(MessageStore.getText() + stringDecrypt("", 99) + getString(R.string.common_tip1) + stringDecrypt("", 99));
            MessageStore.setText(MessageStore.getText() + stringDecrypt("", 99) + getString(R.string.common_tip1) + stringDecrypt("", 99));
        }else {
            getPermission();
        }
        // String.valueOf turns a missing (null) config entry into the four-character text "null",
        // which is not empty, so the inform sheet is skipped only when the key holds an empty
        // value.
        if (!TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
            DialogInformBinding InformDialogVB = DialogInformBinding.inflate(LayoutInflater.from(context));

            // The inform sheet reuses DialogInformBinding with its image, title, subtitle and
            // three buttons, and it is styled by the BottomSheetDialog theme.
            BottomSheetDialog InformBottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            InformBottomSheetDialog.setContentView(InformDialogVB.getRoot());
            // The sheet's container view exists only once the dialog is showing, so the expand and
            // drag setup runs from the show listener.
            InformBottomSheetDialog.setOnShowListener(d -> initInformSheetBehavior(InformBottomSheetDialog, InformDialogVB, d));
            InformBottomSheetDialog.show();
            InformBottomSheetDialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog_Animation);
            // Rounds the sheet's top corners to 24 and leaves the bottom square, matching the
            // navigation bar's shape.
            Utils.setCorners(context, InformDialogVB.getRoot(), 24, 24, 0, 0);
            InformDialogVB.title.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            InformDialogVB.subTitle.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            InformDialogVB.button1.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            // A view holds only one click listener, so the listeners set further down replace this
            // one and the next two.
            InformDialogVB.button1.setOnClickListener(v -> {
                InformBottomSheetDialog.dismiss();
            });
            InformDialogVB.button2.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            InformDialogVB.button2.setOnClickListener(v -> {
                InformBottomSheetDialog.dismiss();
            });
            InformDialogVB.button3.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            InformDialogVB.button3.setOnClickListener(v -> {
                InformBottomSheetDialog.dismiss();
            });
            // A button whose config label is empty is hidden. A missing entry reads as "null", so
            // the button stays visible.
            if (TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
                InformDialogVB.button1.setVisibility(View.GONE);
            }
            // Tapping this button opens the configured link; the sheet is dismissed only if
            // starting the activity throws.
            InformDialogVB.button1.setOnClickListener(v -> launchActionFromDialog1(InformBottomSheetDialog, v));
            if (TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
                InformDialogVB.button2.setVisibility(View.GONE);
            }
            InformDialogVB.button2.setOnClickListener(v -> launchActionFromDialog2(InformBottomSheetDialog, v));
            if (TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
                InformDialogVB.button3.setVisibility(View.GONE);
            }
            // The third button opens a link built by openConfigLink, and the sheet stays open
            // whether or not the launch works.
            InformDialogVB.button3.setOnClickListener(v -> openConfigLink(v));

            // Loads the sheet's image from a config URL at its original size, centre-cropped, at
            // immediate priority, with a 300 ms cross-fade that also fades out the placeholder.
            Glide.with(context).load(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))
                    .centerCrop()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).priority(Priority.IMMEDIATE)
                    .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true))).into(InformDialogVB.image);
        }

        // Shows the update sheet when the config version text differs from the installed
        // versionName. If getVersionName returns null, equals(null) is false, so the sheet is
        // shown.
        if (!String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))).equals(getVersionName(context))) {

            DialogInformBinding UpdateDialogVB = DialogInformBinding.inflate(LayoutInflater.from(context));

            BottomSheetDialog mUpdateBottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            mUpdateBottomSheetDialog.setContentView(UpdateDialogVB.getRoot());
            // When the config value equals the decrypted marker string, the sheet cannot be
            // cancelled by back or by an outside touch. The button handlers below apply the same
            // test before dismissing.
            mUpdateBottomSheetDialog.setCancelable(!(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))).equals(stringDecrypt("", 99)));
            mUpdateBottomSheetDialog.setOnShowListener(d -> initUpdateSheetBehavior(mUpdateBottomSheetDialog, UpdateDialogVB, d));
            mUpdateBottomSheetDialog.show();
            mUpdateBottomSheetDialog.getWindow().setWindowAnimations(R.style.BottomSheetDialog_Animation);
            Utils.setCorners(context, UpdateDialogVB.getRoot(), 24, 24, 0, 0);
            // The update sheet shares the inform layout but hides the image card, so only text and
            // buttons remain.
            UpdateDialogVB.imageCard.setVisibility(View.GONE);
            UpdateDialogVB.title.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            UpdateDialogVB.subTitle.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            UpdateDialogVB.button1.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            UpdateDialogVB.button2.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));
            UpdateDialogVB.button3.setText(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))));

            // As in the inform sheet, an empty label hides the button, and a missing entry, read
            // as "null", does not.
            if (TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
                UpdateDialogVB.button1.setVisibility(View.GONE);
            }
            // Each of the three buttons starts its own configured intent; the sheet closes after a
            // failed launch only when it is cancellable.
            UpdateDialogVB.button1.setOnClickListener(v -> launchActionConditional1(mUpdateBottomSheetDialog, v));
            if (TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
                UpdateDialogVB.button2.setVisibility(View.GONE);
            }
            UpdateDialogVB.button2.setOnClickListener(v -> launchActionConditional2(mUpdateBottomSheetDialog, v));
            if (TextUtils.isEmpty(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99))))) {
                UpdateDialogVB.button3.setVisibility(View.GONE);
            }
            UpdateDialogVB.button3.setOnClickListener(v -> launchActionConditional3(mUpdateBottomSheetDialog, v));
        }

    }

    /**
     * Builds and shows the explanation dialog before the runtime request. The cancel button only
     * dismisses it; the request button starts onRequestPermissionClick, and the dialog stays open
     * until every permission is granted.
     */
    private void getPermission() {

        DialogPermissionBinding dialogPermissionBinding = DialogPermissionBinding.inflate(LayoutInflater.from(context));

        AlertDialog permissionDialog = new MaterialAlertDialogBuilder(context)
                .setView(dialogPermissionBinding.getRoot())
                .create();
        // The dialog is shown before its window attributes are changed, so the width and animation
        // below apply to the window that is on screen.
        permissionDialog.show();
        WindowManager.LayoutParams params = permissionDialog.getWindow().getAttributes();
        // Integer division happens before the multiplication, so the width truncates; for example,
        // widthPixels 1085 gives 1085 / 10 = 108, then 108 * 8 = 864.
        params.width = context.getResources().getDisplayMetrics().widthPixels / 10 * 8;
        permissionDialog.getWindow().setAttributes(params);
        permissionDialog.getWindow().setWindowAnimations(R.style.DialogAnimationRight);

        // The animation asset name and every text in this dialog come from decrypted strings
        // rather than resources.
        dialogPermissionBinding.lottie.setAnimation(stringDecrypt("", 99));
        dialogPermissionBinding.title.setText(stringDecrypt("", 99));
        dialogPermissionBinding.subTitle.setText(stringDecrypt("", 99));
        dialogPermissionBinding.button1.setText(stringDecrypt("", 99));
        dialogPermissionBinding.button2.setText(stringDecrypt("", 99));

        // Cancelling only closes the dialog, with no request and no message update.
        dialogPermissionBinding.button1.setOnClickListener(v -> {
            permissionDialog.dismiss();
        });
        dialogPermissionBinding.button2.setOnClickListener(v -> {
            onRequestPermissionClick(permissionDialog, v);
        });
    }

    /**
     * Reads the installed versionName for this package. It returns null if the package lookup
     * throws NameNotFoundException, which the update check then treats as a mismatch.
     */
    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }
        return versionName;
    }

    /**
     * Runs the full request: deduplicate the names, build the result listener, prepare the shared
     * interceptor and check mode, find a live activity, validate the request (strictly only in
     * debuggable builds), add legacy permissions, then notify at once or delegate the request. Any
     * early return means no request is made and the listener is never called.
     */
    private void onRequestPermissionClick(AlertDialog permissionDialog, View v) {
        // Copies the requested names into a new list and skips any that containsPermission already
        // finds in it, so each name appears only once.
        List<String> permissionsList = new ArrayList<>();
        ArrayList<String> requestedPermissions = PermissionsUtil.asArrayList(new String[]{stringDecrypt("", 99)});
        if (!requestedPermissions.isEmpty()) {
            for (String permission : requestedPermissions) {
                if (PermissionsUtil.containsPermission(permissionsList, permission)) {
                    continue;
                }
                permissionsList.add(permission);
            }
        }
        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onDenied(ArrayList<String> denied, boolean never) {
                // When the user has permanently denied, the app opens the settings screen for the
                // denied permissions with request code 1025; otherwise it only shows a short
                // toast.
                if (never){
                    startActivityForResult(PermissionsUtil.getSettingsIntent(MainActivity.this, denied), 1025);
                }else{
                    Toast.makeText(context, decryptText(""), Toast.LENGTH_SHORT).show();
                }

            }

            // Uses the same pair-to-byte and chained XOR scheme as stringDecrypt, but with a fixed
            // key of 57 (0x39) and 0xd for the first byte. Any failure returns the empty string.
            public String decryptText(String src) {
                try {
                    int length = src.length() / 2;
                    char[] chars = src.toCharArray();
                    byte[] bytes = new byte[length];
                    for (int i = 0; i < length; i++) {
                        int index = i * 2;
                        int high = "".indexOf(chars[index]) << 4;
                        bytes[i] = (byte) ("".indexOf(chars[index + 1]) | high);
                    }
                    byte key = (byte) 57;
                    // With no pairs the array is empty, so this index throws and the catch returns
                    // the empty string.
                    byte c = (byte) (bytes[0] ^ 0xd);
                    bytes[0] = c;
                    for (int i = 1; i < length; i++) {
                        // Each output byte depends on the one before it, as in stringDecrypt; for
                        // example, 0x20 before a stored value of 0x05 gives 0x20 ^ 0x05 ^ 0x39 =
                        // 0x1c.
                        c = (byte) (c ^ bytes[i] ^ key);
                        bytes[i] = c;
                    }
                    return new String(bytes, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            public void onGranted(boolean allGranted) {
                // Only a full grant closes the dialog and extends the message text; a partial
                // grant leaves the dialog open so the user can try again.
                if (allGranted){
                    permissionDialog.dismiss();

                    // A two-character input gives exactly one byte, so only the first-byte step
                    // applies to it.
                    MessageStore.setText(MessageStore.getText() + decryptText("22") + getString(R.string.common_tip1) + decryptText(""));
                    MessageStore.setText(MessageStore.getText() + decryptText("22") + getString(R.string.common_tip1) + decryptText(""));
                }

            }
        };
        // The interceptor is created lazily and stored in a static field, so later requests
        // anywhere reuse the same instance.
        if (PermissionConfig.interceptor == null) {
            PermissionConfig.interceptor = new PermissionRequestInterceptor();
        }
        PermissionRequestInterceptor interceptor = PermissionConfig.interceptor;
        // The request is copied so that the legacy additions below change only this list and not
        // permissionsList.
        ArrayList<String> permissionsToRequest = new ArrayList<>(permissionsList);
        // A null checkMode means not yet decided. It is set once from the debuggable flag, so
        // debug builds throw on invalid requests while release builds return silently or skip
        // those checks.
        if (PermissionConfig.checkMode == null) {
            PermissionConfig.checkMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        boolean checkMode = PermissionConfig.checkMode;

        // Find the activity behind this context
        Context currentContext = this;
        // Unwraps ContextWrapper layers until an Activity is found. A context that is neither, or
        // a wrapper whose base context is null, ends the loop with a null activity.
        Activity activity;
        while (true) {
            if (currentContext instanceof Activity) {
                activity = (Activity) currentContext;
                break;
            }
            if (currentContext instanceof ContextWrapper) {
                currentContext = ((ContextWrapper) currentContext).getBaseContext();
                if (currentContext != null) {
                    continue;
                }
            }
            activity = null;
            break;
        }
        boolean activityAvailable;
        // A missing, finishing or destroyed activity throws in check mode and otherwise ends the
        // request quietly, because the request needs a live activity to run against.
        if (activity == null) {
            if (checkMode) {
                throw new IllegalArgumentException("The instance of the context must be an activity object");
            }
            activityAvailable = false;
        } else if (activity.isFinishing()) {
            if (checkMode) {
                throw new IllegalStateException("The activity has been finishing, please manually determine the status of the activity");
            }
            activityAvailable = false;
        } else if (!activity.isDestroyed()) {
            activityAvailable = true;
        } else {
            if (checkMode) {
                throw new IllegalStateException("The activity has been destroyed, please manually determine the status of the activity");
            }
            activityAvailable = false;
        }
        if (!activityAvailable) {
            return;
        }
        boolean permissionsValid = false;
        // An empty request throws in check mode; in release permissionsValid stays false and the
        // method returns.
        if (permissionsToRequest.isEmpty()) {
            if (checkMode) {
                throw new IllegalArgumentException("The requested permission cannot be empty");
            }
        } else {
            // On SDK 33 and below in check mode, every requested name must equal a String constant
            // declared on Permission; any other name throws. If Permission declares no fields at
            // all, this check is skipped.
            if (Build.VERSION.SDK_INT <= 33 && checkMode) {
                // Only permissions declared as constants in Permission may be requested
                ArrayList<String> knownPermissions = new ArrayList<>();
                Field[] declaredFields = Permission.class.getDeclaredFields();
                if (declaredFields.length != 0) {
                    for (Field field : declaredFields) {
                        if (String.class.equals(field.getType())) {
                            try {
                                // field.get(null) reads a static value; constants that cannot be
                                // accessed are printed and left out of the known list.
                                knownPermissions.add((String) field.get(null));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    for (String permission : permissionsToRequest) {
                        if (!PermissionsUtil.containsPermission(knownPermissions, permission)) {
                            throw new IllegalArgumentException("The " + permission
                                    + " is not a dangerous permission or special permission, please do not request dynamically");
                        }
                    }
                }
            }
            permissionsValid = true;
        }
        if (!permissionsValid) {
            return;
        }
        // The checks from here to the end of this block run only in debuggable builds. They
        // compare the request with the parsed manifest, the target SDK and the minimum SDK, and
        // throw on the first problem found.
        if (checkMode) {
            // Validate the request against the manifest and target SDK
            ManifestInfo manifestInfo = PermissionsUtil.parseManifest(this);
            // ACCESS_MEDIA_LOCATION may only be requested alongside storage permissions, and it
            // also needs a matching read permission for the target SDK. At target 33 or above that
            // is READ_MEDIA_IMAGES or MANAGE_EXTERNAL_STORAGE; below 33 it is
            // READ_EXTERNAL_STORAGE or MANAGE_EXTERNAL_STORAGE.
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_MEDIA_LOCATION")) {
                for (String permission : permissionsToRequest) {
                    if (!PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_MEDIA_LOCATION")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.READ_MEDIA_IMAGES")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.READ_EXTERNAL_STORAGE")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        throw new IllegalArgumentException("Because it includes access media location permissions, do not apply for permissions unrelated to access media location");
                    }
                }
                if (getApplicationInfo().targetSdkVersion >= 33) {
                    if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_IMAGES")
                            && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        throw new IllegalArgumentException("You must add android.permission.READ_MEDIA_IMAGES or android.permission.MANAGE_EXTERNAL_STORAGE rights to apply for android.permission.ACCESS_MEDIA_LOCATION rights");
                    }
                } else if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_EXTERNAL_STORAGE")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    throw new IllegalArgumentException("You must add android.permission.READ_EXTERNAL_STORAGE or android.permission.MANAGE_EXTERNAL_STORAGE rights to apply for android.permission.ACCESS_MEDIA_LOCATION rights");
                }
            }
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_IMAGES")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_VIDEO")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_AUDIO")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_EXTERNAL_STORAGE")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // At target 33 or above, READ_EXTERNAL_STORAGE is rejected in favour of the three
                // READ_MEDIA permissions.
                if (getApplicationInfo().targetSdkVersion >= 33
                        && PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_EXTERNAL_STORAGE")) {
                    throw new IllegalArgumentException("When targetSdkVersion >= 33 should use android.permission.READ_MEDIA_IMAGES, android.permission.READ_MEDIA_VIDEO, android.permission.READ_MEDIA_AUDIO instead of android.permission.READ_EXTERNAL_STORAGE");
                }
                // The legacy storage manifest rules apply only when neither READ_MEDIA_IMAGES nor
                // ACCESS_MEDIA_LOCATION is requested and the manifest could be parsed.
                if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_IMAGES")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_MEDIA_LOCATION")
                        && manifestInfo != null) {
                    ManifestInfo.AppInfo appInfo = manifestInfo.applicationInfo;
                    if (appInfo != null) {
                        boolean scopedStorage;
                        try {
                            // The ScopedStorage meta-data value is read through String.valueOf and
                            // parseBoolean, so only a value reading "true" (in any case) counts. A
                            // missing key, or a failed lookup, means false.
                            BaseBundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
                            if (metaData != null && metaData.containsKey("ScopedStorage")) {
                                scopedStorage = Boolean.parseBoolean(String.valueOf(metaData.get("ScopedStorage")));
                            } else {
                                scopedStorage = false;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            scopedStorage = false;
                        }
                        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
                        boolean requestLegacyExternalStorage = appInfo.requestLegacyExternalStorage;
                        // At target 29 or above without requestLegacyExternalStorage, the request
                        // throws when MANAGE_EXTERNAL_STORAGE is requested or scoped storage is
                        // not declared.
                        if (targetSdkVersion >= 29 && !requestLegacyExternalStorage
                                && (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE") || !scopedStorage)) {
                            throw new IllegalStateException("Please register the android:requestLegacyExternalStorage=\"true\" attribute in the AndroidManifest.xml file, otherwise it will cause incompatibility with the old version");
                        }
                        // At target 30 or above, requesting plain storage permissions without
                        // MANAGE_EXTERNAL_STORAGE requires the ScopedStorage meta-data to be true.
                        if (targetSdkVersion >= 30
                                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE")
                                && !scopedStorage) {
                            throw new IllegalArgumentException("The storage permission application is abnormal. If you have adapted the scope storage, please register the <meta-data android:name=\"ScopedStorage\" android:value=\"true\" /> attribute in the AndroidManifest.xml file. If there is no adaptation scope storage, please use android.permission.MANAGE_EXTERNAL_STORAGE to apply for permission");
                        }
                    }
                }
            }
            // Background body sensors must come with BODY_SENSORS, and they cannot share a request
            // with background location or media location.
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BODY_SENSORS_BACKGROUND")) {
                if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BODY_SENSORS_BACKGROUND")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BODY_SENSORS")) {
                    throw new IllegalArgumentException("Applying for background sensor permissions must contain android.permission.BODY_SENSORS");
                }
                for (String permission : permissionsToRequest) {
                    if (PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        throw new IllegalArgumentException("Applying for permissions android.permission.BODY_SENSORS_BACKGROUND and android.permission.ACCESS_BACKGROUND_LOCATION at the same time is not supported");
                    }
                    if (PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_MEDIA_LOCATION")) {
                        throw new IllegalArgumentException("Applying for permissions android.permission.BODY_SENSORS_BACKGROUND and android.permission.ACCESS_MEDIA_LOCATION at the same time is not supported");
                    }
                }
            }
            // Background location may only share a request with the other location permissions. If
            // coarse location is present, fine location must be present too; a request with
            // neither coarse nor fine passes the first test.
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_COARSE_LOCATION")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_FINE_LOCATION")) {
                    throw new IllegalArgumentException("Applying for background positioning permissions must include android.permission.ACCESS_FINE_LOCATION");
                }
                for (String permission : permissionsToRequest) {
                    if (!PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_FINE_LOCATION")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_COARSE_LOCATION")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        throw new IllegalArgumentException("Because it includes background location permissions, do not apply for permissions unrelated to location");
                    }
                }
            }
            // At least one manifest activity must support picture-in-picture. The message names
            // this activity with its package prefix removed; for example,
            // com.app.cjrjk.MainActivity becomes .MainActivity.
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.PICTURE_IN_PICTURE") && manifestInfo != null) {
                ArrayList<ManifestInfo.ActivityEntry> activityInfoList = manifestInfo.activityInfoList;
                int index = 0;
                while (true) {
                    if (index >= activityInfoList.size()) {
                        String activityName = activity.getClass().getName().replace(activity.getPackageName(), "");
                        throw new IllegalArgumentException("No activity registered supportsPictureInPicture attribute, please register \n<activity android:name=\""
                                + activityName + "\" android:supportsPictureInPicture=\"true\" > in AndroidManifest.xml");
                    }
                    if (activityInfoList.get(index).supportsPictureInPicture) {
                        break;
                    }
                    index++;
                }
            }
            // The notification listener request needs some manifest service that declares that
            // permission; the loop stops at the first match.
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") && manifestInfo != null) {
                ArrayList<ManifestInfo.ServiceEntry> serviceInfoList = manifestInfo.serviceInfoList;
                int index = 0;
                while (true) {
                    if (index >= serviceInfoList.size()) {
                        throw new IllegalArgumentException("No service registered permission attribute, please register <service android:permission=\"android.permission.BIND_NOTIFICATION_LISTENER_SERVICE\" > in AndroidManifest.xml");
                    }
                    if (TextUtils.equals(serviceInfoList.get(index).permission, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                        break;
                    }
                    index++;
                }
            }
            // BLUETOOTH_SCAN or NEARBY_WIFI_DEVICES without fine location requires each matching
            // manifest entry to carry the neverForLocation flag. The first entry without the flag
            // throws.
            if ((PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BLUETOOTH_SCAN")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.NEARBY_WIFI_DEVICES"))
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_FINE_LOCATION")
                    && manifestInfo != null) {
                for (ManifestInfo.PermissionEntry entry : manifestInfo.permissionInfoList) {
                    // 0x10000: usesPermissionFlags="neverForLocation"
                    if (!PermissionsUtil.equalsPermission(entry.name, "android.permission.BLUETOOTH_SCAN")
                            && !PermissionsUtil.equalsPermission(entry.name, "android.permission.NEARBY_WIFI_DEVICES")
                            || (entry.flags & 0x10000) != 0) {
                        continue;
                    }
                    String maxSdkText;
                    // Integer.MAX_VALUE means the entry set no maxSdkVersion, so none is quoted in
                    // the message.
                    if (entry.maxSdkVersion != Integer.MAX_VALUE) {
                        maxSdkText = "android:maxSdkVersion=\"" + entry.maxSdkVersion + "";
                    } else {
                        maxSdkText = "";
                    }
                    throw new IllegalArgumentException("If your app doesn't use " + entry.name
                            + " to get physical location, please change the <uses-permission android:name=\""
                            + entry.name + "" + maxSdkText
                            + "/> node in the manifest file to <uses-permission android:name=\""
                            + entry.name
                            + "\" android:usesPermissionFlags=\"neverForLocation\" " + maxSdkText
                            + "/> node, if your app need use " + entry.name
                            + " to get physical location, also need to add android.permission.ACCESS_FINE_LOCATION permissions");
                }
            }
            // Picks the highest API level that any requested permission belongs to, testing the
            // newest groups first. For example, BLUETOOTH_CONNECT with MANAGE_EXTERNAL_STORAGE
            // reaches the Bluetooth test before the storage test and needs 31, while a request
            // with none of the listed names needs 23.
            int requiredTargetSdk;
            if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.POST_NOTIFICATIONS")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.NEARBY_WIFI_DEVICES")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BODY_SENSORS_BACKGROUND")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_IMAGES")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_VIDEO")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_AUDIO")) {
                if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BLUETOOTH_SCAN")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BLUETOOTH_CONNECT")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BLUETOOTH_ADVERTISE")
                        && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.SCHEDULE_EXACT_ALARM")) {
                    if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        requiredTargetSdk = 30;
                    } else if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_BACKGROUND_LOCATION")
                            && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACTIVITY_RECOGNITION")
                            && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_MEDIA_LOCATION")) {
                        if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCEPT_HANDOVER")) {
                            requiredTargetSdk = 28;
                        } else if (!PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.REQUEST_INSTALL_PACKAGES")
                                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ANSWER_PHONE_CALLS")
                                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_PHONE_NUMBERS")
                                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.PICTURE_IN_PICTURE")) {
                            requiredTargetSdk = 23;
                        } else {
                            requiredTargetSdk = 26;
                        }
                    } else {
                        requiredTargetSdk = 29;
                    }
                } else {
                    requiredTargetSdk = 31;
                }
            } else {
                requiredTargetSdk = 33;
            }
            // A target SDK below the required level throws, because permissions from a newer API
            // cannot be requested by an app targeting an older one.
            if (getApplicationInfo().targetSdkVersion < requiredTargetSdk) {
                throw new RuntimeException("The targetSdkVersion SDK must be " + requiredTargetSdk
                        + " or more, if you do not want to upgrade targetSdkVersion, please apply with the old permissions");
            }
            if (manifestInfo != null) {
                ArrayList<ManifestInfo.PermissionEntry> manifestPermissions = manifestInfo.permissionInfoList;
                // A parsed manifest with no permissions throws, since every request below must be
                // found there.
                if (manifestPermissions.isEmpty()) {
                    throw new IllegalStateException("No permissions are registered in the AndroidManifest.xml file");
                }
                int minSdkVersion;
                // From API 24 the minimum SDK comes from ApplicationInfo; before that it comes
                // from the parsed uses-sdk entry, or defaults to 23 when that entry is missing.
                if (Build.VERSION.SDK_INT >= 24) {
                    minSdkVersion = getApplicationInfo().minSdkVersion;
                } else {
                    ManifestInfo.UsesSdk usesSdk = manifestInfo.usesSdk;
                    if (usesSdk != null) {
                        minSdkVersion = usesSdk.minSdkVersion;
                    } else {
                        minSdkVersion = 23;
                    }
                }
                // Each requested permission must be registered in the manifest
                for (String permission : permissionsToRequest) {
                    if (!PermissionsUtil.equalsPermission(permission, "android.permission.NOTIFICATION_SERVICE")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
                            && (!PermissionsUtil.equalsPermission(permission, "android.permission.BIND_VPN_SERVICE")
                            && !PermissionsUtil.equalsPermission(permission, "android.permission.PICTURE_IN_PICTURE"))) {
                        if (!PermissionsUtil.equalsPermission(permission, "android.permission.BODY_SENSORS_BACKGROUND")) {
                            if (PermissionsUtil.equalsPermission(permission, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                                // Below target 31 only fine location is checked, with no level
                                // limit. Otherwise fine location is checked with a limit of 30,
                                // and the name falls through as coarse location to the final
                                // check.
                                if (getApplicationInfo().targetSdkVersion < 31) {
                                    ManifestChecker.checkPermission(manifestPermissions, "android.permission.ACCESS_FINE_LOCATION", Integer.MAX_VALUE);
                                    continue;
                                }
                                ManifestChecker.checkPermission(manifestPermissions, "android.permission.ACCESS_FINE_LOCATION", 30);
                                permission = "android.permission.ACCESS_COARSE_LOCATION";
                            } else {
                                // When the minimum SDK is below 33, the READ_MEDIA permissions
                                // check READ_EXTERNAL_STORAGE and NEARBY_WIFI_DEVICES checks fine
                                // location, both with a limit of 32, and skip their own check.
                                if (minSdkVersion < 33) {
                                    if (PermissionsUtil.equalsPermission(permission, "android.permission.READ_MEDIA_IMAGES")
                                            || PermissionsUtil.equalsPermission(permission, "android.permission.READ_MEDIA_VIDEO")
                                            || PermissionsUtil.equalsPermission(permission, "android.permission.READ_MEDIA_AUDIO")) {
                                        ManifestChecker.checkPermission(manifestPermissions, "android.permission.READ_EXTERNAL_STORAGE", 32);
                                        continue;
                                    }
                                    if (PermissionsUtil.equalsPermission(permission, "android.permission.NEARBY_WIFI_DEVICES")) {
                                        ManifestChecker.checkPermission(manifestPermissions, "android.permission.ACCESS_FINE_LOCATION", 32);
                                        continue;
                                    }
                                }
                                if (minSdkVersion < 31) {
                                    boolean bluetoothScan = PermissionsUtil.equalsPermission(permission, "android.permission.BLUETOOTH_SCAN");
                                    // BLUETOOTH_ADMIN stays the default for BLUETOOTH_ADVERTISE,
                                    // BLUETOOTH_CONNECT switches it to BLUETOOTH, and
                                    // BLUETOOTH_SCAN also checks fine location; each uses a limit
                                    // of 30.
                                    String bluetoothPermission = "android.permission.BLUETOOTH_ADMIN";
                                    if (bluetoothScan) {
                                        ManifestChecker.checkPermission(manifestPermissions, "android.permission.BLUETOOTH_ADMIN", 30);
                                        ManifestChecker.checkPermission(manifestPermissions, "android.permission.ACCESS_FINE_LOCATION", 30);
                                        continue;
                                    }
                                    if (PermissionsUtil.equalsPermission(permission, "android.permission.BLUETOOTH_CONNECT")) {
                                        bluetoothPermission = "android.permission.BLUETOOTH";
                                        ManifestChecker.checkPermission(manifestPermissions, bluetoothPermission, 30);
                                        continue;
                                    }
                                    if (PermissionsUtil.equalsPermission(permission, "android.permission.BLUETOOTH_ADVERTISE")) {
                                        ManifestChecker.checkPermission(manifestPermissions, bluetoothPermission, 30);
                                        continue;
                                    }
                                }
                                // Below minimum SDK 30, MANAGE_EXTERNAL_STORAGE checks the two
                                // legacy storage permissions with a limit of 29 instead of itself.
                                if (minSdkVersion < 30
                                        && PermissionsUtil.equalsPermission(permission, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                                    ManifestChecker.checkPermission(manifestPermissions, "android.permission.READ_EXTERNAL_STORAGE", 29);
                                    ManifestChecker.checkPermission(manifestPermissions, "android.permission.WRITE_EXTERNAL_STORAGE", 29);
                                    continue;
                                }
                                if (minSdkVersion < 26
                                        && PermissionsUtil.equalsPermission(permission, "android.permission.READ_PHONE_NUMBERS")) {
                                    ManifestChecker.checkPermission(manifestPermissions, "android.permission.READ_PHONE_STATE", 25);
                                    continue;
                                }
                                // GET_INSTALLED_APPS also needs QUERY_ALL_PACKAGES, and it still
                                // falls through to have its own name checked.
                                if (PermissionsUtil.equalsPermission(permission, "com.android.permission.GET_INSTALLED_APPS")) {
                                    ManifestChecker.checkPermission(manifestPermissions, "android.permission.QUERY_ALL_PACKAGES", Integer.MAX_VALUE);
                                }
                            }
                        } else {
                            // Background body sensors are checked through BODY_SENSORS.
                            permission = "android.permission.BODY_SENSORS";
                        }
                        // Checks the permission under its current name, which the mappings above
                        // may have changed, with no level limit.
                        ManifestChecker.checkPermission(manifestPermissions, permission, Integer.MAX_VALUE);
                    }
                }
            }
        }
        // Add the legacy permissions that older Android versions need
        if (!AndroidVersion.isAndroid13()) {
            // Below Android 13 the newer permissions are paired with their older equivalents.
            // These additions, and those after this block, run in release builds too, since they
            // sit outside check mode.
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.POST_NOTIFICATIONS")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.NOTIFICATION_SERVICE")) {
                permissionsToRequest.add("android.permission.NOTIFICATION_SERVICE");
            }
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.NEARBY_WIFI_DEVICES")
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_FINE_LOCATION")) {
                permissionsToRequest.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if ((PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_IMAGES")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_VIDEO")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_MEDIA_AUDIO"))
                    && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_EXTERNAL_STORAGE")) {
                permissionsToRequest.add("android.permission.READ_EXTERNAL_STORAGE");
            }
        }
        // Below API 31, BLUETOOTH_SCAN also needs fine location, so it is added if missing.
        if (Build.VERSION.SDK_INT < 31
                && PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BLUETOOTH_SCAN")
                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACCESS_FINE_LOCATION")) {
            permissionsToRequest.add("android.permission.ACCESS_FINE_LOCATION");
        }
        // MANAGE_EXTERNAL_STORAGE combined with explicit read or write storage throws in every
        // build. Below Android 11 the two legacy permissions are added after that test, so the
        // test does not trip on them.
        if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            if (PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_EXTERNAL_STORAGE")
                    || PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                throw new IllegalArgumentException("If you have applied for MANAGE_EXTERNAL_STORAGE permissions, do not apply for the READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions");
            }
            if (!AndroidVersion.isAndroid11()) {
                permissionsToRequest.add("android.permission.READ_EXTERNAL_STORAGE");
                permissionsToRequest.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        // Below Android 10, ACTIVITY_RECOGNITION adds BODY_SENSORS if missing.
        if (!AndroidVersion.isAndroid10()
                && PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.ACTIVITY_RECOGNITION")
                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.BODY_SENSORS")) {
            permissionsToRequest.add("android.permission.BODY_SENSORS");
        }
        // Below Android 8, READ_PHONE_NUMBERS adds READ_PHONE_STATE if missing.
        if (!AndroidVersion.isAndroid8()
                && PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_PHONE_NUMBERS")
                && !PermissionsUtil.containsPermission(permissionsToRequest, "android.permission.READ_PHONE_STATE")) {
            permissionsToRequest.add("android.permission.READ_PHONE_STATE");
        }
        // If the expanded list is already granted, the listener is told that all are granted
        // without any system prompt; otherwise the shared interceptor runs the request for the
        // activity found above.
        if (PermissionApi.isGranted(this, permissionsToRequest)) {
            GrantedNotifier.notifyGranted(permissionsToRequest, true, listener);
        } else {
            interceptor.requestFinally(activity, permissionsToRequest, listener);
        }
    }

    /**
     * Dismisses the permission dialog; the view argument is not used.
     */
    private static void closePermissionDialog(AlertDialog permissionDialog, View v) {
        permissionDialog.dismiss();
    }

    /**
     * Builds an intent whose action is a decrypted string and whose data is a config URL. A
     * missing entry parses as the text "null". If no activity can handle the intent, startActivity
     * throws and the inform sheet is closed; on success the sheet stays open.
     */
    private void launchActionFromDialog1(BottomSheetDialog InformBottomSheetDialog, View v) {
        try {
            Intent action = new Intent();
            action.setAction(stringDecrypt("", 99));
            action.setData(Uri.parse(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            InformBottomSheetDialog.dismiss();
        }
    }

    /**
     * Same as launchActionFromDialog1, but it reads its own config entry for the link.
     */
    private void launchActionFromDialog2(BottomSheetDialog InformBottomSheetDialog, View v) {
        try {
            Intent action = new Intent();
            action.setAction(stringDecrypt("", 99));
            action.setData(Uri.parse(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            InformBottomSheetDialog.dismiss();
        }
    }

    /**
     * Dismisses the inform sheet; the view argument is not used.
     */
    private static void closeInformSheet(BottomSheetDialog InformBottomSheetDialog, View v) {
        InformBottomSheetDialog.dismiss();
    }

    /**
     * Runs once the sheet is shown. It finds the material container with id design_bottom_sheet,
     * expands it fully, and links the drag handle's width to the slide offset; requireNonNull
     * throws if the container is absent.
     */
    private void initInformSheetBehavior(BottomSheetDialog InformBottomSheetDialog, DialogInformBinding InformDialogVB, DialogInterface s) {
        FrameLayout bottomSheet = InformBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        Objects.requireNonNull(bottomSheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) InformDialogVB.line.getLayoutParams();
                // The offset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), so the
                // line is 80 dp wide when fully expanded, 40 dp when collapsed, 20 dp at -0.5 and
                // 0 dp when hidden.
                float width = slideOffset+1;
                layoutParams.width = Utils.dp2px(context, width * 40);
                InformDialogVB.line.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Static entry point that forwards to the private inform-sheet setup on the given activity.
     */
    public static void setupInformSheet(MainActivity activity, BottomSheetDialog InformBottomSheetDialog, DialogInformBinding InformDialogVB, DialogInterface s) {
        activity.initInformSheetBehavior(InformBottomSheetDialog, InformDialogVB, s);
    }

    /**
     * Like the inform launch, but after a failed launch the sheet closes only when its config
     * value does not match the marker. A sheet that cannot be cancelled therefore stays up even
     * when its link fails.
     */
    private void launchActionConditional1(BottomSheetDialog mUpdateBottomSheetDialog, View v) {
        try {
            Intent action = new Intent();
            action.setAction(stringDecrypt("", 99));
            action.setData(Uri.parse(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            if (!(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))).equals(stringDecrypt("", 99))) {
                mUpdateBottomSheetDialog.dismiss();
            }
        }
    }

    /**
     * Same as launchActionConditional1 for the second update button's config entry.
     */
    private void launchActionConditional2(BottomSheetDialog mUpdateBottomSheetDialog, View v) {
        try {
            Intent action = new Intent();
            action.setAction(stringDecrypt("", 99));
            action.setData(Uri.parse(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            if (!(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))).equals(stringDecrypt("", 99))) {
                mUpdateBottomSheetDialog.dismiss();
            }
        }
    }

    /**
     * Same as launchActionConditional1 for the third update button's config entry.
     */
    private void launchActionConditional3(BottomSheetDialog mUpdateBottomSheetDialog, View v) {
        try {
            Intent action = new Intent();
            action.setAction(stringDecrypt("", 99));
            action.setData(Uri.parse(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
            if (!(String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)))).equals(stringDecrypt("", 99))) {
                mUpdateBottomSheetDialog.dismiss();
            }
        }
    }

    /**
     * Dismisses the update sheet; the view argument is not used.
     */
    private static void closeUpdateSheet(BottomSheetDialog mUpdateBottomSheetDialog, View v) {
        mUpdateBottomSheetDialog.dismiss();
    }

    /**
     * Same setup as initInformSheetBehavior, applied to the update sheet's container and drag
     * handle.
     */
    private void initUpdateSheetBehavior(BottomSheetDialog UpdateBottomSheetDialog, DialogInformBinding UpdateDialogVB, DialogInterface s) {
        FrameLayout bottomSheet = UpdateBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        Objects.requireNonNull(bottomSheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) UpdateDialogVB.line.getLayoutParams();
                float width = slideOffset+1;
                layoutParams.width = Utils.dp2px(context, width * 40);
                UpdateDialogVB.line.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Static entry point that forwards to the private update-sheet setup on the given activity.
     */
    public static void setupUpdateSheet(MainActivity activity, BottomSheetDialog UpdateBottomSheetDialog, DialogInformBinding UpdateDialogVB, DialogInterface s) {
        activity.initUpdateSheetBehavior(UpdateBottomSheetDialog, UpdateDialogVB, s);
    }

    /**
     * Dismisses the given sheet; the view argument is not used.
     */
    private static void closeSheet(BottomSheetDialog InformBottomSheetDialog, View v) {
        InformBottomSheetDialog.dismiss();
    }

    /**
     * Uses the same id-to-page mapping as the listener set in initActivity. It always returns
     * true, and an unmatched id leaves the current page unchanged.
     */
    private boolean selectNavItem(MenuItem item) {
        if (item.getItemId() == R.id.home) {
            binding.viewpager.setCurrentItem(0);
        }
        if (item.getItemId() == R.id.notifications) {
            binding.viewpager.setCurrentItem(1);
        }
        if (item.getItemId() == R.id.entertainment) {
            binding.viewpager.setCurrentItem(2);
        }
        if (item.getItemId() == R.id.me) {
            binding.viewpager.setCurrentItem(3);
        }
        return true;
    }

    /**
     * Static entry point that forwards a menu selection to selectNavItem on the given activity.
     */
    public static boolean onNavItemSelected(MainActivity activity, MenuItem item) {
        return activity.selectNavItem(item);
    }

    /**
     * Static entry point that forwards to closeInformSheet.
     */
    public static void dismissInformSheet(BottomSheetDialog s, View view) {
        closeInformSheet(s, view);
    }

    /**
     * Static entry point that forwards to closeUpdateSheet.
     */
    public static void dismissUpdateSheet(BottomSheetDialog s, View view) {
        closeUpdateSheet(s, view);
    }

    /**
     * Static entry point that forwards to closeSheet.
     */
    public static void dismissSheet(BottomSheetDialog s, View view) {
        closeSheet(s, view);
    }

    /**
     * Static entry point that forwards to closePermissionDialog.
     */
    public static void dismissPermissionDialog(AlertDialog s, View view) {
        closePermissionDialog(s, view);
    }

    /**
     * Static entry point that forwards to the private openConfigLink on the given activity.
     */
    public static void openConfigUrl(MainActivity activity, View s) {
        activity.openConfigLink(s);
    }

    /**
     * Joins a prefix from Utils.decode with a config value to form the intent's data, with no
     * action set. Any launch failure is swallowed and nothing else changes.
     */
    private void openConfigLink(View s) {
        String value = String.valueOf(FirstActivity.config.get(stringDecrypt("", 99)));
        Intent action = new Intent();
        action.setData(Uri.parse(Utils.decode("").concat(value)));
        try {
            context.startActivity(action);

        } catch (Exception e) {
        }
    }

    /**
     * On the web page (index 2), a back press first tries the web view's history. In every other
     * case, a press more than 2000 ms after the last toast shows the toast again, and a closer
     * press finishes this activity and those below it in the task.
     */
    @Override
    public void onBackPressed() {
        // fragments is filled in initActivity, so this entry is non-null once setup has run; the
        // else branch only applies if it is null.
        if (fragments.get(2) != null) {
            if (binding.viewpager.getCurrentItem() == 2) {
                // When mAgentWeb.back() returns true, the web view is also told to go back, and
                // the exit logic is skipped for this press.
                if (((ThreeFragment) fragments.get(2)).mAgentWeb.back()) {
                    ((ThreeFragment) fragments.get(2)).mAgentWeb.getWebCreator().getWebView().goBack();
                } else {
                    long secondTime = System.currentTimeMillis();
                    // For example, a press at 10,000 ms shows the toast; a press at 11,500 ms is
                    // 1,500 ms later and exits, while one at 12,600 ms is 2,600 ms later and only
                    // shows the toast again.
                    if (secondTime - firstTime > 2000) {
                        Toast.makeText(context, stringDecrypt("", 99), Toast.LENGTH_SHORT).show();
                        firstTime = secondTime;
                    } else {
                        finishAffinity();
                    }
                }
            } else {
                // Any page other than index 2 goes straight to the two-press exit check.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(context, stringDecrypt("", 99), Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    finishAffinity();
                }
            }
        } else {
            // Same two-press exit check, used when the third page entry is null.
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(context, stringDecrypt("", 99), Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            } else {
                finishAffinity();
            }
        }
    }
}
