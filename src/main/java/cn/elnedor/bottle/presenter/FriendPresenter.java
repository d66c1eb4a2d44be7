/*
 * Loads paged friend lists by friend type into a FriendsView, and opens chat, profile and love
 * screens through UIJumper. Each friend type from 1 to 4 has its own FriendDM in mDMs that holds
 * its page state, so each list keeps its position when the user switches between them. A separate
 * FriendDM, mDm, serves love data and back-list removal. Requests run through RxHelper.io2main and
 * are registered with addDisposable.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.FriendDM;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.model.bean.LoveData;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.BackView;
import cn.elnedor.bottle.ui.base.FriendsView;
import cn.elnedor.bottle.ui.base.LoveView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FriendPresenter extends BasePresenter {

    private FriendDM mDm = new FriendDM();
    /**
     * Keyed by friend type, and only keys 1 to 4 are filled. Any other type makes get return null,
     * and the methods below then throw a NullPointerException when they dereference it.
     */
    private Map<Integer,FriendDM> mDMs = new HashMap<>();

    public FriendPresenter(BaseActivity baseActivity) {
        super(baseActivity);
        mDMs.put(2,new FriendDM());
        mDMs.put(1,new FriendDM());
        mDMs.put(3,new FriendDM());
        mDMs.put(4,new FriendDM());
    }
    public void getFriends(final FriendsView friendsView,int friendType) {
        // Captured as final so the callbacks update the same FriendDM the request was issued from.
        final FriendDM dm = mDMs.get(friendType);
        BaseConsumer<HttpResponse<ListResponse<Friend>>, ListResponse<Friend>> consumer = new BaseConsumer<HttpResponse<ListResponse<Friend>>, ListResponse<Friend>>(mActivity) {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                friendsView.loadFail();
            }

            @Override
            public void onSuccess(int code, ListResponse<Friend> result) {
                super.onSuccess(code, result);
                if (result != null) {
                    // The page number and total page count are stored before isFirstPage is
                    // checked, so the check sees the returned page. Example: pageNumber 1,
                    // totalPage 4, 20 items. The list is cleared if page 1 counts as first, the
                    // items are handed over with totalRow, and then the next page becomes 2.
                    dm.setCurrentPage(result.getPageNumber());
                    dm.setTotalPage(result.getTotalPage());
                    if (result.getTotalPage() == 0) {
                        friendsView.showEmpty();
                    } else if (dm.isFirstPage()) {
                        friendsView.clear();
                    }
                    friendsView.loadSuccess(result.getList(), result.getTotalRow());
                    // The page advances only after a non-empty page that is not the last.
                    // Otherwise a later call requests the same page again.
                    if (result.getList() != null && result.getList().size() > 0 && !result.isLastPage()) {
                        dm.setCurrentPage(result.getPageNumber() + 1);
                    }
                } else {
                    friendsView.loadFail();
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.getFriends(friendType)), consumer));
    }

    public void resetPage(int friendType) {
        mDMs.get(friendType).resetPage();
    }

    public boolean isFirsetPage(int friendType) {
        return mDMs.get(friendType).isFirstPage();
    }

    /**
     * Checks the type's FriendDM with isLoadComplete. onSuccess stores totalPage on it, not the
     * last-page flag.
     */
    public boolean isLoadAll(int friendType) {
        return mDMs.get(friendType).isLoadComplete();
    }

    public void start2Chat(long uid, String fuid) {
        UIJumper.openChatRoom(mActivity, uid, fuid);
    }

    public void showInfo(long fuid) {
        UIJumper.showInfo(mActivity, fuid, false);
    }

    /**
     * removeBack is passed straight to UIJumper.showInfo. The one-argument overload passes false.
     */
    public void showInfo(long fuid,boolean removeBack) {
        UIJumper.showInfo(mActivity, fuid, removeBack);
    }

    public void getLovely(final LoveView loveView, long fuid) {
        BaseConsumer<HttpResponse<LoveData>, LoveData> consumer = new BaseConsumer<HttpResponse<LoveData>, LoveData>(mActivity) {
            @Override
            public void onSuccess(int code, LoveData result) {
                super.onSuccess(code, result);
                loveView.show(result);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.getLoveInfo(fuid)), consumer));
    }

    public void showLove(long uid, String fuid) {
        UIJumper.showLove(mActivity, uid, fuid);
    }

    public void removeInBack(final BackView backView, final long uid) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                // The removal is broadcast on the default EventBus for other subscribers before
                // the given view updates that uid.
                EventBus.getDefault().post(new Event.RemoveBackEvent());
                backView.updateFriendStatus(uid);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.removeBacklist(uid)), consumer));
    }
}
