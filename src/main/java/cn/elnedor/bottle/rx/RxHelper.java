/*
 * Moves a request onto the io scheduler, delivers its results on the Android main thread and
 * subscribes a BaseConsumer to them. A successful item reaches the consumer's accept through a
 * cast to Consumer. Any error is logged, reported to the consumer as one fixed network-failure
 * message and then followed by onComplete, so onComplete runs exactly once whether the stream ends
 * normally or fails.
 */
package cn.elnedor.bottle.rx;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.utils.L;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求线程切换和订阅。结果交给 BaseConsumer.accept; 出错时调用 onError, 结束(成功或出错)后调用
 * onComplete。onStart 由调用方自己调用。
 */
public class RxHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private RxHelper() {
    }

    /**
     * 在 io 线程请求, 在主线程回调。
     */
    public static <T> Flowable<T> io2main(Observable<T> observable) {
        // subscribeOn puts the source on io and observeOn moves callbacks to main; BUFFER keeps
        // every emitted item if the subscriber falls behind, so no response is dropped.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * 响应的 data 类型不必与 consumer 一致(有些接口 data 总是 null, 调用方就随意写了类型)。
     */
    @SuppressWarnings("unchecked")
    public static <T extends HttpResponse<?>> Disposable createDisposable(Flowable<T> flowable, BaseConsumer<?, ?> consumer) {
        // The unchecked cast lets a consumer declared for another data type receive this response;
        // generic types are erased, so the cast is not checked at runtime.
        return flowable.subscribe((Consumer<T>) consumer, error(consumer), consumer::onComplete);
    }

    @SuppressWarnings("unchecked")
    public static <T extends HttpResponse<?>> Disposable createDisposable(Observable<T> observable, BaseConsumer<?, ?> consumer) {
        // Same as the Flowable overload, for an Observable, which needs no backpressure choice.
        return observable.subscribe((Consumer<T>) consumer, error(consumer), consumer::onComplete);
    }

    private static Consumer<Throwable> error(final BaseConsumer<?, ?> consumer) {
        return throwable -> {
            // The raw throwable goes only to the log; the consumer gets a fixed user-facing text
            // instead.
            L.e("error:" + throwable);
            consumer.onError("网络请求失败，请稍后重试");
            // Needed because RxJava never runs the completion action after an error, so this is
            // the only way consumers see onComplete on failure.
            consumer.onComplete();
        };
    }
}
