/*
 * Shows the user's gold balance and a list of recharge products, and turns a tap on a product into
 * a purchase. initData sets up the toolbar details button and asks the presenters for products and
 * pay types. onResume re-reads the wallet every time the fragment returns to the foreground. The
 * presenters answer through update, initPayTypes and updateWallet. The pay types are kept in
 * mPayTypes, which showPayDialog reads later, so a product tapped before the pay types arrive does
 * nothing.
 */
package cn.elnedor.bottle.ui.persion;

import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.Menu;
import cn.elnedor.bottle.model.bean.PayType;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.presenter.PayPresenter;
import cn.elnedor.bottle.presenter.WalletPresenter;
import cn.elnedor.bottle.ui.base.PayView;
import cn.elnedor.bottle.ui.base.ProductsView;
import cn.elnedor.bottle.ui.base.WalletView;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.StringUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import java.util.ArrayList;
import java.util.List;

public class MyGoldFragment extends BaseFragment implements ViewCreator<Menu,BaseAdapter.DefaultViewHolder>, WalletView, ProductsView,PayView {

    @Bind(R.id.tv_gold)
    private TextView mGoldView;

    @Bind(R.id.lv)
    private ListView mListView;

    @Inject
    private WalletPresenter mWalletPresenter;

    @Inject
    private PayPresenter mPayPresenter;

    /**
     * Stays null until initPayTypes receives a non-empty list, and keeps its last value if a later
     * list is null or empty.
     */
    private PayType mPayTypes[];


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mygold;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once in initData, so the balance is re-read whenever
        // the user comes back to this screen.
        mWalletPresenter.refreshWallet2(this);
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.mygold);
    }

    @Override
    protected void initData() {
        super.initData();
        initTitleMenu();
        mWalletPresenter.refreshProducts(this);
        // The answer arrives asynchronously through initPayTypes, independent of the products
        // request above.
        mPayPresenter.intiPayType(this);
    }

    private void initTitleMenu(){
        // With no toolbar the details button is simply not set up; the rest of the screen still
        // works.
        if(mActivity.getToolbar()==null){
            return;
        }
        Button menuLayout = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        if(menuLayout!=null) {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setText(getString(R.string.details));
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The income screen opens the same records page with 3 and 2 for its two
                    // lists; this screen passes 1.
                    UIJumper.showRecords(MyGoldFragment.this.getActivity(), 1);
                }
            });
        }
    }

    @Override
    public BaseAdapter.DefaultViewHolder createHolder(int type, ViewGroup parent) {
        return BaseAdapter.DefaultViewHolder.create(this.getContext(), R.layout.item_recharge, parent);
    }

    @Override
    public void bindData(int position, BaseAdapter.DefaultViewHolder holder, Menu data) {
        holder.setText(R.id.tv_value,data.getName());
        holder.setText(R.id.tv_tip,data.getTip());
        holder.setText(R.id.tv_money, data.getValue());
    }

    @Override
    public void updateWallet(Wallet wallet) {
        if(wallet!=null){
            // A null wallet leaves whatever balance text was shown before.
            mGoldView.setText(String.valueOf(wallet.getLeftBean()));
        }
    }

    private void showPayDialog(final int gearId){
        // Guards against tapping a product before initPayTypes has stored any pay types; the tap
        // is then silently ignored.
        if(mPayTypes==null||mPayTypes.length==0){
            return;
        }
        DialogUtil.showChoosePayDialog(getContext(), mPayTypes, new BottomPopDialog.OnMenuClickListener<PayType>() {
            @Override
            public void onClick(Dialog dialog, int position, PayType data) {
                // The chooser is dismissed before the purchase starts, and the purchase is
                // submitted with both the chosen pay type id and the product id captured when the
                // row was built.
                dialog.dismiss();
                mPayPresenter.buy(data.getId(),gearId);
            }
        });
    }

    private void initRechargeList(final List<Product> p){
        // A null list leaves the current adapter in place. An empty list installs an empty
        // adapter.
        if(p==null){
            return;
        }

        int red = getResources().getColor(R.color.red_ff6978);
        final List<Menu> list = new ArrayList<>();
        for (int i = 0; i < p.size(); i++) {
            final Product product = p.get(i);

            // Each listener captures its own final product, so a tap on row i sends that row's
            // product id and not the last one in the loop.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPayDialog(product.getId());
                }
            };
            Menu menu;
            if(product.getFreeAmount()==0) {  //无赠送
                menu = new Menu(R.drawable.ic_me_list2, product.getAmount()+getString(R.string.gold),
                        TextUtils.isEmpty(product.getNote())?"":"("+product.getNote()+")", product.getPrice(), listener);
            }else {  //有赠送
                // Example: amount 100 and free 20 give the text "100+20" plus the gold label, and
                // "+20" and the red colour are passed to StringUtil.getFgStyle as the highlighted
                // part. A note "hot" becomes the tip "(hot)", and an empty note gives an empty
                // tip.
                SpannableStringBuilder name = StringUtil.getFgStyle(product.getAmount()+"+"+product.getFreeAmount()+
                                getString(R.string.gold), "+" + product.getFreeAmount(), red);
                menu = new Menu(R.drawable.ic_me_list2,name,
                        TextUtils.isEmpty(product.getNote())?"":"("+product.getNote()+")", product.getPrice(), listener);
            }
            list.add(menu);
        }
        // A new adapter is built on every update call, so each products response replaces the
        // whole list instead of appending to it.
        BaseAdapter<Menu,BaseAdapter.DefaultViewHolder> adapter = new BaseAdapter<>(list, this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, so rows and
                // listeners stay in step. A null listener is ignored.
                View.OnClickListener listener = list.get(position).getListener();
                if(listener!=null){
                    listener.onClick(view);
                }
            }
        });
    }

    @Override
    public void update(List<Product> products) {
        initRechargeList(products);
    }

    @Override
    public void initPayTypes(List<PayType> payTypes) {
        if(payTypes!=null&&payTypes.size()>0) {
            // toArray fills this array in place because it is exactly the list's size.
            mPayTypes = new PayType[payTypes.size()];
            payTypes.toArray(mPayTypes);
        }
    }
}
