/*
 * Loads records of the type chosen in init through the paging support of PagePresenter. init binds
 * the paged view and the type. Each load asks RecordDM for getCurrentPage() and feeds the result
 * to the inherited setCurrentPage, setTotalPage and loadSuccess. remove deletes one record and
 * passes the server's message to an ObjectView. init must run before load; otherwise mType is
 * still its default 0.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.RecordDM;
import cn.elnedor.bottle.model.bean.Record;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.view.BaseActivity;

public class RecordPresenter  extends PagePresenter<Record>{

    private RecordDM mRecodeDM;
    private int mType;

    public RecordPresenter(BaseActivity activity) {
        super(activity);
        mRecodeDM = new RecordDM();
    }

    public void init(PageView<Record> view, int type){
        setPageView(view);
        mType = type;
    }

    /**
     * super.load() runs before the request is built, so any page state it changes is already in
     * place when getCurrentPage() is read.
     */
    @Override
    public void load() {
        super.load();
        BaseConsumer<HttpResponse<ListResponse<Record>>, ListResponse<Record>> consumer = new BaseConsumer<HttpResponse<ListResponse<Record>>, ListResponse<Record>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Record> reocrds) {
                super.onSuccess(code, reocrds);
                if (reocrds!=null){
                    setCurrentPage(reocrds.getPageNumber());
                    setTotalPage(reocrds.getTotalPage());
                    loadSuccess(reocrds.getList());
                }else {
                    loadFail();
                }
            }
            @Override
            public void onError(String message) {
                super.onError(message);
                loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mRecodeDM.getRecords(mType,getCurrentPage())), consumer));
    }

    public void remove(final ObjectView<String> view,long recordId){
        BaseConsumer<HttpResponse<String>,String> consumer = new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String message) {
                super.onSuccess(code, message);
                view.updateObj(message,true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mRecodeDM.removeBill(recordId)),consumer));
    }
}
