/*
 * Handles the photo features: the gift list and invite messages, invite details, loading and
 * uploading photos, sending photo messages, paging the user's own photos, removing and unlocking
 * photos, and opening the rules page. Every server call goes through the PhotoDM singleton,
 * wrapped by RxHelper.io2main, subscribed with createDisposable and kept by addDisposable. Paging
 * state (current page and last page) lives in PhotoDM, not here, so resetPage, loadAll and
 * getMySelfPhotos all act on that shared object. The isLoading flag stops a second page request
 * while one is running.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.PhotoDM;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.PhotoInviteDetail;
import cn.elnedor.bottle.model.bean.PwdGift;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.ui.base.PhotoInviteResultView;
import cn.elnedor.bottle.ui.base.PwdGiftView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import java.io.File;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class TakePhotoPresenter extends BasePresenter {

    /**
     * PhotoDM singleton. Its page state is shared with any other holder of the same instance.
     */
    private PhotoDM mDm;
    /**
     * Set to true when a getMySelfPhotos request starts and back to false when its onSuccess or
     * onError runs.
     */
    private boolean isLoading = false;

    public TakePhotoPresenter(BaseActivity activity) {
        super(activity);
        mDm = PhotoDM.getInstance();
    }

    /**
     * Loads the gift list and passes it to view.initPwdGift.
     */
    public void initPhotoGift(final PwdGiftView view) {
        BaseConsumer<HttpResponse<List<PwdGift>>,List<PwdGift>> consumer = new BaseConsumer<HttpResponse<List<PwdGift>>, List<PwdGift>>(mActivity) {
            @Override
            public void onSuccess(int code, List<PwdGift> pwdGifts) {
                super.onSuccess(code, pwdGifts);
                view.initPwdGift(pwdGifts);
            }
        };
        Flowable<HttpResponse<List<PwdGift>>> flowable = RxHelper.io2main(mDm.getPhotoGiftList());
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Sends an invite message for photoId to userId; the server's string result goes to
     * view.sendPwdGiftSucess.
     */
    public void sendInviteMsg(final PwdGiftView view, long userId, long photoId) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String s) {
                super.onSuccess(code, s);
                view.sendPwdGiftSucess(s);
            }
        };
        Flowable<HttpResponse<String>> flowable = RxHelper.io2main(mDm.sendInviteMsg(userId, photoId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    public void getInviteDetail(final ObjectView<PhotoInviteDetail> view,long inviteId, long userId) {
        BaseConsumer<HttpResponse<PhotoInviteDetail>, PhotoInviteDetail> consumer = new BaseConsumer<HttpResponse<PhotoInviteDetail>, PhotoInviteDetail>(mActivity) {
            @Override
            public void onSuccess(int code, PhotoInviteDetail photoInviteDetail) {
                super.onSuccess(code, photoInviteDetail);
                view.updateObj(photoInviteDetail, true);
            }
        };
        Flowable<HttpResponse<PhotoInviteDetail>> flowable = RxHelper.io2main(mDm.getInviteDetail(inviteId, userId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    public void loadFlashImg(final ObjectView<PhotoInviteDetail> view, long photoId) {
        BaseConsumer<HttpResponse<PhotoInviteDetail>, PhotoInviteDetail> consumer = new BaseConsumer<HttpResponse<PhotoInviteDetail>, PhotoInviteDetail>(mActivity) {
            @Override
            public void onSuccess(int code, PhotoInviteDetail photoInviteDetail) {
                super.onSuccess(code, photoInviteDetail);
                view.updateObj(photoInviteDetail, true);
            }
        };
        Flowable<HttpResponse<PhotoInviteDetail>> flowable = RxHelper.io2main(mDm.loadFlashImg(photoId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Upload with no invite: passes 0 as inviteId to the overload below.
     */
    public void uplpoadImg(final ObjectView<Photo> view, File file) {
        uplpoadImg(view, file, 0);
    }


    /**
     * inviteId is a boxed Integer here; the two-argument overload passes 0, which autoboxes. The
     * consumer's onStart runs before the request is built.
     */
    public void uplpoadImg(final ObjectView<Photo> view, File file, Integer inviteId) {
        BaseConsumer<HttpResponse<Photo>, Photo> consumer = new BaseConsumer<HttpResponse<Photo>, Photo>(mActivity) {
            @Override
            public void onSuccess(int code, Photo photo) {
                super.onSuccess(code, photo);
                view.updateObj(photo, true);
            }
        };
        consumer.onStart();
        Flowable<HttpResponse<Photo>> flowable = RxHelper.io2main(mDm.uploadPhoto(file, inviteId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    public void sendPhotoMsg(final ObjectView<String> view, long fromUserId, long toUserId, long photoId, long inviteId) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String s) {
                super.onSuccess(code, s);
                view.updateObj(s, true);
            }
        };
        Flowable<HttpResponse<String>> flowable = RxHelper.io2main(mDm.sendPhotoMsg(fromUserId, toUserId, photoId, inviteId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }


    /**
     * Lists the photos submitted for one invite. As in uplpoadImg, onStart runs before the
     * request.
     */
    public void listUserPhotosByInvite(final PhotoInviteResultView view, long inviteId) {
        BaseConsumer<HttpResponse<List<Photo>>, List<Photo>> consumer = new BaseConsumer<HttpResponse<List<Photo>>, List<Photo>>(mActivity) {
            @Override
            public void onSuccess(int code, List<Photo> photos) {
                super.onSuccess(code, photos);
                view.initPhotos(photos);
            }
        };
        consumer.onStart();
        Flowable<HttpResponse<List<Photo>>> flowable = RxHelper.io2main(mDm.listUserPhotosByInvite(inviteId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Loads the next page of the user's own photos. The page is not a parameter; PhotoDM keeps it.
     * A call made while isLoading is true returns at once and is dropped, not queued. Both
     * outcomes clear the flag, so a later call can go ahead after either one.
     */
    public void getMySelfPhotos(final PageView<Photo> view) {
        if(isLoading) {
            return;
        }
        isLoading = true;
        BaseConsumer<HttpResponse<ListResponse<Photo>>, ListResponse<Photo>> consumer = new BaseConsumer<HttpResponse<ListResponse<Photo>>, ListResponse<Photo>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Photo> photoListResponse) {
                super.onSuccess(code, photoListResponse);
                loadComplete(mDm, view, photoListResponse);
                isLoading = false;
            }

            @Override
            public void onError(String s) {
                super.onError(s);
                view.loadFail();
                isLoading = false;
            }
        };
        Flowable<HttpResponse<ListResponse<Photo>>> flowable = RxHelper.io2main(mDm.getMySelfPhotos());
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Applies a page response to PhotoDM and the view. setCurrentPage and setLastPage run before
     * dm.isFirstPage is asked, and view.clear runs before loadSuccess, so a first page replaces
     * the old list. Example: pageNumber 1, isLastPage false, totalPage 3, 10 items. The current
     * page is set to 1, the view is cleared if PhotoDM reports a first page, the 10 items load,
     * and the current page becomes 2. With totalPage 0 the view shows empty, yet loadSuccess still
     * receives the list.
     */
    private <T> void loadComplete(PhotoDM dm, PageView<T> view, ListResponse<T> response) {
        if(response!=null) {
            dm.setCurrentPage(response.getPageNumber());
            dm.setLastPage(response.isLastPage());
            if(response.getTotalPage() == 0) {
                view.showEmpty();
            } else {
                if(dm.isFirstPage()) {
                    view.clear();
                }
            }
            view.loadSuccess(response.getList());
            // The page counter moves on only when items came back and more pages remain. An empty
            // list or a last page leaves it on the page just loaded.
            if(response.getList()!=null && response.getList().size()>0 && !response.isLastPage()) {
                dm.setCurrentPage(response.getPageNumber()+1);
            }
        } else {
            // A null body on success is treated as a failed load.
            view.loadFail();
        }

    }

    /**
     * Delegates to PhotoDM.resetPage. Since the page state lives in the singleton, this affects
     * every holder of it.
     */
    public void resetPage() {
        mDm.resetPage();
    }


    /**
     * Returns PhotoDM's last-page flag, which loadComplete sets from the most recent page
     * response.
     */
    public boolean loadAll() {
        return mDm.isLastPage();
    }

    public void removePhoto(final ObjectView<String> view, long photoId) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String s) {
                super.onSuccess(code, s);
                view.updateObj(s, true);
            }
        };
        Flowable<HttpResponse<String>> flowable = RxHelper.io2main(mDm.removePhoto(photoId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Unlocks photoId within inviteId through PhotoDM.unlockPhoto and passes the returned Photo to
     * view.
     */
    public void pay(long photoId, long inviteId, final ObjectView<Photo> view) {
        BaseConsumer<HttpResponse<Photo>, Photo> consumer = new BaseConsumer<HttpResponse<Photo>, Photo>(mActivity) {
            @Override
            public void onSuccess(int code, Photo photo) {
                super.onSuccess(code, photo);
                view.updateObj(photo, true);
            }
        };
        Flowable<HttpResponse<Photo>> flowable = RxHelper.io2main(mDm.unlockPhoto(photoId, inviteId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }


    /**
     * Opens the rules web page with the app's current token added as a query parameter; the token
     * is read at the time of the call.
     */
    public void OpenRule() {
        UIJumper.openWeb(mActivity, "https://api.sample-service.example/api/user_photo_invite/play_info?token="+ BottleApplication.getApp().getToken(), "玩法说明");
    }

}
