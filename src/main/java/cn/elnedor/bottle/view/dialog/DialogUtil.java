/*
 * Permission gate for actions: klDialog runs the callback at once when every permission is already
 * granted. Otherwise it shows a PConfirmDialog explaining the request and asks through
 * XXPermissions at the same time. The explanation closes on any denial, and, with autoAction, when
 * all are granted, right after the callback runs. A permanent denial also offers a jump to system
 * settings.
 */
package cn.elnedor.bottle.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import cn.elnedor.bottle.utils.ToastUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class DialogUtil {

    public interface Callback {
        void action();
    }

    /**
     * Same as the full form with autoAction true.
     */
    public static void klDialog(Context context, String[] dPermissions, String title,String message, String errMessage, final Callback callback) {
        klDialog(context,dPermissions,title,message,errMessage,callback,true);
    }

    public static void klDialog(Context context, String[] dPermissions, String title,String message,String errMessage, final Callback callback, final boolean autoAction) {
        // An empty array skips the loop and runs the callback immediately.
        boolean isSecurity = true;
        for (int i = 0, len = dPermissions.length; i < len; i++) {
            if (ActivityCompat.checkSelfPermission(context, dPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                isSecurity = false;
                break;
            }
        }
        if (isSecurity) {
            callback.action();
        } else {
            final PConfirmDialog dialog = new PConfirmDialog(context);
            dialog.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("关闭", null);
            dialog.show();
            XXPermissions.with(context)
                    .permission(dPermissions)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant (all false), or autoAction false, runs nothing and
                            // leaves the explanation open until the user closes it.
                            if (all && autoAction) {
                                callback.action();
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // On a permanent denial the user is sent toward settings. Otherwise
                            // errMessage is shown as a toast.
                            if (never) {
                                // 被永久拒绝时提示去系统设置页面开启权限
                                showOpenSettingTip(context, permissions);
                                dialog.dismiss();
                            } else {
                                ToastUtil.show(errMessage);
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * The positive button opens the system permission page for the denied permissions. The
     * negative button only closes the tip.
     */
    public static void showOpenSettingTip(Context context, List<String> permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示")
                .setMessage("请在设置-权限管理在开启权限，否则可能会影响功能体验")
                .setNegativeButton("退出", (dialog, which) -> {
                })
                .setPositiveButton("去设置",
                        (dialog, which) -> XXPermissions.startPermissionActivity(context, permissions))
                .show();
    }

}
