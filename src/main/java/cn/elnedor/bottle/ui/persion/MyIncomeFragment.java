/*
 * Shows the diamond and money balances and links to exchange, records, web pages and other
 * screens. initData sets up a toolbar "more" menu, hides the call-setting row, and asks the wallet
 * and call presenters for data. The balances come either from the presenter's updateWallet
 * callback or from an UpdateWalletEvent. The call on/off state comes from initCall or from an
 * OnCallChangeEvent. Both paths apply the same rule: the tip next to the call-setting row is shown
 * only while calls are off.
 */
package cn.elnedor.bottle.ui.persion;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.CallStatus;
import cn.elnedor.bottle.model.bean.CallType;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.presenter.CallPresenter;
import cn.elnedor.bottle.presenter.WalletPresenter;
import cn.elnedor.bottle.ui.base.CallStatusView;
import cn.elnedor.bottle.ui.base.WalletView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyIncomeFragment extends BaseFragment implements WalletView,CallStatusView {

    @Bind(R.id.tv_gold)
    private TextView mGoldView;
    @Bind(R.id.tv_money)
    private TextView mMoneyView;
    @Bind(R.id.rl_menu3)
    private RelativeLayout callSettingView;
    @Bind(R.id.tv_menu3_tip)
    private TextView tv_menu3_tip;

    @Inject
    private WalletPresenter mWalletPresenter;

    @Inject
    private CallPresenter mCallPresenter;
    

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_income;
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.myincome);
    }

    @Override
    protected void initData() {
        super.initData();
        initTitleMenu();
        // The call-setting row starts hidden, before any call status has loaded.
        callSettingView.setVisibility(View.GONE);
        mWalletPresenter.refreshWallet(this);
        // The call presenter answers through initCall and initCallTypes below.
        mCallPresenter.initData(this,true);
    }

    public void initTitleMenu(){
        if(mActivity.getToolbar()==null){
            return;
        }
        Button menuLayout = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.setText(getResources().getString(R.string.more));
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }

    private void showMoreDialog(){
        // Item order matters: position 0 opens records with 3 and position 1 opens records with 2.
        String[] items = {"兑换记录","收益明细"};
        BottomPopDialog<String> dialog = new BottomPopDialog<>(this.getContext(), items, new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String data) {
                if (position == 0) {
                    // The listener receives a plain Dialog, so it is cast back to BottomPopDialog
                    // to reach superDismiss before leaving the page.
                    BottomPopDialog d = (BottomPopDialog) dialog;
                    d.superDismiss();
                    UIJumper.showRecords(MyIncomeFragment.this.getActivity(),3);
                } else if (position == 1) {
                    BottomPopDialog d = (BottomPopDialog) dialog;
                    d.superDismiss();
                    UIJumper.showRecords(MyIncomeFragment.this.getActivity(),2);
                }
            }
        });
        dialog.show();
    }

    @OnClick(R.id.tv_request)
    public void onClickExchange(View view){
        // The presenter gets this fragment as its WalletView, so any wallet result it reports
        // comes back through updateWallet.
        mWalletPresenter.exchangeRedpack(this);
    }

    @OnClick({R.id.tv_check_exchange})
    public void onClickRule(View view){
        String url = "http://api.app.example/web/html/exchange_note.html";
        UIJumper.openWeb(mActivity,url,"兑换规则");
    }

    @OnClick(R.id.ll_menu1)
    public void onOpenWeb(View view){
        String url = "http://api.app.example/web/html/strategy.html";
        UIJumper.openWeb(mActivity,url,getString(R.string.earn_more));
    }

    @OnClick(R.id.ll_menu2)
    public void onOpenShare(View view){
        UIJumper.openPage(mActivity,InvitationFragment.class.getName());
    }

    @OnClick(R.id.rl_menu3)
    public void onCallSetting(View view){
        UIJumper.openPage(mActivity,CallSettingFragment.class.getName());
    }

    @Override
    public void updateWallet(Wallet wallet) {
        if(wallet!=null){
            // Concatenating with "" turns the numeric balances into text. A null wallet leaves
            // both fields unchanged.
            mGoldView.setText(wallet.getLeftDiamond()+"");
            mMoneyView.setText(wallet.getLeftMoney()+"");
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the views can be updated even when
     * the event is posted from a background thread.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEvent(Event.UpdateWalletEvent event){
        updateWallet(event.wallet);
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEvent(Event.OnCallChangeEvent event){
        // The tip shows only while calls are closed, matching the rule in initCall.
        if(event.isOpen){
            tv_menu3_tip.setVisibility(View.GONE);
        }else{
            tv_menu3_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initCall(CallStatus callStatus) {
        // A null status leaves the tip's visibility as it was.
        if(callStatus!=null){
            boolean isOpenCall = callStatus.isOpen();
            if(isOpenCall){
                tv_menu3_tip.setVisibility(View.GONE);
            }else{
                tv_menu3_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initCallTypes(List<CallType> callTypeList) {

    }
}
