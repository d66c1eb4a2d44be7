/*
 * Sends, saves and reports luck-pan messages for a game. Each is one LuckPanDM request subscribed
 * through RxHelper.io2main and kept with addDisposable.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.LuckPanDM;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.LuckPanView;
import cn.elnedor.bottle.view.BaseActivity;

public class LuckPanPresenter extends BasePresenter {
    private LuckPanDM mDM = new LuckPanDM();

    public LuckPanPresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void sendLuckPanMsg(final LuckPanView luckPanView, long gameId, String content) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            // The three-argument onSuccess is overridden here. The view gets a fixed confirmation
            // text, not the server's result or msg.
            @Override
            public void onSuccess(int code, String result, String msg) {
                super.onSuccess(code, result, msg);
                luckPanView.sendLuckMsgSucess("发送成功");
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.sendLuckPanMsg(gameId, content)), consumer));
    }

    public void saveLuckPanMsg(final LuckPanView luckPanView, long gameId, String content) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result, String msg) {
                super.onSuccess(code, result, msg);
                // Same flow as sending, but with a different fixed text so the view can tell a
                // save from a send.
                luckPanView.sendLuckMsgSucess("保存成功");
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.saveLuckPanMsg(gameId, content)), consumer));
    }

    public void sendLuckPanResultMsg(final LuckPanView luckPanView, long gameId, String content) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            // Only the base handler runs on success, and the view is not told about the result.
            @Override
            public void onSuccess(int code, String result, String msg) {
                super.onSuccess(code, result, msg);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.sendLuckPanResultMsg(gameId, content)), consumer));
    }
}
