/*
 * Builds the VIP membership screen. initData requests VIP products, benefit notes, pay types and
 * VIP data, and each arrives through its own view callback. Products become Menu rows in a
 * ListView, and an item click runs that row's stored listener, which opens a pay-type chooser for
 * the product. The chosen pay type and the product ID go to PayPresenter.pay. Benefit notes are
 * inflated into a LinearLayout, and the expiry date is shown only when one is given.
 */
package cn.elnedor.bottle.ui.persion;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.Menu;
import cn.elnedor.bottle.model.bean.Note;
import cn.elnedor.bottle.model.bean.PayType;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.presenter.PayPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.presenter.WalletPresenter;
import cn.elnedor.bottle.ui.base.NotesView;
import cn.elnedor.bottle.ui.base.PayView;
import cn.elnedor.bottle.ui.base.ProductsView;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP会员中心页面
 */
public class VipCenterFragment extends BaseFragment implements ProductsView, NotesView, PayView,
        ViewCreator<Menu, BaseAdapter.DefaultViewHolder> {

    @Bind(R.id.ll_container_note)
    private LinearLayout ll_container_note;

    @Bind(R.id.lv)
    private ListView lv;

    @Bind(R.id.tv_date)
    private TextView tv_date;

    @Inject
    private WalletPresenter mPresenter;

    @Inject
    private PayPresenter mPayPresenter;

    @Inject
    private UserPresenter mUserPresenter;

    /**
     * Set by initPayTypes only from a non-empty list. While it is null or empty, clicking a
     * product opens no pay dialog.
     */
    private PayType[] mPayTypes;

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.user_center);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip;
    }

    @Override
    protected void initData() {
        super.initData();
        // The four requests are independent and their callbacks can arrive in any order. A product
        // clicked before the pay types arrive does nothing.
        mPresenter.getVIPProducts(this);
        mPresenter.getVIPNotes(this);
        mPayPresenter.intiPayType(this);
        mUserPresenter.initVIPData(this);
    }

    /*******************************************Products*******************************************/
    @Override
    public void update(List<Product> list) {
        initRechargeList(list);
    }

    private void initRechargeList(List<Product> list) {
        final List<Menu> datas = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final Product item = list.get(i);
            // A note is wrapped in parentheses only when it is non-empty, and the price gets a
            // currency prefix, so a price of 30 shows as ￥30. The listener captures the product so
            // its ID reaches showPayDialog.
            Menu recharge = new Menu(0, item.getTitle(),
                    TextUtils.isEmpty(item.getNote()) ? "" : "(" + item.getNote() + ")",
                    "￥" + item.getPrice(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPayDialog(item.getId());
                        }
                    });
            datas.add(recharge);
        }

        //适配器数据
        final BaseAdapter<Menu, BaseAdapter.DefaultViewHolder> adapter = new BaseAdapter<>(datas, this);
        lv.setAdapter(adapter);
        // Clicks go through each row's own listener, and a row with a null listener is skipped.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View.OnClickListener listener = datas.get(position).getListener();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        // Sizes the ListView to fit all its rows. It has to run after setAdapter so there are
        // children to measure.
        ViewUtils.setListViewHeightBasedOnChildren(lv);
    }

    @Override
    public BaseAdapter.DefaultViewHolder createHolder(int type, ViewGroup parent) {
        return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_recharge, parent);
    }

    @Override
    public void bindData(int position, BaseAdapter.DefaultViewHolder holder, Menu recharge) {
        holder.setText(R.id.tv_value, recharge.getName());
        holder.setText(R.id.tv_tip, recharge.getTip());
        holder.setText(R.id.tv_money, recharge.getValue());
        // Every row hides the gold icon of the shared item layout.
        ViewUtils.gone(holder.get(R.id.iv_gold), true);
    }

    /*******************************************VIP至尊*******************************************/
    public void initVipData(String date) {
        // A null or empty date leaves the text view unchanged.
        if(!TextUtils.isEmpty(date)) {
            tv_date.setText("(到期时间" + date + ")");
        }
    }
    /*******************************************pay*******************************************/
    private void showPayDialog(final int productId) {
        if (mPayTypes == null || mPayTypes.length == 0) {
            return;
        }
        DialogUtil.showChoosePayDialog(getContext(), mPayTypes, new BottomPopDialog.OnMenuClickListener<PayType>() {
            @Override
            public void onClick(Dialog dialog, int position, PayType payType) {
                dialog.dismiss();
                mPayPresenter.pay(payType.getId(), productId);
            }
        });
    }

    @Override
    public void initPayTypes(List<PayType> list) {
        if (list != null && list.size() > 0) {
            // Copies the list into an array for the chooser dialog. A null or empty list keeps the
            // previous array.
            mPayTypes = new PayType[list.size()];
            list.toArray(mPayTypes);
        }
    }

    /*******************************************VIP会员权益*******************************************/
    @Override
    public void init(List<Note> list) {
        // Returns early when the host activity is missing or finishing, because inflation and
        // image loading use it.
        if(list == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // Earlier notes are cleared so that a repeated callback does not duplicate them.
        ll_container_note.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Inflated with a null parent, so the item root's XML layout params are not applied.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.item_vip_note, null);
            TextView tv_vip_tip = linearLayout.findViewById(R.id.tv_vip_tip1);
            ImageView iv_vip_note = linearLayout.findViewById(R.id.iv_vip_note);
            tv_vip_tip.setText(list.get(i).getContent());
            ImageLoader.load(mActivity, iv_vip_note, list.get(i).getIconUrl());
            ll_container_note.addView(linearLayout);
        }
    }

}
