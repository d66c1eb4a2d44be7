/*
 * Shows the closeness between the logged-in user and a target: a score board, the first-meeting
 * date, a day count, both avatars and a list of records that raised the value. initData reads
 * targetUid and nickname, sets a provisional title and asks the friend presenter for the data.
 * show then stores the result, retitles from the returned nickname and builds the views.
 */
package cn.elnedor.bottle.ui.persion;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.LoveData;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.ui.base.LoveView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.ScoreBoardView;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;

/**
 * 亲密度详细信息
 */
public class LoveInfoFragment extends BaseFragment implements LoveView {

    @Bind(
            R.id.iv_avator1
    ) private ImageView iv_avator1;
    @Bind(
            R.id.iv_avator2
    ) private ImageView iv_avator2;
    @Bind(
            R.id.lv
    ) private ListView lv;
    @Bind(
            R.id.iv_score
    ) private ScoreBoardView loveView;
    @Bind(
            R.id.tv_time
    ) private TextView tv_time;
    @Bind(
            R.id.tv_days
    ) private TextView tv_days;

    private BaseAdapter<LoveData.Record, BaseAdapter.DefaultViewHolder> mAdapter;

    @Inject private FriendPresenter mPresenter;

    private long mTargetId;
    /**
     * Data from the last show call; it is null until then, and refreshTitle and initDataView
     * assume it is set.
     */
    private LoveData mData;

    @Override protected int getLayoutId() {
        return R.layout.fragment_love_info;
    }

    @Override protected void initData() {
        super.initData();
        mTargetId = getArguments().getLong("targetUid");
        String nickname = getArguments().getString("nickname");
        // An empty or missing nickname keeps the default title until show replaces it.
        if (!TextUtils.isEmpty(nickname)) {
            mActivity.setTitle("我与" + nickname + "的亲密度");
        }
        mPresenter.getLovely(this, mTargetId);
    }

    private void refreshTitle() {
        mActivity.setTitle("我与" + mData.getTargetNickname() + "的亲密度");
    }

    /**
     * Builds a new adapter on each call, so a second show replaces the record list instead of
     * appending to it.
     */
    private void initDataView() {

        L.d("亲密度：" + mData.getLoveVal());
        loveView.setPrecent(mData.getLoveVal());
        tv_time.setText(mData.getFromDate() + " 我们在暖心话题瓶相识");
        tv_days.setText(String.valueOf(mData.getDays()));

        ImageLoader.loadAvatar(mActivity, iv_avator1, mData.getHeadUrl());
        ImageLoader.loadAvatar(mActivity, iv_avator2, mData.getTargetHeadUrl());

        ArrayList<LoveData.Record> recordList = mData.getRecordList();
        RecordViewCreator mCreator = new RecordViewCreator();
        mAdapter = new BaseAdapter<LoveData.Record, BaseAdapter.DefaultViewHolder>(recordList, mCreator);
        lv.setAdapter(mAdapter);
    }

    /**
     * A null result is ignored and the screen stays as it was.
     */
    @Override public void show(LoveData loveData) {
        if (loveData != null) {
            mData = loveData;
            refreshTitle();
            initDataView();
        }
    }

    /**
     * Row factory for the record list: inflates item_love_record and fills in the title, time and
     * gain.
     */
    private class RecordViewCreator
            implements ViewCreator<LoveData.Record, BaseAdapter.DefaultViewHolder> {

        @Override public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_love_record, parent);
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder mHolder, LoveData.Record mRecord) {
            mHolder.setText(R.id.tv_des, mRecord.getTitle());
            mHolder.setText(R.id.tv_time, mRecord.getCreateTimeStr());
            // The gain is prefixed with a plus, so a loveVal of 5 shows as +5 followed by the
            // closeness label.
            mHolder.setText(R.id.tv_count, "+" + mRecord.getLoveVal() + "亲密度");
        }
    }
}
