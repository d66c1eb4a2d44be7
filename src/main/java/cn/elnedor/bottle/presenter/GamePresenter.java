/*
 * Drives the game screens: listing matches by game type, fetching a match's details and award
 * records, and starting, joining and playing levels with tips and answer checks. mDms holds one
 * GameDM for each game type from 1 to 3. load uses the DM for its type, while every other request
 * goes through the type-1 DM. Each request is wrapped in a BaseConsumer that hands results to the
 * given view, and is subscribed through RxHelper.io2main and addDisposable. Joining a match also
 * updates the logged-in user's cached wallet and reports the change through Event.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.GameDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.AwardRecord;
import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.model.bean.GameDetails;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.model.bean.GameTips;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.BaseView;
import cn.elnedor.bottle.ui.base.GamePlayView;
import cn.elnedor.bottle.ui.base.GameTipView;
import cn.elnedor.bottle.ui.base.GameView;
import cn.elnedor.bottle.ui.base.GamesView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.view.BaseActivity;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import java.util.HashMap;

public class GamePresenter extends BasePresenter {

    /**
     * Keys of mDms. load, isFirstPage and resetPage need one of these, because any other key
     * returns null and the dereference throws a NullPointerException.
     */
    public static final int GAME_TYPE1 = 1;
    public static final int GAME_TYPE2 = 2;
    public static final int GAME_TYPE3 = 3;
    private HashMap<Integer,GameDM> mDms = new HashMap<>();
    public GamePresenter(BaseActivity baseActivity) {
        super(baseActivity);
        mDms.put(GAME_TYPE1,new GameDM());
        mDms.put(GAME_TYPE2,new GameDM());
        mDms.put(GAME_TYPE3,new GameDM());
    }

    /**
     * Each non-null result clears the view first, so the list is replaced rather than appended,
     * and load itself sets no page state on the DM. A non-empty list is loaded, an empty or null
     * list shows the empty state, and a null result counts as a failure.
     */
    public void load(final GamesView view,int type) {
        final GameDM dm = mDms.get(type);
        BaseConsumer<HttpResponse<ListResponse<ActivityMatch>>, ListResponse<ActivityMatch>> consumer = new BaseConsumer<HttpResponse<ListResponse<ActivityMatch>>, ListResponse<ActivityMatch>>(mActivity){
            @Override
            public void onError(String msg) {
                super.onError(msg);
                view.loadFail();
            }

            @Override
            public void onSuccess(int code, ListResponse<ActivityMatch> result) {
                super.onSuccess(code, result);
                if(result != null){
                    view.clear();
                    if( result.getList()!=null&& result.getList().size()>0){
                        L.d("list is not null");
                        view.loadSuccess(result.getList());
                    }else{
                        L.d("list is null");
                        view.showEmpty();
                    }
                }else{
                    view.loadFail();
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(dm.getList(type)),consumer));
    }

    public boolean isFirstPage(int tpye){
        return mDms.get(tpye).isFirstPage();
    }

    public void resetPage(int type){
        mDms.get(type).resetPage();
    }

    public void getDetails(final GameView gameView, long gameId){
        BaseConsumer<HttpResponse<GameDetails>, GameDetails> consumer = new BaseConsumer<HttpResponse<GameDetails>, GameDetails>(mActivity){
            @Override
            public void onSuccess(int code, GameDetails result) {
                super.onSuccess(code, result);
                gameView.showDetail(result);
            }
        };
        consumer.onStart();
        // Details, awards, start, join, tips and answers all use the type-1 GameDM whatever the
        // match type, so these calls share that one instance.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(1).getDetails(gameId)),consumer));
    }

    public void getAwardShowList(final GameTipView gameTipView){
        BaseConsumer<HttpResponse<ListResponse<AwardRecord>>, ListResponse<AwardRecord>> consumer = new BaseConsumer<HttpResponse<ListResponse<AwardRecord>>, ListResponse<AwardRecord>>(mActivity){
            @Override
            public void onSuccess(int code, ListResponse<AwardRecord> result) {
                super.onSuccess(code, result);
                if(result != null){
                    // A null result is dropped without telling the view.
                    gameTipView.showTips(result.getList());
                }
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(1).getAwardShowList()),consumer));
    }

    public void start(final GamePlayView view,long gameId){
        BaseConsumer<HttpResponse<GameLevel>, GameLevel> consumer = new BaseConsumer<HttpResponse<GameLevel>, GameLevel>(mActivity){
            @Override
            public void onSuccess(int code, GameLevel result) {
                super.onSuccess(code, result);
                // The level goes straight to the view with no null check, unlike getTips.
                view.playGame(result);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(1).startGame(gameId)),consumer));
    }

    public void joinGame(final BaseView view, long gameId){
        BaseConsumer<HttpResponse<Wallet>, Wallet> consumer = new BaseConsumer<HttpResponse<Wallet>, Wallet>(mActivity){
            @Override
            public void onSuccess(int code, Wallet result) {
                super.onSuccess(code, result);
                // The cached wallet is touched only for a logged-in user whose wallet was loaded
                // (the Me tab loads it), and only leftBean is copied from the result before saving
                // and broadcasting. The dialog below is shown even when result is null or no user
                // is logged in.
                if(result != null && UserDM.getInstance().isLogin() && UserDM.getInstance().getLoginUserWallet() != null){
                    Wallet wallet = UserDM.getInstance().getLoginUserWallet();
                    wallet.setLeftBean(result.getLeftBean());
                    UserDM.getInstance().saveLoginUserWallet(wallet);
                    Event.sendUpdateWalletEvent(wallet);
                }
                // The dialog is built on mActivity, and its positive button is given a null
                // listener, so no extra action is attached here.
                ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
                confirmDialog.setMessage("你已成功参加比赛！");
                confirmDialog.setPositiveButton("确定", null);
                confirmDialog.show();
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(1).joinInGame(gameId)),consumer));
    }

    /**
     * tipType is kept final so the success handler can tell the view which kind of tip arrived.
     * The DM takes gameId before levelId, the reverse of this method's parameter order.
     */
    public void getTips(final GamePlayView view,int levelId,long gameId,final int tipType){
        BaseConsumer<HttpResponse<GameTips>, GameTips> consumer = new BaseConsumer<HttpResponse<GameTips>, GameTips>(mActivity){
            @Override
            public void onSuccess(int code, GameTips result) {
                super.onSuccess(code, result);
                if( result != null){
                    view.showTips(tipType,result);
                }else{
                    // A success with a null body shows a fixed message instead of tips.
                    view.showMsg("提示信息获取失败");
                }
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(1).getTips(gameId,levelId,tipType)),consumer));
    }

    public void submitGameAnswer(final GamePlayView view,long gameId,int levelId,String answer){
        BaseConsumer<HttpResponse<GameAnswer>, GameAnswer> consumer = new BaseConsumer<HttpResponse<GameAnswer>, GameAnswer>(mActivity){
            @Override
            public void onSuccess(int code, GameAnswer result) {
                super.onSuccess(code, result);
                // Both code 0 and code 3003 reach here. The flag is true only for 0, so a 3003
                // reply is shown with false.
                view.showAnswer(result,code == 0);
            }

            @Override
            protected boolean isSuccessful(int code) {
                return super.isSuccessful(code) || code == 3003;
            }

            @Override
            public void onError(String msg) {
                view.showMsg(msg);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(1).submitAnswer(gameId,levelId,answer)),consumer));
    }
}
