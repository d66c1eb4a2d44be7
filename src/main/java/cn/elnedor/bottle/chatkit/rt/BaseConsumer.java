/*
 * Handles an RxJava result carrying an HttpResponse. A code judged successful passes its code,
 * message and data to onSuccess. Any other code goes through dealWithError to onError, which shows
 * the message as a long toast. The three onSuccess overloads cascade down to the one-argument
 * form, so a subclass can override whichever level it needs.
 */
package cn.elnedor.bottle.chatkit.rt;

import android.content.Context;

import cn.elnedor.bottle.http.HttpResponse;

import com.netease.yunxin.kit.common.ui.utils.ToastX;

import io.reactivex.functions.Consumer;

public abstract class BaseConsumer<T extends HttpResponse<M>, M> implements Consumer<T> {

    private Context mActivity;

    public BaseConsumer(Context activity) {
        this.mActivity = activity;
    }

    public BaseConsumer() {
    }

    @Override
    public void accept(T response) throws Exception {
        // T is bounded by HttpResponse, so this test fails only for a null response, which is
        // reported with a fixed message.
        if (response instanceof HttpResponse) {
            if (isSuccessful(response.getCode())) {
                onSuccess(response.getCode(), response.getMsg(), response.getData());
            } else {
                dealWithError(response.getCode(), response.getMsg());
            }
        } else {
            onError("无法获取返回信息(服务器内部错误)");
        }
    }

    public void onStart() {
        if (isShowLoadingDialog()) {

        }
    }

    public void onComplete() {
        if (isShowLoadingDialog()) {

        }
    }

    protected void dealWithError(int code, String message) {
        onError(message);
    }

    public void onError(String message) {
        ToastX.showLongToast(message);
    }

    public void onSuccess(M data) {
    }

    public void onSuccess(int code, M data) {
        onSuccess(data);
    }


    public void onSuccess(int code, String message, M data) {
        onSuccess(code, data);
    }

    protected boolean isShowLoadingDialog() {
        return true;
    }

    protected boolean isSuccessful(int code) {
        return code == 0;
    }
}
