/*
 * Drives the bottle actions of a BaseActivity: throwing, checking, picking up, discarding and
 * replying. Each action subscribes to a BottleDM request and reports to the given view or dialog,
 * or through app events. Each request is registered with the base presenter for disposal. Several
 * handlers override dealWithError to route specific server codes to the view and pass every other
 * code to BaseConsumer's default handling. throwBottle and take first require a logged-in user and
 * redirect to login otherwise; put, check, giveUp and replay do not check.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.BottleDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Bottle;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.BottleView;
import cn.elnedor.bottle.ui.base.MainView;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;
import cn.elnedor.bottle.view.dialog.BottleAdapterDialog;
import cn.elnedor.bottle.view.dialog.BottleDialog;

public class BottlePresenter extends BasePresenter {
    private BottleDM mBottleDM;
    private UserDM mUserDM;

    public BottlePresenter(BaseActivity activity) {
        super(activity);
        mBottleDM = new BottleDM();
        mUserDM = UserDM.getInstance();
    }

    /**
     * Sends the bottle with its type and text. On success, an event tagged 3 carrying the type is
     * posted before the throw animation starts.
     */
    public void put(final BottleView view, final int type, String msg) {
        BaseConsumer<HttpResponse<String>, String> consumer =
                new BaseConsumer<HttpResponse<String>, String>(mActivity) {
                    @Override
                    public void onSuccess(int code, String result) {
                        super.onSuccess(code, result);
                        Event.ThrowBottleEvent(3, type, "");
                        view.showThrowAnim();
                    }

                    @Override
                    protected void dealWithError(int code, String msg) {
                        // Codes 9100, 9200 and 2007 go to the view's identity-auth prompt instead
                        // of the default handling.
                        if (code == 9100 || code == 9200 || code == 2007) {
                            view.showIdentityAuth(code, msg);
                        } else {
                            super.dealWithError(code, msg);
                        }
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mBottleDM.put(type, msg)), consumer));
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Only asks the view to start throwing; no request is made here.
     */
    public void throwBottle(MainView view) {
        if(!checkLogin()){
            return;
        }
        view.throwBottle();
    }

    public void check(final BottleAdapterDialog view, final int type) {
        BaseConsumer<HttpResponse<Integer>, Integer> consumer =
                new BaseConsumer<HttpResponse<Integer>, Integer>(mActivity) {
                    @Override
                    public void onSuccess(int code, Integer result) {
                        super.onSuccess(code, result);
                        // The dialog for type is shown only on success.
                        view.showBottleDialog(type);
                    }

                    @Override
                    protected void dealWithError(int code, String msg) {
                        super.dealWithError(code, msg);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        view.dismiss();
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mBottleDM.check(type)), consumer));
    }

    public void take(final BottleView view) {
        if(!checkLogin()){
            return;
        }
        BaseConsumer<HttpResponse<Bottle>, Bottle> consumer =
                new BaseConsumer<HttpResponse<Bottle>, Bottle>(mActivity) {

                    @Override
                    public void onSuccess(int code, Bottle result) {
                        super.onSuccess(code, result);
                        view.takWithAnim(result);
                    }

                    @Override
                    protected void dealWithError(int code, String msg) {
                        // Code 2001 shows a starred toast, 2004 a plain toast, and 9100 or 9200
                        // the identity prompt. Code 2002 still plays the pick-up animation but
                        // with a null bottle, so takWithAnim must accept null. Other codes fall
                        // through to the default.
                        if (code == 2001) {
                            ToastUtil.showWithStar(msg);
                        } else if (code == 2004) {
                            ToastUtil.show(msg);
                        } else if (code == 9100 || code == 9200) {
                            view.showIdentityAuth(code, msg);
                        } else if (code == 2002) {
                            view.takWithAnim(null);
                        } else {
                            super.dealWithError(code, msg);
                        }
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mBottleDM.take()), consumer));
    }

    public void giveUp(long bid, final long uid) {
        BaseConsumer<HttpResponse<String>, String> consumer =
                new BaseConsumer<HttpResponse<String>, String>(mActivity) {

                    @Override
                    public void onSuccess(int code, String result) {
                        // A success posts an event tagged 0 and a delete event carrying uid.
                        super.onSuccess(code, result);
                        Event.ThrowBottleEvent(0, 0, null);
                        Event.postDelBottleEvent(uid);
                    }

                    @Override
                    protected void dealWithError(int code, String msg) {
                        super.dealWithError(code, msg);
                        // On failure the default handling runs first, then an event tagged -1
                        // carries the server message.
                        Event.ThrowBottleEvent(-1, 0, msg);
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mBottleDM.giveUp(bid)), consumer));
    }

    public void replay(final BottleDialog dialog, final Bottle bottle) {
        BaseConsumer<HttpResponse<String>, String> consumer =
                new BaseConsumer<HttpResponse<String>, String>(mActivity) {

                    @Override
                    public void onSuccess(int code, String result) {
                        super.onSuccess(code, result);
                        dialog.dismiss();
                        // After the reply succeeds and the dialog closes, the chat opens with the
                        // bottle sender's uid and nickname.
                        UIJumper.openChatRoom(BottlePresenter.this.mActivity, bottle.getFromUid(),bottle.getNickname());
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mBottleDM.replay(bottle.getId())), consumer));
    }


}
