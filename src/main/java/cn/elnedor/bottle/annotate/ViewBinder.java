/*
 * Wires an object's annotated fields and methods to views under a root view by reflection. bind
 * runs bindView, which fills null @Bind fields through findViewById, and then bindClick. bindClick
 * finds methods whose annotations carry BaseEvent and attaches a dynamic-proxy listener to each
 * listed view. The proxy's handler maps the callback name to the annotated method and calls it on
 * the original object. Only members declared on the object's own class are scanned.
 */
package cn.elnedor.bottle.annotate;

import android.app.Activity;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类，控制注解绑定
 */
public class ViewBinder {

    /**
     * The window's decor view is the search root, so views are found only if the layout is already
     * set when this runs.
     */
    public static void bind(Activity activity) {
        bind(activity, activity.getWindow().getDecorView());
    }

    public static void bind(Object object, View view) {
        //处理绑定View
        bindView(object, view);
        //处理绑定点击事件
        bindClick(object, view);
    }

    private static void bindView(Object object, View view) {
        Class<?> clazz = object.getClass();
        //获取所有成员变量
        Field[] fields = clazz.getDeclaredFields();
        //遍历
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    //获取每一个成员变量的对象
                    Object fieldObj = field.get(object);
                    // A field that already holds a value is left alone, so a repeat bind keeps
                    // earlier views; primitive fields read back as boxed values and are skipped.
                    if (fieldObj != null) {
                        continue;
                    }
                    Bind bind = field.getAnnotation(Bind.class);
                    if (bind != null) {
                        int viewId = bind.value();
                        // A missing id stores null; a view of the wrong type makes set throw,
                        // which the catch prints before moving on to the next field.
                        View bindView = view.findViewById(viewId);
                        //注入到成员变量
                        field.set(object, bindView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void bindClick(Object object, View view) {
        //获取对象所有方法(包括私有和非私有)
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods){
            //得到所有注解(方法上的所有注解)
            Annotation[] annotations = method.getAnnotations();
            for (Annotation annotation : annotations){
                //通过注解获取
                Class<?> annotationType = annotation.annotationType();
                if (annotationType == null){
                    continue;
                }
                BaseEvent baseEvent = annotationType.getAnnotation(BaseEvent.class);
                if (baseEvent == null){
                    continue;
                }
                //回调方法名
                String listenerCallback = baseEvent.listenerCallback();
                //监听接口类型
                Class<?> listenerType = baseEvent.listenerType();
                //设置监听的方法名
                String setListener = baseEvent.setListener();

                Method value;
                try {
                    // The annotation must declare value() returning int[], as OnClick does,
                    // because the ids come from this reflective call.
                    value = annotationType.getDeclaredMethod("value");
                    int[] invoke = (int[])value.invoke(annotation);
                    //配置动态代理，用于拦截接口的方法调用
                    InjectInvocationHandler injectInvocationHandler = new InjectInvocationHandler(object);
                    method.setAccessible(true);
                    injectInvocationHandler.add(listenerCallback,method);
                    //生成动态代理
                    Object proxy = Proxy.newProxyInstance(listenerType.getClassLoader(),
                            new Class[]{listenerType},injectInvocationHandler);
                    //遍历id,对每个控件注入点击事件

                    for (int viewId : invoke){
                        //获取view
                        View byView = view.findViewById(viewId);
                        // An id with no matching view gives null here and is skipped.
                        if (byView == null){
                            continue;
                        }
                        Class<?> aClass = byView.getClass();

                        // getMethod searches public methods up the view's class chain, so a setter
                        // inherited from View is found; any caught exception ends this
                        // annotation's remaining ids.
                        Method setListenerMethod = aClass.getMethod(setListener,new Class[]{listenerType});
                        setListenerMethod.invoke(byView,proxy);
                    }


                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Routes proxy calls by method name and holds the bound object for as long as a view keeps the
     * proxy.
     */
    private static class InjectInvocationHandler implements InvocationHandler {

        private Object target;

        private Map<String, Method> map = new HashMap<>();

        public InjectInvocationHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if(target !=null){
                //获取方法名字
                String methodName = method.getName();
                // Only a callback name registered through add finds an entry; any other method
                // invoked on the proxy returns null.
                method = map.get(methodName);
                if (method != null){
                    // Arguments pass through unchanged, so the annotated method must accept the
                    // callback's parameters, one View for onClick, or invoke throws.
                    return method .invoke(target,args);
                }
            }
            return null;
        }

        public void add(String listenerCallback, Method method) {
            map.put(listenerCallback,method);
        }
    }


}
