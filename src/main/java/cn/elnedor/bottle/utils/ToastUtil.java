/*
 * Shows short toasts through the application context from any thread. show ignores empty messages
 * and reposts itself to the main looper when called off it. It then builds either a plain text
 * toast or a custom star view. All four public methods lead into it and differ only in the star
 * flag and in center or bottom gravity; bottom toasts sit 80dp above the edge.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnedor.bottle.BottleApplication;

/**
 * 应用级Toast, 可在任意线程调用
 */
public class ToastUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {

    }

    /**
     * 屏幕中间显示
     */
    public static void show(String msg) {
        show(msg, false, Gravity.CENTER);
    }

    /**
     * 屏幕底部显示
     */
    public static void showInBottom(String msg) {
        show(msg, false, Gravity.BOTTOM);
    }

    /**
     * 带星星图标, 屏幕中间显示
     */
    public static void showWithStar(String msg) {
        show(msg, true, Gravity.CENTER);
    }

    public static void showWithStarInBottom(String msg) {
        show(msg, true, Gravity.BOTTOM);
    }

    private static void show(final String msg, final boolean star, final int gravity) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters show on the main thread with the same arguments, so the checks run again
            // there.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(msg, star, gravity);
                }
            });
            return;
        }
        Context context = BottleApplication.getApp();
        Toast toast;
        if (star) {
            // A custom-view toast needs setView and an explicit duration, unlike makeText.
            toast = new Toast(context);
            toast.setView(createStarView(context, msg));
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        int yOffset = gravity == Gravity.BOTTOM ? DensityUtil.dp2px(context, 80) : 0;
        // CENTER_HORIZONTAL is combined in, so bottom toasts stay centered across the width.
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    private static LinearLayout createStarView(Context context, String msg) {
        int padding = DensityUtil.dp2px(context, 12);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Uses 12dp padding at the sides and 6dp at the top and bottom.
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        // A corner radius equal to the 12dp padding rounds the translucent dark background.
        bg.setCornerRadius(padding);
        layout.setBackground(bg);

        ImageView star = new ImageView(context);
        star.setImageResource(android.R.drawable.btn_star_big_on);
        int size = DensityUtil.dp2px(context, 20);
        layout.addView(star, new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(msg);
        // Leaves a 6dp gap between the 20dp star and the text.
        text.setPadding(padding / 2, 0, 0, 0);
        layout.addView(text);
        return layout;
    }
}
