/*
 * Serves two red-packet lists, keyed by type 0 and 1, each with its own RedpackDM so paging in one
 * list never disturbs the other. load picks the model for the type, requests that type's packets,
 * and applies the server's page numbers to that model. resetPage and isFirstPage let the caller
 * rewind or query the same model.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.RedpackDM;
import cn.elnedor.bottle.model.bean.Redpacket;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.RedpackView;
import cn.elnedor.bottle.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RedpackPresenter extends BasePresenter{

    /**
     * Only keys 0 and 1 are put here, so get returns null for any other type.
     */
    private Map<Integer,RedpackDM> mRedpackDMs;

    public RedpackPresenter(BaseActivity activity) {
        super(activity);
        mRedpackDMs = new HashMap<>();
        mRedpackDMs.put(1,new RedpackDM());
        mRedpackDMs.put(0,new RedpackDM());
    }

    public void load(final RedpackView view ,int type){
        final RedpackDM dm = mRedpackDMs.get(type);
        BaseConsumer<HttpResponse<ListResponse<Redpacket>>, ListResponse<Redpacket>> consumer = new BaseConsumer<HttpResponse<ListResponse<Redpacket>>, ListResponse<Redpacket>>(mActivity) {


            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }

            @Override
            public void onSuccess(int code, ListResponse<Redpacket> response) {
                super.onSuccess(code, response);
                if (response != null) {
                    dm.setCurrentPage(response.getPageNumber());
                    dm.setTotalPage(response.getTotalPage());
                    if (response.getTotalPage() == 0) {
                        view.showEmpty();
                    } else if (dm.isFirstPage()){
                        view.clear();
                    }
                    view.loadSuccess(response.getList());
                    // Moves to the next page whenever items came back, without a last-page check.
                    // An empty page leaves the page where the server put it.
                    if (response.getList() != null && response.getList().size() > 0) {
                            dm.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    view.loadFail();
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.getRedpacks(type)), consumer));
    }

    /**
     * load never resets by itself, so call resetPage(type) first to start a list over.
     */
    public boolean isFirstPage(int type){
        return mRedpackDMs.get(type).isFirstPage();
    }

    public void resetPage(int type){
        mRedpackDMs.get(type).resetPage();
    }
}
