/*
 * Static helpers for Android runtime permissions. The basic boolean check reads the app's
 * targetSdkVersion and uses ActivityCompat from 23 on and PermissionChecker below that. The other
 * checks build on it: a single-permission check that routes to a callback, a settings dialog or a
 * toast; a multi-permission check that collects the denied ones; and checkAndRequestPermissions,
 * which picks a callback from the rationale flag. Requests go through
 * ActivityCompat.requestPermissions, and the activity forwards the result to
 * onRequestPermissionResult. The dialogs and the toast send the user to this app's system settings
 * page.
 */
package cn.elnedor.bottle.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态获取权限工具类
 */
public class PermissionUtils {

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Passed as requestCode to the request methods; they are distinct so results for different
     * permissions can be told apart.
     */
    public static final int CODE_RECORD_AUDIO = 0;
    public static final int CODE_CAMERA = 4;
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;


    private PermissionUtils() {
    }

    /**
     * 判断是否有某项权限
     */
    public static boolean checkPermission(Context context, String permission) throws Exception {
        boolean result = false;
        try {
            int targetSdkVersion = 0;
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package lookup fails, the check falls back to the runtime-permission
                // path.
                targetSdkVersion = 23;
            }

            // 23 is the API level at which runtime permissions began.
            if (targetSdkVersion >= 23) {
                result = ActivityCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        } catch (RuntimeException e) {
            throw e;
        }
        return result;
    }

    public static void checkPermission(Context context, String permission,
                                       PermissionCheckCallBack permissionCheckCallBack) {
        try {
            // Granted goes to onHasPermission. For an Activity with a rationale to show,
            // onUserHasAlreadyTurnedDown runs. For an Activity with no rationale, meaning never
            // asked or "don't ask again", the settings dialog opens. A non-Activity context gets a
            // toast.
            if (checkPermission(context, permission)) {
                permissionCheckCallBack.onHasPermission(new String[]{permission});
            } else {
                if (context instanceof Activity) {
                    if (judgePermission((Activity) context, permission)) {
                        permissionCheckCallBack.onUserHasAlreadyTurnedDown(new String[]{permission});
                    } else {
                        showTipsDialog((Activity) context);
                    }
                } else {
                    showNoPermissionTips(context);
                }
            }
        } catch (Exception e) {
            // Any failure during the check is handled like a denial, with the same dialog or
            // toast.
            e.printStackTrace();
            if (context instanceof Activity) {
                showTipsDialog((Activity) context);
            } else {
                showNoPermissionTips(context);
            }
        }
    }

    /**
     * Returns denied permissions in input order; a permission whose check throws counts as denied,
     * and an empty array gives an empty list.
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            try {
                if (!checkPermission(context, permissions[i])) {
                    deniedPermissions.add(permissions[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deniedPermissions.add(permissions[i]);
            }
        }
        return deniedPermissions;
    }


    public static void checkAndRequestPermissions(Context context, String[] permissions, PermissionCheckCallBack permissionCheckCallBack) {
        List<String> deniedPermissions = checkMorePermissions(context, permissions);
        if (deniedPermissions.size() != 0) {
            boolean shouldShowRequestPermissionRationale = false;
            for (String permission : deniedPermissions) {
                // One denied permission with a rationale is enough to route the whole denied set
                // to onUserHasAlreadyTurnedDown; a non-Activity context never has a rationale, so
                // it always gets the DontAsk callback.
                if (context instanceof Activity && judgePermission((Activity) context, permission)) {
                    shouldShowRequestPermissionRationale = true;
                    break;
                }
            }

            // Only the denied ones are passed on, e.g. [CAMERA, RECORD_AUDIO] with just CAMERA
            // denied yields [CAMERA].
            String[] deniedPermissionsArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (shouldShowRequestPermissionRationale) {
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(deniedPermissionsArray);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedPermissionsArray);
            }
        } else {
            // When nothing is denied, the caller's own array is handed back.
            permissionCheckCallBack.onHasPermission(permissions);
        }
    }

    public interface PermissionCheckCallBack {
        void onHasPermission(String[] permissions);

        void onUserHasAlreadyTurnedDown(String[] permissions);

        void onUserHasAlreadyTurnedDownAndDontAsk(String[] permissions);
    }

    /**
     * True only when the user has denied the permission before without choosing "don't ask again".
     */
    public static boolean judgePermission(Activity activity, String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        // The result arrives in the activity's onRequestPermissionsResult, which should pass it to
        // onRequestPermissionResult.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void checkAndRequestMorePermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions,
                                                 int[] grantResults, PermissionCheckCallBack callBack) {
        // A null or finishing activity gets neither the callback nor the toast.
        if (activity != null && !activity.isFinishing()) {
            // Success requires at least one result, and every result must be granted.
            if (allGranted(grantResults)) {
                callBack.onHasPermission(permissions);
            } else {
                // On denial only a toast is shown; none of the callback's methods are called.
                Toast.makeText(activity, "授权失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private static boolean allGranted(int[] grantResults) {
        // The platform delivers empty arrays when the request was interrupted, so empty counts as
        // not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page in system settings.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * The caller's listener runs on the confirm button; cancel only dismisses.
     */
    private static void showMessageDialog(final Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public static void showNoPermissionTips(Context context) {
        Toast.makeText(context, "当前应用缺少必要权限，该功能暂时无法使用。如若需要，请前往设置中心进行权限授权。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirm opens the app settings page; the empty cancel listener just closes the dialog.
     */
    public static void showTipsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(activity);
                    }
                })
                .show();
    }

    /**
     * Lists the raw permission names via Arrays.toString; confirm opens settings rather than
     * requesting, and there is no cancel button.
     */
    public static void showExplainDialog(final Activity activity, String[] permissions) {
        new AlertDialog.Builder(activity)
                .setTitle("申请权限")
                .setMessage("我们需要" + Arrays.toString(permissions) + "权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(activity);
                    }
                })
                .show();
    }
}
