/*
 * Wraps Android runtime-permission checks and records, in a private SharedPreferences file, which
 * permissions have already been requested once. canRequestPermission combines that record with the
 * system's rationale flag to tell whether a request dialog can still appear, so callers are
 * expected to call setFirstRequest after asking. Version checks pick the storage and phone
 * permissions for each SDK level. On Android R and later, MANAGE_EXTERNAL_STORAGE is judged by
 * external-storage-manager status instead of a grant. with returns a Builder that skips checking
 * when everything is already granted.
 */
package net.brabevel.oitalk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 권한
 */
public class Permissions {
    // region Static fields

    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;

    //외부 저장소 관련 권한
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Given as a literal string rather than a Manifest constant; isGranted treats this name
     * specially on R and later.
     */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    //서로 다른 앱에서 그리기 관련 권한
    public static final String OVERLAY = "android.settings.action.MANAGE_OVERLAY_PERMISSION";

    //카메라 관련 권한
    public static final String CAMERA = Manifest.permission.CAMERA;

    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    public static final String READ_PHONE_NUMBER = Manifest.permission.READ_PHONE_NUMBERS;

    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;

    public static final String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;


    public static final String GROUP_PHONE = "phone";
    public static final String GROUP_STORAGE = "storage";
    public static final String GROUP_CAMERA = "camera";
    public static final String GROUP_CONTACTS = "contacts";
    public static final String GROUP_LOCATION = "location";

    /**
     * Maps each permission name to one of the GROUP_* labels. It is built in a static initializer,
     * so its entries depend on the device SDK when the class loads. Names not put here, such as
     * READ_PHONE_STATE on R and later, give null from findGroupByPermission.
     */
    private static final Map<String, String> PERMISSION_GROUPS = new Hashtable<String, String>() {
        {
            put(CALL_PHONE, GROUP_PHONE);
            // Only the phone permission that getReadPhone picks for this SDK is mapped;
            // READ_PHONE_STATE and READ_PHONE_NUMBER are never both added.
            put(Permissions.getReadPhone(), GROUP_PHONE);

            put(READ_EXTERNAL_STORAGE, GROUP_STORAGE);
            // The threshold matches getExternalStorage. Up to Q the write permission is grouped,
            // and from R the manage permission is, so the name getExternalStorage returns always
            // has a group.
            put(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? WRITE_EXTERNAL_STORAGE : MANAGE_EXTERNAL_STORAGE, GROUP_STORAGE);
            put(READ_CONTACTS, GROUP_CONTACTS);
            put(WRITE_CONTACTS, GROUP_CONTACTS);

            put(CAMERA, GROUP_CAMERA);

            put(ACCESS_FINE_LOCATION, GROUP_LOCATION);
            put(ACCESS_COARSE_LOCATION, GROUP_LOCATION);
        }
    };

    private static final String PREFS_NAME = "permissions";
    private static String buildPrefKey(String permission) {
        // Keys look like permissions_android.permission.CAMERA; isExistKey searches these names by
        // substring.
        return "permissions_" + permission;
    }
    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 첫 번째 권한 요청 ??
     */
    private static boolean isFirstRequest(Context context, @NonNull String permission) {
        // Defaults to true, so a permission never passed to setFirstRequest counts as not yet
        // requested.
        return getPreferences(context).getBoolean(buildPrefKey(permission), true);
    }

    /**
     * 권한 요청 가능 ??
     */
    public static boolean canRequestPermission(Activity activity, @NonNull String... permissions) {
        // When none of the permissions was requested before, a false rationale flag only means
        // nothing was asked yet, so a request is allowed.
        if (isAllFirstRequest(activity, permissions)) {
            return true;
        }

        for (String permission : permissions) {
            // A denied permission that was already requested and shows no rationale counts as
            // blocked for good. For example, CAMERA denied with 'don't ask again' gives isDenied
            // true and rationale false, so the method returns false. Granted permissions never
            // block.
            boolean isShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            //해당 권한에 대한 허가/반려 여부         허가 = false 반려 = true
            //이전에 요청해서 반려된 권한 중 '앞으로 묻지 않기'가 선택되었는지 여부 '앞으로 묻지 않기'선택 = true 그렇지 않다면 false
            if (isDenied(activity, permission) && !isShowRationale) {
                return false;
            }
        }

        // Reached when every permission is either granted or still shows a rationale.
        return true;
    }

    /**
     * 모든 권한의 첫 번째 요청 ??
     */
    private static boolean isAllFirstRequest(Context context, @NonNull String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (!isFirstRequest(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 권한 소속 그룹 ??
     */
    public static String findGroupByPermission(String permission) {
        // Returns null for names not in the table.
        return PERMISSION_GROUPS.get(permission);
    }

    /**
     * Keeps the input order, and any duplicates, of every permission that isGranted rejects; an
     * empty result means all are granted.
     */
    public static List<String> getDeniedPermissions(Context context, @NonNull String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * 외부 저장소 접근 권한
     */
    public static String getExternalStorage() {
        // R and later ask for all-files access instead of the write permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MANAGE_EXTERNAL_STORAGE : WRITE_EXTERNAL_STORAGE;
    }

    public static String getReadPhone() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? READ_PHONE_NUMBER : READ_PHONE_STATE;
    }

    /**
     * 다른 앱 위에 그리기 권한
     */
    public static boolean isCanDrawOverlays(Context context) {
        // Below M, this returns true without asking Settings.
        // Settings.canDrawOverlays is consulted from M up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Settings.canDrawOverlays(context);
        }

        //마시멜로 미만이라면 패스
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Reached only for M through N_MR1, where the M check always holds.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
    }

    public static boolean isDenied(Context context, @NonNull String permission) {
        return !isGranted(context, permission);
    }

    /**
     * Returns true if any stored key contains keyPrefix anywhere, not only at its start; for
     * example, 'CAMERA' matches permissions_android.permission.CAMERA. An empty store, or any
     * exception during the scan, gives false.
     */
    public static boolean isExistKey(Context context, String keyPrefix) {
        try {
            Map<String, ?> all = getPreferences(context).getAll();
            if (all == null || all.isEmpty()) {
                return false;
            }
            Set<String> keys = all.keySet();
            for (String key : keys) {
                if (key.contains(keyPrefix)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGranted(Context context, @NonNull String permission) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                // All-files access is a special app access granted in system settings, and
                // checkSelfPermission does not report it, so external-storage-manager status is
                // used instead.
                return Environment.isExternalStorageManager();
            } else {
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Stops at the first denied permission, and an empty argument list counts as granted. A call
     * with a single string binds to the non-varargs overload.
     */
    public static boolean isGranted(Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (isDenied(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void setFirstRequest(Context context, @NonNull String permission) {
        // apply writes asynchronously, so the flag is visible in memory at once but may not yet be
        // on disk.
        getPreferences(context).edit().putBoolean(buildPrefKey(permission), false).apply();
    }

    /**
     * Collects all flags in one editor so that a single apply is issued.
     */
    public static void setFirstRequest(Context context, @NonNull String... permissions) {
        SharedPreferences.Editor edit = getPreferences(context).edit();
        for (String permission : permissions) {
            edit.putBoolean(buildPrefKey(permission), false);
        }
        edit.apply();
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }
    // endregion

    // region Builder
    public static class Builder extends PermissionBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public void check() {
            // Returns without prompting when every permission from getPermissions is already
            // granted; otherwise checkPermissions of the base builder handles the request.
            if (Permissions.isGranted(getContext(), getPermissions())) {
                return;
            }
            checkPermissions();
        }
    }
    // endregion
}
