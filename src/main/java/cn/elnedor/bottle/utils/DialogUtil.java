/*
 * Builds and shows common dialogs: bottom menus for choosing a pay type, deleting, choosing sex
 * and choosing an image source, plus confirm boxes with a single blue button. Each method shows
 * its dialog immediately, and menu clicks go to the listener passed in.
 */
package cn.elnedor.bottle.utils;

import android.app.Activity;
import android.content.Context;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.model.bean.PayType;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

/**
 * 常用的底部菜单和确认弹窗
 */
public class DialogUtil {

    private DialogUtil() {

    }

    /**
     * 选择支付方式, 每行显示PayType.toString()
     */
    public static void showChoosePayDialog(Context context, PayType[] payTypes, BottomPopDialog.OnMenuClickListener<PayType> listener) {
        // No color array is passed here, unlike showDelDialog.
        new BottomPopDialog<>(context, "选择支付方式", payTypes, null, listener).show();
    }

    /**
     * 只有"确定"按钮的提示框
     */
    public static void showConfirmDialog(Context context, String msg) {
        new ConfirmDialog(context)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.common_ok), context.getResources().getColor(R.color.blue_2dd5f6), null)
                .show();
    }

    /**
     * 只有"我知道了"按钮的说明框
     */
    public static void showConfirmDialog2(Context context, String msg) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // Unlike showConfirmDialog, this dialog also closes on a touch outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(msg)
                .setPositiveButton(context.getString(R.string.has_know), context.getResources().getColor(R.color.blue_2dd5f6), null)
                .show();
    }

    /**
     * 标题加一个红色的"删除"
     */
    public static void showDelDialog(Context context, String title, BottomPopDialog.OnMenuClickListener<String> listener) {
        // The single delete row is given the red color.
        new BottomPopDialog<>(context, title, new String[]{"删除"},
                new int[]{context.getResources().getColor(R.color.red_ff6978)}, listener).show();
    }

    /**
     * 位置0为男, 1为女
     */
    public static void showSexChooseDialog(Context context, BottomPopDialog.OnMenuClickListener<String> listener) {
        // Both rows use the same constructor as the pay dialog, with a title and no color array.
        new BottomPopDialog<>(context, "选择性别", new String[]{"男", "女"}, null, listener).show();
    }

    /**
     * 位置0为拍照, 1为从相册选择
     */
    public static void showTakeImageDialog(Activity activity, BottomPopDialog.OnMenuClickListener<String> listener) {
        // This overload takes neither a title nor a color array.
        new BottomPopDialog<>(activity, new String[]{"拍照", "从相册选择"}, listener).show();
    }
}
