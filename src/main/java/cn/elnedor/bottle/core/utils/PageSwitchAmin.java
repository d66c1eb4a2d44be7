/*
 * Lists the page-switch animation choices as plain constants that carry no data or behavior.
 */
package cn.elnedor.bottle.core.utils;

/**页面跳转的动画*/
public enum  PageSwitchAmin {
    /**没有*/
    none,
    b2b,
    t2r,
    top,
    slide,

    fade
}
