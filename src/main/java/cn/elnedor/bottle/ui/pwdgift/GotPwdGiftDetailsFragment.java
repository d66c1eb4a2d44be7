/*
 * Shows who has claimed one sent password gift: a header with the sender and gift details, and a
 * paged list of claimers with their voice records. The id read from the arguments in onCreate
 * drives two presenter requests in initData, one for the header and one for the first page of
 * claimers. The presenter then calls back into the view methods here. Pull-to-refresh resets the
 * presenter's page to 0, and scrolling to the bottom asks for the next page. The shared
 * PlayRecordViewHelper plays a row's record on tap and is stopped before any reload and on pause.
 */
package cn.elnedor.bottle.ui.pwdgift;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.GotPwdGiftDetails;
import cn.elnedor.bottle.model.bean.GotPwdGiftUser;
import cn.elnedor.bottle.presenter.PwdGiftPresenter;
import cn.elnedor.bottle.ui.base.GotPwdGiftDetailsView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.record.PlayRecordViewHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

public class GotPwdGiftDetailsFragment extends BaseFragment implements GotPwdGiftDetailsView, PageView<GotPwdGiftUser>, LoadMoreHelper.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.layout_refresh_empty)
    private SwipeRefreshLayout emptyRefreshLayout;
    //礼物发送表ID
    private long giftSendId;
    @Bind(R.id.iv_head_icon)
    private ImageView ivHeadIcon;
    @Bind(R.id.iv_pwd_gift)
    private ImageView ivPwdGift;
    @Bind(R.id.lv)
    private ListView listView;
    private BaseAdapter<GotPwdGiftUser, BaseAdapter.DefaultViewHolder> mAdapter;
    private EmptyViewHelper mEmptyViewHelper;
    private LoadMoreHelper mLoadMoreHeloper;
    @Inject
    private PwdGiftPresenter mPresenter;
    private PlayRecordViewHelper recordViewHelper;
    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout refreshLayout;
    @Bind(R.id.tv_nickname)
    private TextView tvNickName;
    @Bind(R.id.tv_pwd_gift_get_state)
    private TextView tvPwdGiftGetState;
    @Bind(R.id.tv_pwd_gift_name)
    private TextView tvPwdGiftName;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        parseIntent();
    }

    private void parseIntent() {
        // Requires arguments to have been set on the fragment. A missing "giftSendId" key yields
        // 0, which is then sent to the presenter as is.
        giftSendId = getArguments().getLong("giftSendId");
    }

    protected void initData() {
        super.initData();
        recordViewHelper = new PlayRecordViewHelper(getContext());
        refreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        emptyRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts empty and is filled only by loadSuccess appending pages.
        List arrayList = new ArrayList();
        ItemViewCreator itemViewCreator = new ItemViewCreator();
        listView.setSelector(new ColorDrawable(17170445));
        mAdapter = new BaseAdapter(arrayList, itemViewCreator);
        listView.setAdapter(mAdapter);
        mEmptyViewHelper = new EmptyViewHelper(emptyRefreshLayout, this);
        mLoadMoreHeloper = new LoadMoreHelper(listView, this);
        // The header and the claimer list are two independent requests, so their callbacks may
        // arrive in either order.
        mPresenter.gotPwdGiftDetails(this, giftSendId);
        mPresenter.getPwdGiftGotUserList(this, giftSendId);
    }

    public void initGotPwdGiftDetails(GotPwdGiftDetails gotPwdGiftDetails) {
        ImageLoader.loadRoundImg(mActivity, ivHeadIcon, gotPwdGiftDetails.getHeadUrl());
        tvNickName.setText(gotPwdGiftDetails.getNickname());
        ImageLoader.loadFitCenter(mActivity, ivPwdGift, gotPwdGiftDetails.getGiftImgUrl());
        tvPwdGiftName.setText(gotPwdGiftDetails.getGiftName());
        // Remaining is giftCount minus takeCount. With 10 gifts and 3 taken, the "getting" text
        // gets 10 and 7. With 10 taken or more, the "finished" text gets only 10.
        String string = gotPwdGiftDetails.getGiftCount() <= gotPwdGiftDetails.getTakeCount() ? getString(R.string.some_pwd_gift_get_finished, new Object[]{Integer.valueOf(gotPwdGiftDetails.getGiftCount())}) : getString(R.string.some_pwd_gift_getting, new Object[]{Integer.valueOf(gotPwdGiftDetails.getGiftCount()), Integer.valueOf(gotPwdGiftDetails.getGiftCount() - gotPwdGiftDetails.getTakeCount())});
        tvPwdGiftGetState.setText(string);
    }

    public void loadMore() {
        recordViewHelper.stop();
        mPresenter.getPwdGiftGotUserList(this, giftSendId);
    }

    public void loadSuccess(List<GotPwdGiftUser> list) {
        refreshLayout.setRefreshing(false);
        // An empty or null page marks the end of loading. It neither appends rows nor resets the
        // empty view.
        if (list == null || list.size() <= 0) {
            mLoadMoreHeloper.loadEnd();
            return;
        }
        mEmptyViewHelper.reset();
        // Rows are appended rather than replaced, so a refresh relies on clear() to drop the old
        // rows.
        mAdapter.addData(list);
        mLoadMoreHeloper.loadMoreComplete();
    }

    public void loadFail() {
        refreshLayout.setRefreshing(false);
        // The flag is true for every page after the first. It lets the helper treat a failed
        // follow-up page differently from a failed first load.
        mLoadMoreHeloper.loadMoreFail(!mPresenter.isFirstPage());
    }

    public void showEmpty() {
        mEmptyViewHelper.showEmpty();
    }

    public void showError() {
    }

    public void clear() {
        // Resets the load-more state together with the rows, so paging can restart after the list
        // is emptied.
        mLoadMoreHeloper.reset();
        mAdapter.update(new ArrayList());
    }

    public void onRefresh() {
        // Playback is stopped before the request because the rows may be replaced.
        recordViewHelper.stop();
        // Resetting to 0 makes the next request fetch the first page again.
        mPresenter.resetPage(0);
        mPresenter.getPwdGiftGotUserList(this, giftSendId);
    }

    public void onPause() {
        super.onPause();
        recordViewHelper.stop();
    }

    public int getLayoutId() {
        return R.layout.fragment_get_pwd_gift_details;
    }

    public String getTitleString() {
        return "领取详情";
    }


    /**
     * Builds one row per claimer. Each row holds the portrait, name, take time and the tappable
     * record area with its duration.
     */
    class ItemViewCreator implements ViewCreator<GotPwdGiftUser, BaseAdapter.DefaultViewHolder> {
        /**
         * One listener instance is shared by every row; the row's data travels in the view tag set
         * in bindData.
         */
        View.OnClickListener OnClickListener = new RecordClickListener();

        // Plays the voice record of the clicked item
        class RecordClickListener implements View.OnClickListener {
            RecordClickListener() {
            }

            public void onClick(View view) {
                // The cast relies on the listener being attached only to the ll_record view.
                recordViewHelper.play((LinearLayout) view);
            }
        }

        ItemViewCreator() {
        }

        public BaseAdapter.DefaultViewHolder createHolder(int i, ViewGroup viewGroup) {
            // Inflated without a parent, so the row layout's root layout parameters from XML are
            // not applied against the list.
            BaseAdapter.DefaultViewHolder defaultViewHolder = new BaseAdapter.DefaultViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_get_pwd_gift_user, null));
            BaseAdapter.DefaultViewHolder viewHolder = defaultViewHolder;
            viewHolder.hold(R.id.iv_portrait, R.id.tv_username, R.id.tv_time, R.id.ll_record, R.id.tv_record_duration, R.id.iv_play_record);
            return defaultViewHolder;
        }

        public void bindData(int i, BaseAdapter.DefaultViewHolder defaultViewHolder, GotPwdGiftUser gotPwdGiftUser) {
            ImageLoader.loadRoundImg(mActivity, (ImageView) defaultViewHolder.get(R.id.iv_portrait), gotPwdGiftUser.getHeadUrl());
            defaultViewHolder.setText(R.id.tv_username, gotPwdGiftUser.getNickname());
            defaultViewHolder.setText(R.id.tv_time, gotPwdGiftUser.getTakeTimeStr());
            // Appends a double-quote mark after the number, so a duration of 5 shows as 5".
            defaultViewHolder.setText(R.id.tv_record_duration, gotPwdGiftUser.getDuration() + "\"");
            // The tag is set on each bind, so a recycled row always carries the user it currently
            // shows.
            defaultViewHolder.get(R.id.ll_record).setTag(gotPwdGiftUser);
            defaultViewHolder.get(R.id.ll_record).setOnClickListener(OnClickListener);
        }
    }
}
