/*
 * Gives SingleObserver empty defaults so callers override only what they need; errors are logged
 * with their message and not rethrown.
 */
package cn.elnedor.bottle.rx;

import cn.elnedor.bottle.utils.L;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public abstract class BaseSingleObserver<T> implements SingleObserver<T>
{
    @Override
    public void onSubscribe(Disposable disposable)
    {
    }

    @Override
    public void onSuccess(T value)
    {
    }

    @Override
    public void onError(Throwable e)
    {
        L.e("error:" + e.getMessage());
    }

}
