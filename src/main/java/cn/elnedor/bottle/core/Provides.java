/*
 * Singleton factory for the app's presenters. getInstance returns the single shared Provides,
 * created lazily through a holder class. Each provide method builds a new presenter around the
 * activity it is given and keeps no reference to it. Two calls for the same activity therefore
 * return two separate presenters, and callers must hold on to the one they use.
 */
package cn.elnedor.bottle.core;

import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.presenter.BottlePresenter;
import cn.elnedor.bottle.presenter.CallPresenter;
import cn.elnedor.bottle.presenter.CommentPresenter;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.presenter.FunPresenter;
import cn.elnedor.bottle.presenter.GamePresenter;
import cn.elnedor.bottle.presenter.InvitatePresenter;
import cn.elnedor.bottle.presenter.PayPresenter;
import cn.elnedor.bottle.presenter.PhotoPresenter;
import cn.elnedor.bottle.presenter.PwdGiftPresenter;
import cn.elnedor.bottle.presenter.QuestionPresenter;
import cn.elnedor.bottle.presenter.RankPresenter;
import cn.elnedor.bottle.presenter.RecordPresenter;
import cn.elnedor.bottle.presenter.RedpackPresenter;
import cn.elnedor.bottle.presenter.SecretMsgPresenter;
import cn.elnedor.bottle.presenter.SessionPresenter;
import cn.elnedor.bottle.presenter.SettingPresenter;
import cn.elnedor.bottle.presenter.SharePresenter;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.presenter.TaskPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.presenter.WalletPresenter;
import cn.elnedor.bottle.view.BaseActivity;

public class Provides {

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private Provides() {
    }

    public static Provides getInstance() {
        // The JVM initializes Holder the first time this line runs, and class initialization is
        // thread-safe, so the instance is created once without explicit locking.
        return Holder.mInstance;
    }

    // User
    public UserPresenter provideUserPresenter(BaseActivity mActivity) {
        // The activity is passed straight to the constructor and is not checked for null here.
        return new UserPresenter(mActivity);
    }

    public PhotoPresenter providePhotoPresenter(BaseActivity mActivity){
        return new PhotoPresenter(mActivity);
    }

    // Wallet
    public WalletPresenter provideWalletPresenter(BaseActivity mActivity) {
        return new WalletPresenter(mActivity);
    }

    public RecordPresenter provideRecordPresenter(BaseActivity mActivity){
        return new RecordPresenter(mActivity);
    }

    // Redpack
    public RedpackPresenter provideRedpackPresenter(BaseActivity mActivity) {
        return new RedpackPresenter(mActivity);
    }

    // Invite
    public InvitatePresenter provideInvitatePresenter(BaseActivity mActivity) {
        return new InvitatePresenter(mActivity);
    }

    // Bottle
    public BottlePresenter provideBottlePresenter(BaseActivity mActivity){
        // A new BottlePresenter is returned on every call; nothing is cached between activities or
        // between calls.
        return new BottlePresenter(mActivity);
    }

    // task
    public TaskPresenter provideTaskPresenter(BaseActivity mActivity){return new TaskPresenter(mActivity);}

    // game
    public GamePresenter provideGamePresenter(BaseActivity mActivity){
        return new GamePresenter(mActivity);
    }

    // session
    public SessionPresenter provideSessionPresenter(BaseActivity mActivity){
        // Like the other providers, the presenter's lifetime is up to the caller; this class does
        // not track or release it.
        return new SessionPresenter(mActivity);
    }

    // friend
    public FriendPresenter provideFriendPresenter(BaseActivity mActivity){
        return new FriendPresenter(mActivity);
    }

    // rank
    public RankPresenter provideRankPresenter(BaseActivity mActivity){
        return new RankPresenter(mActivity);
    }

    // setting
    public SettingPresenter provideSettingPresenter(BaseActivity mActivity){
        return new SettingPresenter(mActivity);
    }

    // share
    public SharePresenter provideSharePresenter(BaseActivity mActivity){
        return new SharePresenter(mActivity);
    }

    // pay
    public PayPresenter providePayPresenter(BaseActivity mActivity){
        return new PayPresenter(mActivity);
    }

    // pwdGift
    public PwdGiftPresenter providePwdGiftPresenter(BaseActivity mActivity){
        return new PwdGiftPresenter(mActivity);
    }

    // Question
    public QuestionPresenter provideQuestionPresenter(BaseActivity mActivity){
        return new QuestionPresenter(mActivity);
    }

    // Call
    public CallPresenter provideCallPresenter(BaseActivity mActivity){
        return new CallPresenter(mActivity);
    }

    // Fun
    public FunPresenter provideFunPresenter(BaseActivity mActivity){
        return new FunPresenter(mActivity);
    }

    // SecretMsg
    public SecretMsgPresenter provideSecretMsgPresenter(BaseActivity mActivity){
        return new SecretMsgPresenter(mActivity);
    }

    // Article
    public ArticlePresenter provideArticlePresenter(BaseActivity mActivity){return new ArticlePresenter(mActivity);}

    // Comment
    public CommentPresenter provideCommentPresenter(BaseActivity mActivity){return new CommentPresenter(mActivity);}

    // Take Photo
    public TakePhotoPresenter provideTakePhotoPresenter(BaseActivity mActivity){
        // Last provider; it follows the same rule of one new presenter per call.
        return new TakePhotoPresenter(mActivity);
    }


    private static class Holder {
        /**
         * Assigned only during Holder's class initialization and never reassigned in the code
         * shown.
         */
        private static Provides mInstance = new Provides();
    }
}
