/*
 * Shows red packets in two swipeable tabs: type 0 for packets not yet received and type 1 for
 * received ones. Each tab is a RedItemView page with pull-to-refresh, load-more paging and empty
 * or error states. Both tabs share one RedpackPresenter that is keyed by type, and it tracks
 * paging per type through isFirstPage and resetPage. initTabLayout builds the two pages and then
 * posts the first load for each. RedViewCreator lays out rows by type: pending rows copy their
 * password to the clipboard when tapped, and received rows show the time they were taken.
 */
package cn.elnedor.bottle.ui.persion;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.Redpacket;
import cn.elnedor.bottle.presenter.RedpackPresenter;
import cn.elnedor.bottle.ui.base.RedpackView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItem;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItemAdapter;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;
import java.util.List;

public class MyRedFragment extends BaseFragment {

    @Bind(R.id.tab_red)
    private SmartTabLayout mTab;
    @Bind(R.id.vp_red)
    private ViewPager mViewPager;
    @Inject
    private RedpackPresenter mRedpackPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myred;
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.myred);
    }

    @Override
    protected void initData() {
        super.initData();
        initTitleMenu();
        initTabLayout();
    }

    private void initTitleMenu(){
        // The button is resized to a 20dp square icon, with a 15dp right margin set below.
        int size = DensityUtil.dp2px(getContext(),20);
        if(mActivity.getToolbar()==null){
            return;
        }
        Button menuLayout = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        menuLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = menuLayout.getLayoutParams();
        params.width = size;
        params.height = size;
        ((ViewGroup.MarginLayoutParams) params).rightMargin = DensityUtil.dp2px(getContext(),15);
        menuLayout.setLayoutParams(params);
        menuLayout.setBackgroundResource(R.drawable.ic_me_prompt);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog();
            }
        });
    }

    private void initTabLayout() {
        // The third argument is the presenter type key, and it also decides which row layout
        // RedViewCreator uses.
        final RedItemView redItemView1 = new RedItemView(getString(R.string.wait_receive), R.layout.fragment_record,0);
        RedItemView redItemView2 = new RedItemView(getString(R.string.has_receive), R.layout.fragment_record,1);
        final ViewPagerItemAdapter adapter = new ViewPagerItemAdapter(
                ViewPagerItems.with(getContext())
                .add(redItemView1)
                .add(redItemView2).create());
        mViewPager.setAdapter(adapter);
        mTab.setViewPager(mViewPager);
        // Posting delays the first loads until the current message has run, giving the pager time
        // to lay out its pages and call initiate. initiate sets refreshLayout, adapter and
        // mLoadMoreHelper, which the load callbacks use.
        mViewPager.post(() -> {
            mRedpackPresenter.load(redItemView1,0);
            mRedpackPresenter.load(redItemView2,1);
        });
    }

    private void showTipDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        // Only the positive button closes the dialog; it is passed a null click listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.tip_receive_red))
                .setPositiveButton(getString(R.string.has_know), getResources().getColor(R.color.blue_2dd5f6), null)
                .show();
    }

    class RedItemView extends ViewPagerItem implements RedpackView, SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener {

        private int type;
        private SwipeRefreshLayout refreshLayout;

        /**
         * Starts empty. loadSuccess appends each page to it and clear empties it.
         */
        BaseAdapter<Redpacket, BaseAdapter.DefaultViewHolder> adapter;

        private LoadMoreHelper mLoadMoreHelper;
        private EmptyViewHelper mViewHelper;

        protected RedItemView(CharSequence title, int layoutResource, int type) {
            super(title, 1, layoutResource);
            this.type = type;
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container) {
            // The page inflated by the superclass must contain layout_refresh and lv, which are
            // looked up below.
            final View view = super.initiate(inflater, container);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
            refreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
            refreshLayout.setOnRefreshListener(this);
            mViewHelper = new EmptyViewHelper(refreshLayout, this);

            ViewCreator<Redpacket,BaseAdapter.DefaultViewHolder> viewCreator = new RedViewCreator(type);
            ListView listView = (ListView) view.findViewById(R.id.lv);
            listView.setDivider(null);
            listView.setSelector(android.R.color.transparent);
            listView.setBackgroundResource(android.R.color.transparent);
            adapter = new BaseAdapter<>(new ArrayList<Redpacket>(), viewCreator);
            listView.setAdapter(adapter);
            // The helper calls back loadMore (this class is its listener) to request the next page
            // for this type.
            mLoadMoreHelper = new LoadMoreHelper(listView,this);
            return view;
        }

        @Override
        public void close() {

        }

        @Override
        public void loadSuccess(List<Redpacket> redpackets) {
            refreshLayout.setRefreshing(false);
            // A non-empty page is appended and paging continues. A null or empty page ends paging
            // without touching the list; the empty view appears only through showEmpty.
            if(redpackets!=null&&redpackets.size()>0){
                mViewHelper.reset();
                adapter.addData(redpackets);
                mLoadMoreHelper.loadMoreComplete();
            }else{
                mLoadMoreHelper.loadEnd();
            }
        }

        @Override
        public void showMsg(String msg) {
        }

        @Override
        public void loadFail() {
            refreshLayout.setRefreshing(false);
            // true is passed only when the failure happened past the first page.
            mLoadMoreHelper.loadMoreFail(!mRedpackPresenter.isFirstPage(type));
        }

        @Override
        public void showEmpty() {
            mViewHelper.showEmpty();
        }

        @Override
        public void showError() {
            // The full-screen error view is used only for the first page. Later pages keep the
            // rows already loaded and only mark load-more as failed.
            if(mRedpackPresenter.isFirstPage(type)) {
                mViewHelper.showError();
            }
            mLoadMoreHelper.loadMoreFail(!mRedpackPresenter.isFirstPage(type));
        }

        @Override
        public void clear() {
            mLoadMoreHelper.reset();
            // Replaces the data with an empty list; the diamond operator infers Redpacket from the
            // adapter type.
            adapter.update(new ArrayList<>());
        }

        @Override
        public void onRefresh() {
            // The load-more state is reset first, then this type's page, then a fresh load is
            // started. loadSuccess only appends, so old rows disappear only if the presenter also
            // calls clear.
            mLoadMoreHelper.reset();
            mRedpackPresenter.resetPage(type);
            mRedpackPresenter.load(this,type);
        }

        @Override
        public void loadMore() {
            mRedpackPresenter.load(this,type);
        }
    }

    class RedViewCreator implements ViewCreator<Redpacket,BaseAdapter.DefaultViewHolder>{

        /**
         * This field picks the row style. createHolder's own type parameter shadows it there only,
         * so bindData reads this field.
         */
        private int type;
        RedViewCreator(int type){
            this.type = type;
        }

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int type, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_redpacket, parent);
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder holder, final Redpacket data) {
            holder.setText(R.id.tv_name,data.getTitle());
            // Type 0 rows show the password and are clickable. Other types show only when the
            // packet was taken.
            if(type==0){
                holder.setText(R.id.tv_tip, "红包口令：");
                holder.setText(R.id.tv_key,data.getPassword());
                holder.get(R.id.rl_redpacket_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyText(mActivity,data.getPassword());
                        // equals(2) compares against a boxed Integer 2, and the null check stops
                        // equals being called on a null take type.
                        if(data.getTakeType()!=null && data.getTakeType().equals(2)){
                            String token = BottleApplication.getApp().getToken();
                            // The password and the app's current token are passed in the query
                            // string of the page that is opened.
                            String url = "https://wx.app.example/exchange/redpack?password=" + data.getPassword()+"&token="+token;
                            UIJumper.openWeb(mActivity,url,"红包提现");
                        }else{
                            // This resolves to the enclosing fragment's showMsg, not RedItemView's
                            // empty one, because RedViewCreator is not nested in RedItemView.
                            showMsg(getString(R.string.tip_receive_red_copy));
                        }


                    }
                });
            }else{
                // Example: a take time string T is shown as "领取时间：T".
                holder.setText(R.id.tv_tip,String.format("领取时间：%s",data.getTakeTimeStr()) );
            }
        }

        private void copyText(Context context, CharSequence text) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null, in which case nothing is copied.
            if (clipboard != null) {
                clipboard.setText(text);
            }
        }
    }
}
