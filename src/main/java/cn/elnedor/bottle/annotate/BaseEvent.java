/*
 * Runtime meta-annotation placed on annotation types; it names the listener interface, its
 * callback method and the view setter that ViewBinder looks up by reflection.
 */
package cn.elnedor.bottle.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理事件注解的父注解，点击事件还是其他的事件都可以有这个注解来处理
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseEvent {

    String listenerCallback();

    Class<?> listenerType();

    String setListener();
}
