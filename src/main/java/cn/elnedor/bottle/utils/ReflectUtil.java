/*
 * Creates an object by class name through the public constructor matching types and passes it
 * args. Any lookup or constructor failure is thrown to the caller.
 */
package cn.elnedor.bottle.utils;

public class ReflectUtil {

    private ReflectUtil() {

    }

    /**
     * 按类名和构造参数创建对象, types与args为null时调用无参构造
     */
    public static Object newInstance(String className, Class<?>[] types, Object[] args) throws Exception {
        return Class.forName(className).getConstructor(types).newInstance(args);
    }
}
