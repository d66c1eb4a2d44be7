/*
 * Fills an InvitateView with share data. It shows the copy cached in the database first, then
 * fetches a fresh copy over the network when forced to or when no cached copy exists.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.InvitateDM;
import cn.elnedor.bottle.model.bean.ShareData;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.InvitateView;
import cn.elnedor.bottle.view.BaseActivity;

public class InvitatePresenter extends BasePresenter{
    private InvitateDM mInvitateDM = new InvitateDM();


    public InvitatePresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void initData(final InvitateView invitateView, boolean forceRefresh){
        ShareData shareData = mInvitateDM.getShareDataFromDB();
        // init runs even when the cache is empty, so the view must accept null. A fetched result
        // calls init a second time.
        invitateView.init(shareData);
        if(forceRefresh || shareData == null){
            BaseConsumer<HttpResponse<ShareData>, ShareData> consumer = new BaseConsumer<HttpResponse<ShareData>, ShareData>(mActivity){
                @Override
                public void onSuccess(int code, ShareData result) {
                    super.onSuccess(code, result);
                    if( result != null){
                        invitateView.init(result);
                        // Only a non-null result is shown and saved, so a failed or empty fetch
                        // keeps the cached copy.
                        mInvitateDM.save(result);
                    }
                }
            };
            addDisposable(RxHelper.createDisposable(RxHelper.io2main(mInvitateDM.getShareData()),consumer));
        }
    }
}
