/*
 * Loads the logged-in user's wallet, product lists, VIP products and VIP notes, and redeems a red
 * packet, pushing each result into the view passed in. Each request takes a UserDM or RedpackDM
 * observable, switches it with RxHelper.io2main, feeds it to an anonymous BaseConsumer and
 * registers it through addDisposable. refreshWallet and refreshWallet2 share mWalletFlag: a
 * successful wallet response sets it, and the two-second poll started by refreshWallet2 stops once
 * it sees it set. Wallet and product results are also written back to local storage, so a later
 * call can show that cached data first.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.db.AppDatabase;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.RedpackDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Note;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.BaseView;
import cn.elnedor.bottle.ui.base.NotesView;
import cn.elnedor.bottle.ui.base.ProductsView;
import cn.elnedor.bottle.ui.base.WalletView;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WalletPresenter extends BasePresenter
{
    private UserDM mUserDM = UserDM.getInstance();
    /**
     * Set true by a successful wallet response in refreshWallet, read by the refreshWallet2 poll
     * to stop itself, and reset to false each time a new poll starts.
     */
    private boolean mWalletFlag = false;
    /**
     * The running refreshWallet2 poll, kept so that a new poll, or the poll's own tick, can
     * dispose it.
     */
    private Disposable disposable = null;

    private RedpackDM mRedpackDM = new RedpackDM();

    public WalletPresenter(BaseActivity activity)
    {
        super(activity);
    }

    /**
     * Shows the locally saved wallet at once, and does nothing when no user is logged in.
     */
    private void initWallet(final WalletView view)
    {
        if (mUserDM.getLoginUser() == null)
        {
            return;
        }
        view.updateWallet(mUserDM.getLoginUserWallet());
    }

    public void refreshWallet(final WalletView view)
    {
        if (mUserDM.getLoginUser() == null)
        {
            return;
        }
        // Cached data goes out first, so the view is not empty while the server request runs.
        initWallet(view);

        BaseConsumer<HttpResponse<Wallet>, Wallet> consumer = new BaseConsumer<HttpResponse<Wallet>, Wallet>(mActivity)
        {
            @Override
            public void onSuccess(int code, Wallet wallet)
            {
                super.onSuccess(code, wallet);
                // Login is checked again because the user can log out while the request is in
                // flight; without this check getLoginUser() below could be null.
                if (wallet != null && mUserDM.isLogin())
                {
                    mWalletFlag = true;
                    // The server wallet is stamped with the current uid before saving so it is
                    // stored against this user; the VIP flag and end date are then copied onto the
                    // login user too.
                    wallet.setUserId(mUserDM.getLoginUser().getUid());
                    view.updateWallet(wallet);
                    mUserDM.saveLoginUserWallet(wallet);
                    mUserDM.getLoginUser().setVip(wallet.getVip());
                    mUserDM.getLoginUser().setVipEndDate(wallet.getVipEndDate());
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mUserDM.getWallet()), consumer));
    }

    //定时刷新，刷新到服务器获取到了正确的信息之后停止刷新
    public void refreshWallet2(final WalletView view)
    {
        // Clearing the flag and disposing any earlier poll keeps a single poll running and stops
        // it from ending on an old result.
        mWalletFlag = false;
        if (disposable != null)
        {
            disposable.dispose();
        }

        // Ticks at 0 ms, 2000 ms, 4000 ms and so on; each tick while the flag is false sends a
        // fresh refreshWallet request without waiting for the previous one, so a slow server can
        // have several requests in flight. With no logged-in user, refreshWallet returns at once
        // and polling goes on.
        addDisposable(disposable = Observable
                .interval(0, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>()
                {
                    @Override
                    public void accept(Long aLong) //每隔2s执行一次
                    {
                        // The flag is only seen on the tick after the success callback, so up to
                        // one more interval passes before the poll is disposed.
                        if (mWalletFlag)
                        {
                            if (disposable != null)
                            {
                                disposable.dispose();
                            }
                        }
                        else
                        {
                            refreshWallet(view);
                        }
                    }
                }));
    }

    public void refreshProducts(final ProductsView view)
    {
        if (mUserDM.getLoginUser() == null)
        {
            return;
        }
        //先从本地缓存中加载，再从服务器刷新
        view.update((ArrayList) AppDatabase.getInstance().findAll(Product.class));

        BaseConsumer<HttpResponse<List<Product>>, List<Product>> consumer = new BaseConsumer<HttpResponse<List<Product>>, List<Product>>(mActivity)
        {
            @Override
            public void onSuccess(int code, List<Product> list)
            {
                super.onSuccess(code, list);
                view.update(list);
                AppDatabase.getInstance().save(list);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mUserDM.getproducts()), consumer));
    }

    public void exchangeRedpack(final BaseView view)
    {
        BaseConsumer<HttpResponse<Wallet>, Wallet> consumer = new BaseConsumer<HttpResponse<Wallet>, Wallet>(mActivity)
        {
            @Override
            protected boolean isSuccessful(int code)
            {
                // Code 5001 is routed to onSuccess instead of dealWithError, so it gets no error
                // toast.
                return super.isSuccessful(code) || code == 5001;
            }

            @Override
            public void onSuccess(int code, String msg, Wallet wallet)
            {
                super.onSuccess(code, msg, wallet);
                if (wallet != null)
                {
                    // With 5001 and an ID card URL, that URL opens in a web page. Otherwise the
                    // returned diamond and money balances are merged into the cached wallet, which
                    // is saved and sent as an update event, and the server message is shown.
                    if (code == 5001 && wallet.getIdCardUrl() != null)
                    {
                        UIJumper.openWeb(mActivity, wallet.getIdCardUrl(), "实名认证");
                    }
                    else
                    {
                        Wallet wallet2 = mUserDM.getLoginUserWallet();
                        wallet2.setLeftDiamond(wallet.getLeftDiamond());
                        wallet2.setLeftMoney(wallet.getLeftMoney());
                        mUserDM.saveLoginUserWallet(wallet2);
                        Event.sendUpdateWalletEvent(wallet2);
                        DialogUtil.showConfirmDialog(mActivity, msg);
                    }
                }
                else
                {
                    DialogUtil.showConfirmDialog(mActivity, msg);
                }
            }
        };
        // Called directly so the loading dialog appears before the request is subscribed.
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mRedpackDM.exchangeRedpack()), consumer));
    }

    public void getVIPProducts(final ProductsView view)
    {
        // Unlike refreshProducts, there is no login check and no local cache here: the list goes
        // only to the view.
        BaseConsumer<HttpResponse<List<Product>>, List<Product>> consumer = new BaseConsumer<HttpResponse<List<Product>>, List<Product>>(mActivity)
        {
            @Override
            public void onSuccess(int code, List<Product> list)
            {
                super.onSuccess(code, list);
                view.update(list);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mRedpackDM.getProducts()), consumer));
    }

    public void getVIPNotes(final NotesView view)
    {
        BaseConsumer<HttpResponse<List<Note>>, List<Note>> consumer = new BaseConsumer<HttpResponse<List<Note>>, List<Note>>(mActivity)
        {
            @Override
            public void onSuccess(int code, List<Note> list)
            {
                super.onSuccess(code, list);
                // Notes go to init rather than update.
                view.init(list);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mRedpackDM.getNotes()), consumer));
    }
}
