/*
 * Generic callback that carries a success flag and a result value.
 */
package cn.elnedor.bottle.core;

public interface SimpleCallback<T> {
    void onResult(boolean result, T data);
}
