/*
 * Runs main-thread callbacks after a delay, at a fixed period, or as a once-a-second countdown,
 * and reports each tick through IRxNext. Every subscription goes into one CompositeDisposable.
 * clear() cancels all running timers and leaves the object usable. release() also cancels them,
 * but any subscription added afterwards is disposed at once.
 */
package cn.elnedor.bottle.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxTimer
{
    private CompositeDisposable mCompositeDisposable;

    public RxTimer()
    {
        mCompositeDisposable = new CompositeDisposable();
    }


    //毫秒
    public void delay(long milliseconds, final IRxNext next)
    {
        // Emits a single 0 after the delay; a null next is allowed and ignored.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Long value)
                    {
                        if (next != null)
                        {
                            next.doNext(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                    }

                    @Override
                    public void onComplete()
                    {
                    }
                });
    }


    //毫秒
    public void interval(long milliseconds, final IRxNext next)
    {
        // The first tick comes after one full period, not at once, with values 0, 1, 2 and onward
        // until cleared.
        Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Long value)
                    {
                        if (next != null)
                        {
                            next.doNext(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                    }

                    @Override
                    public void onComplete()
                    {
                    }
                });
    }


    /////////////////////////////////////////秒/////////////////////////////////////////////////////////////
    @SuppressWarnings("unchecked")
    public void timer(final long countTime, final IRxNext next)
    {
        Consumer consumer = new Consumer<Long>()
        {
            @Override
            public void accept(Long o) throws Exception
            {
                //每一秒会执行
                if (next != null)
                    next.doNext(o);
            }
        };
        // Counts down on io ticks: take stops after countTime emissions, and the map turns index i
        // into countTime - (i + 1). For countTime 3, the callback gets 2, 1 and 0 at one, two and
        // three seconds. A countTime of 0 completes without any call.
        Disposable subscribe = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(countTime)
                .map(new Function<Long, Long>()
                {
                    @Override
                    public Long apply(Long aLong) throws Exception
                    {
                        return countTime - (aLong + 1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);

        mCompositeDisposable.add(subscribe);
    }




    /**
     * Disposes every current timer; new ones can still be started afterwards.
     */
    public void clear()
    {
        mCompositeDisposable.clear();
    }

    public void release()
    {
        mCompositeDisposable.dispose();
    }

    public interface IRxNext
    {
        /**
         * Receives the tick index, or for timer() the seconds left.
         */
        void doNext(long number);
    }
}
