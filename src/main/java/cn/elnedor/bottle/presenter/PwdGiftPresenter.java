/*
 * Wraps PwdGiftDM for pwd gifts: listing them, sending one with a pay type, count and password,
 * claiming one with an audio file and channel id, reading one's details, and paging through the
 * users who got it. Each method subscribes a BaseConsumer that forwards the result to the given
 * view. The paged list keeps its page state in dm, so isFirstPage and resetPage work on the same
 * state that getPwdGiftGotUserList updates.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.PwdGiftDM;
import cn.elnedor.bottle.model.bean.GotPwdGift;
import cn.elnedor.bottle.model.bean.GotPwdGiftDetails;
import cn.elnedor.bottle.model.bean.GotPwdGiftUser;
import cn.elnedor.bottle.model.bean.PwdGift;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.GetPwdGiftView;
import cn.elnedor.bottle.ui.base.GotPwdGiftDetailsView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.ui.base.PwdGiftView;
import cn.elnedor.bottle.view.BaseActivity;

import java.io.File;
import java.util.List;

public class PwdGiftPresenter extends BasePresenter {

    private PwdGiftDM dm;
    public PwdGiftPresenter(BaseActivity activity) {
        super(activity);
        dm = new PwdGiftDM();
    }

    /**
     * 服务器获取口令礼物列表
     * @param pwdGiftView 用于回调给相应的activity
     */
    public void initPwdGift(final PwdGiftView pwdGiftView){
        BaseConsumer<HttpResponse<List<PwdGift>>,List<PwdGift>> consumer = new
                BaseConsumer<HttpResponse<List<PwdGift>>,List<PwdGift>>(mActivity){
            @Override
            public void onSuccess(int code, List<PwdGift> data) {
                super.onSuccess(code, data);
                pwdGiftView.initPwdGift(data);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.getPwdGiftList()),consumer));
    }

    /**
     *
     * @param pwdGiftView
     * @param type 支付方式
     * @param giftId 礼物id
     * @param count 数量
     * @param password 密码
     */
    public void sendPwdGift(final PwdGiftView pwdGiftView, int type, long giftId, long count, String password) {
        // Nothing is called before subscribing, and the server's string result goes straight to
        // the view.
        BaseConsumer<HttpResponse<String>,String> consumer = new
                BaseConsumer<HttpResponse<String>,String>(mActivity){
                    @Override
                    public void onSuccess(int code, String data) {
                        super.onSuccess(code, data);
                        pwdGiftView.sendPwdGiftSucess(data);
                    }
                };
        // Pay type, gift id, count and password are passed to dm unchanged. No check on count or
        // password happens here.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.sendPwdGift(type,giftId,count,password)),consumer));
    }

    /**
     * 获取口令礼物
     * @param liftId
     * @param audioFile 密码
     */
    public void gettingPwdGift(final GetPwdGiftView view, long liftId, File audioFile, long channelId) {
        BaseConsumer<HttpResponse<GotPwdGift>,GotPwdGift> consumer = new BaseConsumer<HttpResponse<GotPwdGift>,GotPwdGift>(mActivity){
            @Override
            public void onSuccess(int code, GotPwdGift data) {
                super.onSuccess(code, data);
                view.success(data);
            }

            // This override does not call super.onError, so BaseConsumer's own error handling is
            // skipped and only the view reports the failure message.
            @Override
            public void onError(String message) {
                view.onFail(message);
            }
        };
        // The id is sent as its decimal string. The audio file and channel id go to dm unchanged.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.gettingPwdGift(String.valueOf(liftId),audioFile,channelId)),consumer));
    }

    /**
     * 获得已屡口令礼物详情
     * @param liftId
     */
    public void gotPwdGiftDetails(final GotPwdGiftDetailsView view, long liftId) {
        BaseConsumer<HttpResponse<GotPwdGiftDetails>,GotPwdGiftDetails> consumer = new BaseConsumer<HttpResponse<GotPwdGiftDetails>,GotPwdGiftDetails>(mActivity){

            @Override
            public void onSuccess(int code, GotPwdGiftDetails data) {
                super.onSuccess(code, data);
                view.initGotPwdGiftDetails(data);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.gotPwdGiftDetails(String.valueOf(liftId))),consumer));
    }

    /**
     * 获得赠送口令 记录
     * @param view
     * @param pwdGiftId
     */
    public void getPwdGiftGotUserList(final PageView view, long pwdGiftId) {
        BaseConsumer<HttpResponse<ListResponse<GotPwdGiftUser>>,ListResponse<GotPwdGiftUser>> consumer = new BaseConsumer<HttpResponse<ListResponse<GotPwdGiftUser>>, ListResponse<GotPwdGiftUser>>(mActivity){
            @Override
            public void onError(String message) {
                super.onError(message);
                // Calls super first, then tells the paged view that loading failed.
                view.loadFail();
            }

            @Override
            public void onSuccess(int code, ListResponse<GotPwdGiftUser> response) {
                super.onSuccess(code, response);
                if (response != null) {
                    // Page state is first copied from the server, then advanced. Example:
                    // pageNumber 1, totalPage 3 and 10 items set the current page to 1. Because it
                    // is the first page, the view is cleared, the 10 items are appended, and the
                    // current page is set to 2.
                    dm.setCurrentPage(response.getPageNumber());
                    dm.setTotalPage(response.getTotalPage());
                    // A total of zero shows the empty state, but the list is still passed to
                    // loadSuccess below.
                    if(response.getTotalPage() == 0) {
                        view.showEmpty();
                    }else {
                        if(dm.isFirstPage()) {
                            view.clear();
                        }
                    }
                    view.loadSuccess(response.getList());
                    // A null or empty page leaves the current page at pageNumber, so the page
                    // counter does not move past it.
                    if(response.getList() != null && response.getList().size() > 0) {
                        dm.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    // A null response is reported to the view as a failure, the same way onError
                    // reports one.
                    view.loadFail();
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.getPwdGiftGotUserList(pwdGiftId)),consumer));
    }

    /**
     * Reads the page state that getPwdGiftGotUserList writes into dm.
     */
    public  boolean isFirstPage(){
       return dm.isFirstPage();
    }

    /**
     * 货物分页复位
     * @param state 分页状态
     */
    public void resetPage(int state) {
        dm.resetPage();
    }
}
