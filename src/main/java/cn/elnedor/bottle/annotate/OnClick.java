/*
 * Runtime method annotation whose BaseEvent settings make ViewBinder attach a proxy
 * View.OnClickListener to each listed id and route onClick to the annotated method.
 */
package cn.elnedor.bottle.annotate;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定点击事件，不需要setOnClickListener()方法了
 */
@BaseEvent(listenerCallback = "onClick", listenerType = View.OnClickListener.class,setListener = "setOnClickListener")
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {

    /**
     * All ids share one proxy listener, and ids with no matching view are skipped.
     */
    int[] value();
}
