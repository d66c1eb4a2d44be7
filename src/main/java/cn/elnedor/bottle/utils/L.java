/*
 * Short static aliases that pass each call straight to LogUtil, so d follows its debug switch and
 * e always prints.
 */
package cn.elnedor.bottle.utils;

/**
 * 日志简写, 交给LogUtil输出
 */
public class L {

    private L() {

    }

    public static void d(String msg) {
        LogUtil.d(msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String msg) {
        LogUtil.e(msg);
    }
}
