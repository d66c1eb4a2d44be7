/*
 * Runtime field annotation holding a view id; ViewBinder stores the view found for that id, but
 * only into fields that are still null.
 */
package cn.elnedor.bottle.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定View，不需要findviewbiId了
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {

    int value();
}
