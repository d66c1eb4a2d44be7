package cn.elnedor.bottle.ui.persion;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.FindData;
import cn.elnedor.bottle.model.bean.Menu;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.presenter.TaskPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.presenter.WalletPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.ui.base.WalletView;
import cn.elnedor.bottle.ui.secretmsg.MySecretMsgFragment;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户首页
 */
public class OwnerFragment extends BaseFragment implements
        ViewCreator<Menu, BaseAdapter.DefaultViewHolder>, UserView<User>, WalletView, ObjectView<FindData> {


    @Bind(R.id.lv)
    private ListView mListview;

    @Bind(R.id.iv_avatar)
    private ImageView mAvatar;
    @Bind(R.id.tv_nickname)
    private TextView mNickname;
    @Bind(R.id.tv_addr)
    private TextView mAddress;
    @Bind(R.id.iv_setting)
    private View mSettingView;

    @Inject
    private UserPresenter mUserPresenter;
    @Inject
    private WalletPresenter mWalletPresenter;
    @Inject
    private TaskPresenter mTaskPresenter;

    private BaseAdapter<Menu, BaseAdapter.DefaultViewHolder> mAdapter;

    @Override
    protected void initData() {
        super.initData();
        // The menu click listeners read mUserPresenter only when a row is tapped, so building the
        // menus before the presenter is assigned below is fine.
        initMenus();
        // This replaces the injected presenter, so every later call in this fragment goes through
        // this instance, which is bound to mActivity.
        mUserPresenter = new UserPresenter(mActivity);
        mUserPresenter.initView(this);
    }

    @Override
    protected void onResumeVisible() {
        LogUtil.d("owner-onResume==");
        super.onResumeVisible();
        // The wallet is refetched each time the page becomes visible, so tips on the gold, red and
        // income rows follow the latest balance.
        mWalletPresenter.refreshWallet(this);

        // After a 2000 ms delay the chat client status is checked once. A token refresh is
        // requested only if the status is NET_BROKEN at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(" NIMClient.getStatus():" + NIMClient.getStatus().toString());
                if (NIMClient.getStatus() == StatusCode.NET_BROKEN) {
                    if (mUserPresenter != null)
                        mUserPresenter.refreshToken("code", 10);
                }

            }
        }, 2000);

    }

    /**
     * A Handler created without a Looper binds to the Looper of the thread that builds the
     * fragment, so the fragment must be built on a thread that has one.
     */
    protected Handler handler = new Handler();

    private void initMenus() {
        // The first list is built as if showIncome were false: no income row, and the ask row
        // instead of the answer row. It changes only when updateView receives a user.
        mAdapter = new BaseAdapter<>(getMenus(false), this);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View.OnClickListener listener = mAdapter.getItem(position).getListener();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    /**
     * Row order is gold, red, income (only when showIncome is true), secret messages, answer or
     * ask, and customer service. Every call creates fresh Menu objects with no tips, so callers
     * must reapply wallet and task tips afterwards.
     */
    private ArrayList<Menu> getMenus(final boolean showIncome) {
        final ArrayList<Menu> list = new ArrayList<>();
        list.add(new Menu(R.drawable.ic_me_list2, getString(R.string.mygold), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserPresenter.openPage(MyGoldFragment.class.getName());
            }
        }));
        list.add(new Menu(R.drawable.ic_me_list3, getString(R.string.myred), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserPresenter.openPage(MyRedFragment.class.getName());
            }
        }));
        if (showIncome) {
            list.add(new Menu(R.drawable.ic_me_list4, getString(R.string.myincome), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserPresenter.openPage(MyIncomeFragment.class.getName());
                }
            }));
        }
        Menu item = new Menu(R.drawable.ic_me_list5, getString(R.string.mysecret), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserPresenter.openPage(MySecretMsgFragment.class.getName());
            }
        });
        // The unread count is read again on each rebuild, so the badge survives a menu rebuild
        // without waiting for a new count event.
        item.setCount(UserDM.getInstance().getUnReadMsgCount());
        list.add(item);

        // showIncome also picks between the answer row and the ask row. openQuestion receives the
        // opposite flag.
        list.add(new Menu(showIncome ? R.drawable.ic_find_list_5 : R.drawable.ic_find_list_6, getString(showIncome ? R.string.i_answer : R.string.i_ask), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskPresenter.openQuestion(!showIncome);
            }
        }));
        list.add(new Menu(R.drawable.ic_me_list5, "官方客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the client is not logged in, the chat room is still opened after 2000 ms,
                // whether or not the token refresh finished by then.
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    UIJumper.openChatRoom(mActivity, 10001, "官方客服");
                } else {
                    ToastUtil.show("聊天服务器登陆中（" + NIMClient.getStatus().toString() + "），请稍候");
                    mUserPresenter.refreshToken("code", 10);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIJumper.openChatRoom(mActivity, 10001, "官方客服");
                        }
                    }, 2000);

                }
            }
        }));

        return list;
    }

    @OnClick(R.id.iv_avatar)
    public void onAvatar(View view) {
        // The setting icon doubles as the logged-in flag. updateView hides it when there is no
        // user, so a hidden icon sends the avatar tap to login.
        if (mSettingView.getVisibility() == View.GONE) {
            UIJumper.go2Login(mActivity);
        } else if (mUserPresenter != null) {
            mUserPresenter.showUserInfoPanel(this);
        }
    }

    @OnClick(R.id.iv_setting)
    public void onSetting(View view) {
        UIJumper.showSetting(getActivity());
    }

    @Override
    public BaseAdapter.DefaultViewHolder createHolder(int viewType, ViewGroup parent) {
        return new BaseAdapter.DefaultViewHolder(LayoutInflater.from(getActivity())
                .inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void bindData(int position, BaseAdapter.DefaultViewHolder holder, Menu data) {
        holder.setText(R.id.tv_menu_tip, data.getTip());
        holder.setText(R.id.tv_menu, data.getName());
        holder.setBackgroundResource(R.id.iv_menu, data.getIcon());
        // A count of zero or below hides the badge. The view is reused, so the else branch must
        // reset visibility.
        if (data.getCount() > 0) {
            holder.setText(R.id.tv_menu_num, String.valueOf(data.getCount()));
            holder.get(R.id.tv_menu_num).setVisibility(View.VISIBLE);
        } else {
            holder.get(R.id.tv_menu_num).setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LoginEvent loginEvent) {
        // updateView rebuilds the menus and wipes their tips. The wallet refresh after it refills
        // the gold, red and income tips.
        updateView(loginEvent.user, true);

        if (mWalletPresenter != null)
            mWalletPresenter.refreshWallet(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateInfoEvent infoEvent) {
        if (infoEvent.user != null) {
            updateView(infoEvent.user, true);
        } else if (infoEvent.target == this.getClass()){
            if (mUserPresenter != null)
                mUserPresenter.refreshUserInfo(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateWalletEvent walletEvent) {
        updateWallet(walletEvent.wallet);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateUnReadMsgCountEvent event) {
        updateUnReadMsgCount(event.unReadCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LogoutEvent logoutEvent) {
        // A null user does not rebuild the menus, so the last row layout stays. updateWallet(null)
        // only blanks the wallet tips.
        updateView(null, true);
        updateWallet(null);
    }

    private void updateMenus(User data) {
        if (mAdapter != null) {
            // Users for whom isMan() is false get the income row and the answer row. Male users
            // get the ask row.
            mAdapter.update(getMenus(!data.isMan()));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateView(User data, boolean animate) {
        String nickName;

        if (data != null) {
            LogUtil.d("user.getHeadUrl():" + data.getHeadUrl());
            nickName = data.getNickname();
            ViewUtils.gone(mSettingView, false);
            if (TextUtils.isEmpty(data.getCity())) {
                ViewUtils.gone(mAddress, true);
            } else {
                mAddress.setText(data.getCity());
                ViewUtils.gone(mAddress, false);
            }
            // An empty head URL leaves whatever avatar is already shown.
            if (!TextUtils.isEmpty(data.getHeadUrl())) {
                LogUtil.d("user.getHeadUrl()-load:" + data.getHeadUrl());
                ImageLoader.loadAvatar(mActivity, mAvatar, data.getHeadUrl());
            }
            updateMenus(data);

            if (mTaskPresenter != null)
                mTaskPresenter.getTaskTips(this);
        } else {

            ViewUtils.gone(mSettingView, true);
            ViewUtils.gone(mAddress, true);
            // The foreground drawable is cleared so the default avatar set as background becomes
            // visible.
            mAvatar.setImageDrawable(null);
            mAvatar.setBackgroundResource(R.drawable.ic_default_avatar);
            nickName = "请登录";
        }
        mNickname.setText(nickName);

    }

    @Override
    public void updateWallet(Wallet wallet) {
        String goldTips = "";
        String redTips = "";
        String incomeTips = "";
        if (wallet != null) {
            // For example, a leftBean of 120 gives "120 " followed by the gold string, and a
            // redpackNum of 3 gives "3 个".
            goldTips = String.valueOf(wallet.getLeftBean() + " " + getString(R.string.gold));
            redTips = String.valueOf(wallet.getRedpackNum() + " 个");
            incomeTips = String.valueOf(wallet.getLeftDiamond() + " 钻石");
        }
        if (mAdapter != null) {
            List<Menu> list = mAdapter.getData();
            for (int i = 0; i < list.size(); i++) {
                // Rows are found by comparing display names with the same string resources used in
                // getMenus, so those names must stay unique. A row that is absent, such as income
                // for male users, is simply skipped.
                if (getString(R.string.mygold).equals(list.get(i).getName())) {
                    mAdapter.getItem(i).setTip(goldTips);
                }
                if (getString(R.string.myred).equals(list.get(i).getName())) {
                    mAdapter.getItem(i).setTip(redTips);
                }
                if (getString(R.string.myincome).equals(list.get(i).getName())) {
                    mAdapter.getItem(i).setTip(incomeTips);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateUnReadMsgCount(int unReadCount) {
        if (mAdapter != null) {
            List<Menu> list = mAdapter.getData();
            for (int i = 0; i < list.size(); i++) {
                // Only the first secret-message row is updated. The list is refreshed even if no
                // row matched.
                if (getString(R.string.mysecret).equals(list.get(i).getName())) {
                    mAdapter.getItem(i).setCount(unReadCount);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateObj(FindData findData, boolean animate) {
        // Null task data is ignored. Only one of the answer and ask rows exists at a time, so one
        // of the two matches finds nothing.
        if (mAdapter != null && findData != null) {
            List<Menu> list = mAdapter.getData();
            for (int i = 0; i < list.size(); i++) {
                if (getString(R.string.i_answer).equals(list.get(i).getName())) {
                    mAdapter.getItem(i).setTip(findData.getAnswerTips());
                }
                if (getString(R.string.i_ask).equals(list.get(i).getName())) {
                    mAdapter.getItem(i).setTip(findData.getQuestionTips());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_owner;
    }

}
