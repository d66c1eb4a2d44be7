/*
 * Converts dp values to pixels using the display density.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;

public class DensityUtil {

    private DensityUtil() {

    }

    /**
     * dp转px, 四舍五入
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
