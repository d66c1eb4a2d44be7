/*
 * Callback interface whose one method receives a result string when an animation ends.
 */
package cn.elnedor.bottle.luckpan.widget;

/**
 * 回调函数，通知大转盘
 */

public interface LuckPanAnimEndCallBack {

    void onAnimEnd(String result);
}
