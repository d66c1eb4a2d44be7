/*
 * Fetches share content from the server through ShareDM and turns it into share requests for the
 * WX open SDK. The two share(ShareView...) overloads load a ShareContent, either general or for
 * one music item and user, and pass it to view.share when it is not null. The three methods that
 * take a boolean wrap a ShareContent as a webpage or music message, with the app logo as
 * thumbnail, and send it through the application's WX API. The boolean picks the scene: true for a
 * chat session, false for the timeline.
 */
package cn.elnedor.bottle.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.ShareDM;
import cn.elnedor.bottle.model.bean.ShareContent;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ShareView;
import cn.elnedor.bottle.utils.Util;
import cn.elnedor.bottle.view.BaseActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class SharePresenter extends BasePresenter {
    private ShareDM mShareDM;
    public SharePresenter(BaseActivity activity) {
        super(activity);
        mShareDM = new ShareDM();
    }

    public void share(final ShareView view) {
        BaseConsumer<HttpResponse<ShareContent>, ShareContent> consumer = new BaseConsumer<HttpResponse<ShareContent>, ShareContent>(mActivity) {
            @Override
            public void onSuccess(int code, ShareContent shareContent) {
                super.onSuccess(code, shareContent);
                // A null payload on success is dropped without notice, so the view is called only
                // with real content.
                if(shareContent!=null) {
                    view.share(shareContent);
                }

            }
        };
        // onStart runs here, before the request is built and subscribed, so the consumer's start
        // work comes before the call.
        consumer.onStart();
        Flowable<HttpResponse<ShareContent>> flowable = RxHelper.io2main(mShareDM.getShareData());
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Same flow as share(ShareView), but the content is chosen by musicId and userId.
     */
    public void share(final ShareView view, long musicId, long userId) {
        BaseConsumer<HttpResponse<ShareContent>, ShareContent> consumer = new BaseConsumer<HttpResponse<ShareContent>, ShareContent>(mActivity) {
            @Override
            public void onSuccess(int code, ShareContent shareContent) {
                super.onSuccess(code, shareContent);
                if(shareContent!=null) {
                    view.share(shareContent);
                }

            }
        };
        consumer.onStart();
        Flowable<HttpResponse<ShareContent>> flowable = RxHelper.io2main(mShareDM.getMusicShareContent(musicId, userId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * Makes a transaction id from the type tag plus the current time in milliseconds. With type
     * "music" at 12345 ms the id is "music12345", and a null type gives just "12345". Two calls
     * with the same type in one millisecond get the same id.
     */
    private String buildTransaction(String type){
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    public void shareWebUrl(boolean session, ShareContent shareContent) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Reads getWebpageurl, whereas share(boolean, ShareContent) below reads getLinkUrl; the
        // two methods take their address from different fields of ShareContent.
        webpage.webpageUrl = shareContent.getWebpageurl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getDescription();
        // The thumbnail is always the bundled logo resource, never an image from the content.
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_logo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BottleApplication.getApp().getWXApi().sendReq(req);
    }

    public void shareMusic(boolean session, ShareContent shareContent) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = shareContent.getMusicUrl();

        // Here the music object is set through mediaObject after construction, where the webpage
        // builders pass it to the constructor; in both cases msg carries one media object.
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getDescription();
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_logo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BottleApplication.getApp().getWXApi().sendReq(req);
    }

    /**
     * Builds a webpage share from getLinkUrl. Apart from that URL field it matches shareWebUrl,
     * including the "webpage" transaction tag.
     */
    public void share(boolean session, ShareContent shareContent) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getLinkUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_logo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getDescription();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = session? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BottleApplication.getApp().getWXApi().sendReq(req);

    }
}
