/*
 * Runs a permission check in a window that takes no touches and reports the outcome to a listener
 * queued by startActivity. It reads the permission list and package name, sends the user to
 * overlay settings first when SYSTEM_ALERT_WINDOW is missing, then requests the remaining denied
 * runtime permissions. Results return through onActivityResult or onRequestPermissionsResult,
 * which either report, request again, or offer a dialog that leads to app settings.
 * finishWithResult pops the listener and closes without an animation.
 */
package net.brabevel.oitalk.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Codes 30 and 31 decide which verifyPermissions mode runs when the matching settings screen
     * returns.
     */
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;
    public static final int REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST = 30;
    public static final int REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_SETTING = 31;
    /**
     * Shared by all instances: startActivity pushes and finishWithResult pops, so the most
     * recently pushed listener gets the next result. It is set back to null once empty.
     */
    private static Deque<PermissionListener> pendingListeners;
    private String[] permissions = null;
    private String packageName = "";
    private boolean pendingFlag = false;
    /**
     * Label resource ids keyed by permission group name; groups missing from this map are left out
     * of the dialog text.
     */
    private Map<String, Integer> permissionLabelIds = new Hashtable<String, Integer>() {
        {
            Debug.trace("#### HashMap init {");
            put("phone", R.string.Tel);
            put("storage", R.string.label_storage);
            put("contacts", R.string.label_contacts);
            put("camera", R.string.label_camera);
            put("location", R.string.label_location);
            Debug.trace("#### HashMap init }");
        }
    };

    /**
     * A null or empty list counts as granted. Each call pops only one listener.
     */
    private void finishWithResult(List<String> deniedPermissions) {
        if (pendingListeners != null) {
            PermissionListener listener = pendingListeners.pop();
            if ((deniedPermissions == null) || deniedPermissions.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(deniedPermissions);
            }
            if (pendingListeners.size() == 0) {
                pendingListeners = null;
            }
        }
        finish();
    }

    /**
     * Turns permissions into a comma-separated list of distinct group labels; for example, two
     * contacts permissions yield one contacts label. Order follows HashSet iteration, and empty or
     * unlabeled groups are dropped, so the result can be empty.
     */
    private String getGroupNames(List<String> permissions) {
        Set<String> groups = new HashSet();
        for (String permission : permissions) {
            String group = Permissions.findGroupByPermission(permission);
            if (!TextUtils.isEmpty(group)) {
                groups.add(group);
            }
        }
        if (groups.isEmpty()) {
            return "";
        }
        String[] answer = toLabels(new ArrayList(groups));
        if (answer == null) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        int last = answer.length;
        for (int i = 0; i < last; i++) {
            joined.append(answer[i]);
            if (i < last - 1) {
                joined.append(",");
            }
        }
        return joined.toString();
    }

    @TargetApi(23)
    private boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(getApplicationContext());
    }

    /**
     * True only when SYSTEM_ALERT_WINDOW is requested and not yet granted.
     */
    private boolean needsOverlayPermission() {
        if (this.permissions == null) {
            return false;
        }
        String[] strArr = this.permissions;
        for (String permission : strArr) {
            if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                return !hasOverlayPermission();
            }
        }
        return false;
    }

    /**
     * Returning from app details uses code 31, which reports the remaining denials instead of
     * requesting again.
     */
    private void openAppSettings() {
        Uri uri = Uri.fromParts("package", this.packageName, null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        startActivityForResult(intent, REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_SETTING);
    }

    /**
     * Code 30 makes the return re-check every permission, which may go on to a runtime request.
     */
    @TargetApi(23)
    private void openOverlaySettings() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.fromParts("package", this.packageName, null)), REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST);
    }

    /**
     * Saved state takes priority over the launching intent. The keys match onSaveInstanceState and
     * the extras set by PermissionBuilder.
     */
    private void readArguments(Bundle savedInstanceState) {
        Intent intent = null;
        String pack = null;
        if (savedInstanceState != null) {
            this.permissions = savedInstanceState.getStringArray("permissions");
            pack = savedInstanceState.getString("package_name");
        } else {
            intent = getIntent();
            this.permissions = intent.getStringArrayExtra("permissions");
            pack = intent.getStringExtra("package_name");
        }
        this.packageName = pack;
    }

    /**
     * Pushes the listener before launching, so it is already queued when the new activity reports.
     */
    public static void startActivity(Context context, Intent intent, PermissionListener listener) {
        if (pendingListeners == null) {
            pendingListeners = new ArrayDeque();
        }
        pendingListeners.push(listener);
        context.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick settings or cancel; cancel reports the
     * given list as denied.
     */
    private void showSettingsDialog(String message, List<String> deniedPermissions) {
        new AlertDialog.Builder(this, R.style.BaseDialogTheme).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.label_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionActivity.this.openAppSettings();
                    }
                }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionActivity.this.finishWithResult(deniedPermissions);
                    }
                }).show();
    }

    /**
     * When isFirst is true, any denial is final. Otherwise a lone SYSTEM_ALERT_WINDOW denial is
     * also final, because runtime requests cannot grant overlay access, and any other denial
     * triggers a runtime request.
     */
    private void verifyPermissions(boolean isFirst) {
        List<String> deniedPermissions = new ArrayList();
        String[] strArr = this.permissions;
        if (strArr != null) {
            for (String permission : strArr) {
                if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    if (!hasOverlayPermission()) {
                        deniedPermissions.add(permission);
                    }
                } else if (Permissions.isDenied(this, permission)) {
                    deniedPermissions.add(permission);
                }
            }
        }
        if (deniedPermissions.isEmpty()) {
            finishWithResult(null);
        } else if (isFirst || ((deniedPermissions.size() == 1) && deniedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW))) {
            finishWithResult(deniedPermissions);
        } else {
            requestPermissions(deniedPermissions);
        }
    }

    /**
     * Returns null, not an empty array, for empty input or when no key has a label.
     */
    private String[] toLabels(List<String> keys) {
        if ((keys == null) || keys.isEmpty()) {
            return null;
        }
        List<String> labels = new ArrayList();
        for (String key : keys) {
            if ((key != null) && this.permissionLabelIds.containsKey(key)) {
                labels.add(getString(this.permissionLabelIds.get(key).intValue()));
            }
        }
        if (labels.isEmpty()) {
            return null;
        }
        return labels.toArray(new String[labels.size()]);
    }

    public void finish() {
        super.finish();
        // Suppresses the closing animation, as onCreate does for the opening one.
        overridePendingTransition(0, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST /*30*/:
                verifyPermissions(false);
                return;
            case REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST_SETTING /*31*/:
                verifyPermissions(true);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The window never receives touches, so touch events go to the windows beneath it while
        // the check runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        readArguments(savedInstanceState);
        // The overlay permission is handled first; its settings screen returns through
        // onActivityResult with code 30.
        if (needsOverlayPermission()) {
            openOverlaySettings();
        } else {
            verifyPermissions(false);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty array ends the check with whatever is still denied, without requesting again.
        if (permissions.length == 0) {
            verifyPermissions(true);
            return;
        }
        // Re-reads the current state instead of using grantResults. If
        // Permissions.canRequestPermission allows another request, the denial is reported as is;
        // otherwise the settings dialog is offered.
        List<String> deniedPermissions = Permissions.getDeniedPermissions(this, permissions);
        if (deniedPermissions.isEmpty()) {
            finishWithResult(deniedPermissions);
        } else if (Permissions.canRequestPermission(this, deniedPermissions.toArray(new String[deniedPermissions.size()]))) {
            finishWithResult(deniedPermissions);
        } else {
            showPermissionDenyDialog(deniedPermissions);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArray("permissions", this.permissions);
        outState.putString("package_name", this.packageName);
        super.onSaveInstanceState(outState);
    }

    public void requestPermissions(List<String> deniedPermissions) {
        ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQ_CODE_PERMISSION_REQUEST);
    }

    /**
     * The message is the denial text, a blank line, then the required-permission label, a colon
     * and the group names.
     */
    public void showPermissionDenyDialog(List<String> deniedPermissions) {
        if ((deniedPermissions == null) || deniedPermissions.isEmpty()) {
            finishWithResult(deniedPermissions);
            return;
        }
        showSettingsDialog(getString(R.string.msg_permission_deined) + '\n' + '\n' + (getString(R.string.label_required_permission) + ':' + getGroupNames(deniedPermissions)), deniedPermissions);
    }
}
