/*
 * Account and security screen. It loads the user's phone number through UserPresenter at start and
 * again on an update event of type 100, shows the number in the menu tip, and opens the phone
 * update page only after a number has been received.
 */
package cn.elnedor.bottle.ui.persion;

import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.AccountNo;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFragment extends BaseFragment implements ObjectView<AccountNo> {

    @Inject
    private UserPresenter mUserPresenter;
    @Bind(R.id.tv_menu_tip)
    private TextView tv_menu_tip;
    /**
     * Stays null until updateObj receives a non-null number; while it is null, the account row
     * does nothing.
     */
    private String mPhoneNo;

    @OnClick(R.id.ll_account)
    public void onAccountSetting(View view){
        if(mPhoneNo != null) {
            UIJumper.openPage(getActivity(), UpdatePhoneFragment.class.getName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateEvent e) {
        // Only type 100 triggers a reload; other update types are ignored.
        switch (e.type) {
            case 100:
                mUserPresenter.getPhoneNo(this);
                break;
        }
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.account_saft);
    }

    @Override
    protected void initData() {
        super.initData();
        mUserPresenter.getPhoneNo(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    public void updateObj(AccountNo data, boolean isFirst) {
        if(data != null) {
            // A null number sets mPhoneNo back to null, which disables the account row, but leaves
            // the old text on screen.
            mPhoneNo = data.getPhoneNo();
            if(mPhoneNo != null){
                tv_menu_tip.setText(mPhoneNo);
            }
        }
    }
}
