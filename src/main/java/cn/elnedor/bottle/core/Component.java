/*
 * Fills and tears down the @Inject fields of an object by reflection. inject derives a provider
 * method name from each annotated field's type and calls that method on the shared Provides
 * instance, then writes the result into the field. release later calls release() on each non-null
 * injected value through invoke. Only fields declared by the object's own runtime class are
 * scanned, not inherited ones. Each reflection failure is printed and skipped rather than thrown.
 */
package cn.elnedor.bottle.core;

import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.view.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Component {

    /**
     * The constructor is private so the class is used only through its static methods.
     */
    private Component() {
    }

    public static void inject(Object o, Object... obj) {
        Provides provides = Provides.getInstance();
        for (Field field : o.getClass().getDeclaredFields()) {
            Inject inject = field.getAnnotation(Inject.class);
            if (inject != null) {
                // For a plain class the type string reads like "class a.b.UserPresenter". The text
                // after the last dot is UserPresenter, which gives the method name
                // provideUserPresenter.
                String typeString = field.getGenericType().toString();
                String temp = typeString.substring(typeString.lastIndexOf(".") + 1);
                String methodName = "provide" + temp;
                try {
                    // This branch runs only when at least one argument is passed; an empty or null
                    // array uses the no-argument provider. obj must hold exactly one BaseActivity to
                    // match the parameter list. Any failure is printed, the field is left as it
                    // was, and the loop moves on.
                    if (obj != null && obj.length > 0) {
                        Class[] parameterTypes = {BaseActivity.class};
                        Method method = provides.getClass().getMethod(methodName, parameterTypes);

                        Object result = method.invoke(provides, obj);
                        field.setAccessible(true);
                        field.set(o, result);
                    } else {
                        Method method = provides.getClass().getMethod(methodName);
                        Object result = method.invoke(provides);
                        field.setAccessible(true);
                        field.set(o, result);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void release(Object o) {
        invoke(o, "release");
    }

    public static void invoke(Object object, String methodName, Object... args) {
        for (Field field : object.getClass().getDeclaredFields()) {
            Inject inject = field.getAnnotation(Inject.class);
            if (inject != null) {
                try {
                    field.setAccessible(true);
                    Object referenceObject = field.get(object);
                    if (referenceObject != null) {
                        // The lookup uses no parameter types, so it finds only a public
                        // no-argument method, inherited ones included. Fields holding null are
                        // skipped.
                        Method method = referenceObject.getClass().getMethod(methodName);
                        method.invoke(referenceObject, args);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
