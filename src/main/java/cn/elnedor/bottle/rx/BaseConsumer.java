/*
 * Turns each HttpResponse from an Rx stream into a success or error callback for one screen.
 * accept checks isSuccessful on the response code (only 0 by default) and calls the three-argument
 * onSuccess. That falls through to the two- and one-argument forms, so a subclass overrides
 * whichever level it needs. Any other code goes to dealWithError and then onError, which shows a
 * toast.
 */
package cn.elnedor.bottle.rx;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseConsumer<T extends HttpResponse<M>, M> implements Consumer<T>
{
    /**
     * Null with the no-argument constructor; the loading dialog calls are then skipped.
     */
    private BaseActivity mActivity;

    public BaseConsumer(BaseActivity activity)
    {
        mActivity = activity;
    }

    public BaseConsumer() {}

    @Override
    public void accept(T response) throws Exception
    {
        if (response instanceof HttpResponse)/*不用显式强转*/
        {
            if (isSuccessful(response.getCode()))
            {
                onSuccess(response.getCode(), response.getMsg(), response.getData());
            }
            else
            {
                dealWithError(response.getCode(), response.getMsg());
            }
        }
        else
        {
            // Reached only for a null response, since T is always an HttpResponse.
            onError("无法获取返回信息(服务器内部错误)");
        }
    }

    public void onStart()
    {
        if (isShowLoadingDialog())
        {
            if (mActivity != null)
            {
                mActivity.showLoadingDialog();
            }
        }
    }

    public void onComplete()
    {
        if (isShowLoadingDialog())
        {
            if (mActivity != null)
            {
                mActivity.hideLoadingDialog();
            }
        }
    }

    public void onSuccess(M data)
    {
    }

    public void onSuccess(int code, M data)
    {
        onSuccess(data);
    }

    public void onSuccess(int code, String msg, M data)
    {
        onSuccess(code, data);
    }

    protected void dealWithError(int code, String msg)
    {
        // -200 also posts a LogoutEvent on the default EventBus before the message is shown.
        if (code == -200)
        {
            L.d("发送注销事件！！！！");
            EventBus.getDefault().post(new Event.LogoutEvent());
        }
        onError(msg);
    }

    public void onError(String errorMessage)
    {
        ToastUtil.show(errorMessage);
    }

    /**
     * Subclasses return false to suppress the loading dialog in both onStart and onComplete.
     */
    protected boolean isShowLoadingDialog()
    {
        return true;
    }

    /*在dealWithError调用之前，这个方法会最先调用*/
    protected boolean isSuccessful(int code)
    {
        return code == 0;
    }
}
