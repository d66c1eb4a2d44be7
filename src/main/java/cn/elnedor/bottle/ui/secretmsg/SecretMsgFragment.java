/*
 * Shows the private message thread with the user given by the "targetUid" argument and lets the
 * viewer send a new message. initData builds an empty list adapter, then asks SecretMsgPresenter
 * for the input hint (delivered to updateObj) and for page 1 of messages (delivered to
 * loadSuccess). A row is drawn on the left when its sender uid equals mTargetUid and on the right
 * otherwise. Sending checks the text against an 80 limit, and on reply reloads page 1 through
 * onRefresh and empties the input. Loaded messages are added to the adapter, and the list then
 * scrolls to its last row.
 */
package cn.elnedor.bottle.ui.secretmsg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.SecretMsg;
import cn.elnedor.bottle.model.bean.SecretMsgTip;
import cn.elnedor.bottle.presenter.SecretMsgPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.StringUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看私密留言
 */
public class SecretMsgFragment extends BaseFragment implements ObjectView<SecretMsgTip>,
	SwipeRefreshLayout.OnRefreshListener, PageView<SecretMsg>{
	@Inject
	private SecretMsgPresenter mMsgPresenter;
	
	@Bind(R.id.ev_Message)
	private EditText ev_Message;
	
	@Bind(R.id.layout_refresh)
	private SwipeRefreshLayout mRefreshLayout;
	
	@Bind(R.id.lv)
	private ListView mListView;
	private long mTargetUid;
	private String mNickname;
	
	private BaseAdapter<SecretMsg, BaseAdapter.DefaultViewHolder> mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();
		// parseIntent runs first so that the title can use the "nickname" argument.
		mActivity.setTitle(mNickname);
	}
	
	private void parseIntent(){
		mTargetUid = getArguments().getLong("targetUid");
		mNickname = getArguments().getString("nickname");
	}
	
	@Override
	protected void initData() {
		super.initData();
		initListView();
		// Two separate requests: the hint arrives in updateObj and the messages arrive in
		// loadSuccess.
		mMsgPresenter.getSendVdata(this, mTargetUid);
		mMsgPresenter.getSecretMsgs(this, mTargetUid, 1);
	}
	
	private void initListView() {
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
		mRefreshLayout.setPadding(0,0,0,0);
		// The pull gesture is turned off. In this class onRefresh runs only from the send
		// callback.
		mRefreshLayout.setEnabled(false);
		List<SecretMsg> secretMsgs = new ArrayList<>();
		ItemViewCreator creator = new ItemViewCreator();
		mListView.setDivider(null);
		mListView.setSelector(android.R.color.transparent);
		mListView.setBackgroundResource(android.R.color.transparent);
		mAdapter = new BaseAdapter<>(secretMsgs, creator);
		mListView.setAdapter(mAdapter);
	}
	
	class ItemViewCreator implements ViewCreator<SecretMsg, BaseAdapter.DefaultViewHolder> {
		@Override
		public BaseAdapter.DefaultViewHolder createHolder(int viewType, ViewGroup parent) {
			return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_secretmsg, parent);
		}
		
		@Override
		public void bindData(int position, BaseAdapter.DefaultViewHolder holder, final SecretMsg data) {
			// A message sent by the other user goes in the left layout, and its avatar opens that
			// user's page. Any other sender goes in the right layout, and its avatar opens the
			// sender's own uid.
			if(data.getUid() == mTargetUid){
				holder.get(R.id.ll_left_msg).setVisibility(View.VISIBLE);
				holder.get(R.id.ll_right_msg).setVisibility(View.GONE);
				holder.setText(R.id.tv_content_left, data.getContent());
				holder.setText(R.id.tv_time_left,data.getCreateTimeStr());
				ImageLoader.loadRoundImg(mActivity,(ImageView)holder.get(R.id.iv_avatar_left),data.getHeadUrl(),8);
				// The listener is set again on every bind, so a reused row never keeps a click
				// target from an earlier message.
				holder.get(R.id.iv_avatar_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳到对方home页
						UIJumper.OpenFunByUID(mActivity, mTargetUid);
					}
				});
			}else{
				holder.get(R.id.ll_left_msg).setVisibility(View.GONE);
				holder.get(R.id.ll_right_msg).setVisibility(View.VISIBLE);
				holder.setText(R.id.tv_content_right, data.getContent());
				holder.setText(R.id.tv_time_right,data.getCreateTimeStr());
				ImageLoader.loadRoundImg(mActivity,(ImageView)holder.get(R.id.iv_avatar_right),data.getHeadUrl(),8);
				holder.get(R.id.iv_avatar_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳到自己home页
						UIJumper.OpenFunByUID(mActivity, data.getUid());
					}
				});
			}
		}
	}

	@Override
	public void updateObj(SecretMsgTip origin, boolean isRefresh) {
		if(origin != null){
			// A null tip leaves the current hint unchanged.
			ev_Message.setHint(origin.getSendNote());
		}
	}
	
	@OnClick(2131296404)
	public void onClickCode(View v) {
		String content = ev_Message.getText().toString();
		// Empty input is ignored without any message.
		if (!TextUtils.isEmpty(content)) {
			// The limit applies to the count from StringUtil.getChineseCount. A count of exactly
			// 80 is still sent, and 81 is rejected with a message.
			if(StringUtil.getChineseCount(content) > 80){
				showMsg("发送内容不能超过80长度");
				return;
			}
			mMsgPresenter.sendMsg(new ObjectView<String>() {
				@Override
				public void updateObj(String origin, boolean isRefresh) {
					// The reply string is not used. Any reply reloads page 1 and then empties the
					// input box.
					onRefresh();
					ev_Message.setText("");
				}
			}, mTargetUid, content);
		}
	}
	
	@Override
	public void onRefresh() {
		mMsgPresenter.getSecretMsgs(this, mTargetUid, 1);
	}


	@Override
	public void loadSuccess(List<SecretMsg> data) {
		mRefreshLayout.setRefreshing(false);
		// A null or empty page adds nothing, but the spinner is still stopped and the list still
		// scrolls.
		if (data != null && data.size() > 0) {
			mAdapter.addData(data);
		}
		scrollListViewToBottom();
	}
	
	private void scrollListViewToBottom() {
		// Posting waits until the list has processed the new adapter data. getCount()-1 is the
		// last row; for example, 12 messages select index 11.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setSelection(mAdapter.getCount()-1);
			}
		});
	}
	
	@Override
	public void loadFail() {

	}

	@Override
	public void showEmpty() {

	}

	@Override
	public void showError() {

	}

	@Override
	public void clear() {
		// Replaces the adapter contents with a new empty list through update rather than adding to
		// it.
		List<SecretMsg> datas = new ArrayList<>();
		mAdapter.update(datas);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_secretmsg;
	}
}
