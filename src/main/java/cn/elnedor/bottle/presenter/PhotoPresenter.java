/*
 * Handles photo work for the current user: fetching the public and private photo lists, deleting,
 * fetching by id, and uploading one or many images through PhotoDM. Most results go to the view
 * that was passed in. When getMyPhotos gets a null view, it broadcasts an update event instead,
 * and deletes and batch uploads use that path to refresh. A batch upload runs the private and
 * public lists as two separate streams and reports each one's start and end to MyHandler. Once
 * both have ended, MyHandler hides the loading dialog and refetches the photos.
 */
package cn.elnedor.bottle.presenter;

import android.os.Handler;
import android.os.Message;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.PhotoDM;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.response.PhotoResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.PhotosView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UploadView;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoPresenter extends BasePresenter {

    private PhotoDM mPhotoDM;

    public PhotoPresenter(BaseActivity activity) {
        super(activity);
        mPhotoDM = PhotoDM.getInstance();
    }

    /**
     * 获取我的图片
     * @param view
     */
    public void getMyPhotos(final PhotosView view) {
        BaseConsumer<HttpResponse<PhotoResponse>,PhotoResponse> consumer = new BaseConsumer<HttpResponse<PhotoResponse>, PhotoResponse>(mActivity){

            @Override
            public void onSuccess(int code, PhotoResponse photoResponse) {
                super.onSuccess(code, photoResponse);
                // A null view is the refresh path used after deletes and batch uploads. The final
                // true is passed to the event unchanged.
                if(view != null) {
                    view.show(photoResponse.getPublicPhotos(),photoResponse.getPrivatePhotos());
                }else {
                    //发送更新照片Event
                    Event.sendUpdatePhotosEvent(photoResponse.getPublicPhotos(), photoResponse.getPrivatePhotos(),true);
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mPhotoDM.getMyPhotos()),consumer));
    }

    /**
     * 删除图片
     * @param view
     * @param photoId
     * @param hasPhotos
     */
    public void deleteImages(final PhotosView view, String photoId, final boolean hasPhotos) {
        // The photo to delete is identified to the server only by the photoId parameter.
        HashMap<String,String> params = new ParamBuilder().add("photoId", photoId).get();
        BaseConsumer<HttpResponse<PhotoResponse>,PhotoResponse> consumer = new BaseConsumer<HttpResponse<PhotoResponse>, PhotoResponse>(mActivity){
            @Override
            public void onSuccess(int code, PhotoResponse response) {
                super.onSuccess(code, response);
                // Refreshes only when the caller passes hasPhotos as true. The refresh goes out as
                // an update event rather than to view.
                if(hasPhotos){
                    getMyPhotos(null);
                }
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mPhotoDM.delMyPhotos(params)),consumer));
    }

    /**
     * 多张上传,公共,私密都可以上传
     * @param privetePhotos
     * @param publicPhotos
     */
    public void uplpoadImgs(final PhotosView view,
                            final ArrayList<String> privetePhotos,
                            final ArrayList<String> publicPhotos){
        // One handler is shared by both batches so that it can see when both have ended.
        final MyHandler handler = new MyHandler(view);
        if(privetePhotos.size() > 0){
            // Each private path becomes its own upload with type 1. flatMap merges those uploads,
            // so they can run at the same time and finish in any order. The merged stream
            // completes only after every upload has completed.
            Observable<HttpResponse<Photo>> observable =
                    Observable.fromIterable(privetePhotos)
                            .map(new Function<String, Observable<HttpResponse<Photo>>>() {
                                @Override
                                public Observable<HttpResponse<Photo>> apply(String imgPath)
                                        throws Exception {
                                    return mPhotoDM.uploadImgs(1,new File(imgPath));
                                }
                            }).flatMap(new Function<Observable<HttpResponse<Photo>>, ObservableSource<HttpResponse<Photo>>>() {
                                @Override
                                public ObservableSource<HttpResponse<Photo>> apply(Observable<HttpResponse<Photo>> httpResponseObservable) throws Exception {
                                    return httpResponseObservable;
                                }
                            }).subscribeOn(Schedulers.io());

            BaseConsumer<HttpResponse<Photo>,Photo> consumer = new BaseConsumer<HttpResponse<Photo>,Photo>(mActivity){
                @Override
                public void onStart() {
                    super.onStart();

                    // what 0 marks the private batch and arg1 0 means it started. This clears
                    // isUploadEnd1, which keeps the dialog open until the batch ends.
                    handler.sendMessage(handler.obtainMessage(0,0,0));
                }

                @Override
                public void onComplete() {
                    // arg1 1 marks the private batch as ended. This override does not call
                    // super.onComplete.
                    handler.sendMessage(handler.obtainMessage(0,1,1));
                }
            };
            consumer.onStart();
            addDisposable(RxHelper.createDisposable(observable,consumer));
        }

        // Public paths use upload type 2 and report with what 1. Otherwise this mirrors the
        // private batch.
        if(publicPhotos.size() > 0){
            Observable<HttpResponse<Photo>> observable =
                    Observable.fromIterable(publicPhotos)
                            .map(new Function<String, Observable<HttpResponse<Photo>>>() {
                                @Override
                                public Observable<HttpResponse<Photo>> apply(String imgPath)
                                        throws Exception {
                                    return mPhotoDM.uploadImgs(2,new File(imgPath));
                                }
                            }).flatMap(new Function<Observable<HttpResponse<Photo>>, ObservableSource<HttpResponse<Photo>>>() {
                                @Override
                                public ObservableSource<HttpResponse<Photo>> apply(Observable<HttpResponse<Photo>> httpResponseObservable) throws Exception {
                                    return httpResponseObservable;
                                }
                            }).subscribeOn(Schedulers.io());

            BaseConsumer<HttpResponse<Photo>,Photo> consumer = new BaseConsumer<HttpResponse<Photo>,Photo>(mActivity){
                @Override
                public void onStart() {
                    super.onStart();

                    handler.sendMessage(handler.obtainMessage(1,0,0));
                }

                @Override
                public void onComplete() {
                    handler.sendMessage(handler.obtainMessage(1,1,1));
                }
            };
            consumer.onStart();
            addDisposable(RxHelper.createDisposable(observable,consumer));
        }
        // The dialog is shown only when at least one batch started. With both lists empty, no
        // message is sent and no dialog appears.
        if(privetePhotos.size() > 0 || publicPhotos.size() > 0){
            mActivity.showLoadingDialog();
        }
    }

    /**
     * Tracks an end flag for each batch. Both flags start true, so a batch that never started does
     * not hold the dialog open. Example with both lists non-empty: the two start messages clear
     * both flags. The private end sets flag 1, but flag 2 is still false, so nothing happens. The
     * public end makes both flags true, which hides the dialog and refetches.
     */
    class MyHandler extends Handler {
        private PhotosView view;
        private boolean isUploadEnd1 = true;
        private boolean isUploadEnd2 = true;
        MyHandler(PhotosView view){
            this.view = view;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(msg.arg1 == 1){
                    isUploadEnd1 = true;
                }else {
                    isUploadEnd1 = false;
                }
            }else if(msg.what == 1){
                if(msg.arg1 == 1){
                    isUploadEnd2 = true;
                }else {
                    isUploadEnd2 = false;
                }
            }else if(msg.what == 2){
                if(view != null)
                    view.show(null,null);
                return;
            }
            //两个都上传完毕，退出上传进度框
            if(isUploadEnd1 && isUploadEnd2) {
                mActivity.hideLoadingDialog();
                // Refetches with a null view, so the result goes out as an update event rather
                // than to the view given to uplpoadImgs.
                getMyPhotos(null);
            }
        }
    }

    /**
     * 根据ID更新图片
     * @param view
     * @param id 图片ID
     */
    public void getPhotosByid(final PhotosView view, long id) {
        BaseConsumer<HttpResponse<ArrayList<Photo>>,ArrayList<Photo>> consumer =
                new BaseConsumer<HttpResponse<ArrayList<Photo>>, ArrayList<Photo>>(mActivity){
            @Override
            public void onSuccess(int code, ArrayList<Photo> response) {
                super.onSuccess(code, response);
                // The result fills only the first list argument of view.show. The second is always
                // null here.
                view.show(response,null);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mPhotoDM.getImgsById(id)),consumer));
    }

    /**
     * 按类型上传单张图片
     * @param type 图片类型
     */
    public void uplpoadImg(final PhotosView view,final UploadImgView imgView, final int type, final String imgPath){
        BaseConsumer<HttpResponse<Photo>,Photo> consumer = new BaseConsumer<HttpResponse<Photo>,Photo>(mActivity){

            @Override
            public void onSuccess(int code, Photo photo) {
                super.onSuccess(code, photo);
                // The requested type and the local path are returned to the view together with the
                // server's Photo.
                view.update(type,imgPath,photo);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // On failure, imgView is redrawn from the local path with a null second argument
                // and false.
                imgView.load(imgPath,null,false);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mPhotoDM.uploadImgs(type,new File(imgPath)))
                ,consumer));
    }

    /**
     * 上传单张图片
     *
     * @param filePath
     */
    public void uploadPic(final UploadView view, String filePath) {
        BaseConsumer<HttpResponse<Photo>,Photo> consumer = new BaseConsumer<HttpResponse<Photo>,Photo>(mActivity){
            @Override
            public void onSuccess(int code, Photo photo) {
                super.onSuccess(code, photo);
                view.uploadSuccess(photo);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                view.uploadFail();
            }

            // Returning false keeps this upload out of the loading dialog. Unlike the other
            // uploads, onStart is not called by hand here.
            @Override
            protected boolean isShowLoadingDialog() {
                return false;
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mPhotoDM.uploadPic(new File(filePath)))
                ,consumer));
    }
}
