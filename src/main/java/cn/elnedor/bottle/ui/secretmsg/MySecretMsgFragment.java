package cn.elnedor.bottle.ui.secretmsg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.SecretMsgPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.RecycleViewBaseAdapter;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.RecyclerViewDivider;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友
 */
public class MySecretMsgFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		RecycleViewBaseAdapter.OnLoadMoreListener, PageView<User> {
	
	@Bind(R.id.layout_refresh_empty)
	private SwipeRefreshLayout mEmptyRefreshLayout;
	
	@Bind(R.id.layout_refresh)
	private SwipeRefreshLayout mRefreshLayout;
	
	@Bind(R.id.lv)
	private SwipeMenuRecyclerView mListView;
	
	@Bind(R.id.bg_empty)
	private View mEmptyBg;
	
	@Inject
	private SecretMsgPresenter mMsgPresenter;
	
	/**
	 * Binds one friend row: name, unread count badge, sex icon and avatar.
	 */
	class MsgAdapter extends RecycleViewBaseAdapter<User> {
		
		public MsgAdapter(Context context, List<User> mDatas, boolean canLoadMore, OnLoadMoreListener listener) {
			super(context, mDatas, canLoadMore, listener);
		}
		
		@Override
		protected int getItemLayoutId() {
			return R.layout.item_secret_friend;
		}
		
		@Override
		protected void convert(ViewHolder holder, User obj, int position) {
			holder.setText(R.id.tv_name,obj.getNickname());
			holder.setText(R.id.tv_count,String.valueOf(obj.getMsgCount()));
			// The count text is always set, but the badge is shown only when the count is above 0.
			if(obj.getMsgCount() > 0){
				holder.getView(R.id.tv_count).setVisibility(View.VISIBLE);
			}else{
				holder.getView(R.id.tv_count).setVisibility(View.GONE);
			}
			// Sex 2 shows the female icon. Every other value, including 0, shows the male icon.
			if(obj.getSex() == 2){
				holder.setBackgroundResource(R.id.iv_sex,R.drawable.ic_home_femalemale);
			}else{
				holder.setBackgroundResource(R.id.iv_sex,R.drawable.ic_home_male);
			}
			ImageLoader.loadRoundImg(mActivity, (ImageView) holder.getView(R.id.iv_avator), obj.getHeadUrl(), 8);
		}
	}
	
	private MsgAdapter mAdapter;
	
	private List<User> mUsers;


	@Override
	public String getTitleString() {
		return BottleApplication.getApp().getString(R.string.mysecret);
	}

	@Override
	protected void initData() {
		super.initData();
		initListView();
		// initListView must run first because onRefresh calls mAdapter.reset().
		onRefresh();
	}
	
	private void initListView() {
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
		mUsers = new ArrayList<>();
		mAdapter = new MsgAdapter(mActivity,mUsers, true, this);
		mListView.setAdapter(mAdapter);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mListView.addItemDecoration(new RecyclerViewDivider(mActivity,LinearLayoutManager.VERTICAL,2, ContextCompat.getColor(mActivity,R.color.split_line)));
		mListView.setSwipeMenuCreator(createSwipeMenuCreator());
		mListView.setSwipeMenuItemClickListener(createMenuItemClickListener());
		mAdapter.setOnItemClickListener(new RecycleViewBaseAdapter.OnItemClickListener<User>() {
			@Override
			public void onItemClick(RecycleViewBaseAdapter.ViewHolder holder, User user, int position) {
				// The unread count is set to 0 only locally after opening the chat, and the whole
				// list is redrawn to hide the badge.
				mMsgPresenter.start2Chat(user.getUid(),user.getNickname());
				//更新消息数量
				mAdapter.getItem(position).setMsgCount(0);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private SwipeMenuCreator createSwipeMenuCreator(){
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
				//Right
				SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
				// The 80dp width is converted to pixels so the delete button keeps the same
				// physical width on every screen density.
				deleteItem.setText("删除")
						.setTextSize(16)
						.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
						.setWidth(DensityUtil.dp2px(mActivity,80))
						.setTextColor(Color.WHITE)
						.setBackground(R.drawable.selector_red);
				swipeRightMenu.addMenuItem(deleteItem);
			}
		};
		return swipeMenuCreator;
	}
	
	private SwipeMenuItemClickListener createMenuItemClickListener(){
		return new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(SwipeMenuBridge menuBridge) {
				menuBridge.closeMenu();
				// RecyclerView can report -1 (NO_POSITION) here. That value, or any position past
				// the end of mUsers, is ignored.
				int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
				if(mUsers != null && adapterPosition >= 0
						&& adapterPosition < mUsers.size()){
					User user =  mUsers.get(adapterPosition);
					if(user != null){
						removeItem(adapterPosition,user.getUid());
					}
				}
			}
		};
	}
	
	/**
	 * The position is captured when the swipe happens and is used unchanged when the callback
	 * arrives. The row is removed only when the presenter reports isRefresh as true.
	 */
	private void removeItem(final int position,long friendUid){
		mMsgPresenter.removeUser(new ObjectView<String>(){

			@Override
			public void updateObj(String origin, boolean isRefresh) {
				if(isRefresh){
					mAdapter.remove(position);
					mAdapter.loadMoreComplete();
				}
			}
		},friendUid);
	}

	@Override
	public void loadMore() {
		// false asks the presenter for the next page.
		mMsgPresenter.getUsers(this,false);

	}

	@Override
	public void onRefresh() {
		// The adapter's load-more state is reset before true asks for the first page again.
		mAdapter.reset();
		mMsgPresenter.getUsers(this, true);
	}

	@Override
	public void loadSuccess(List<User> data) {
		loadComplete();
		// A non-empty page is appended. Loading ends once the presenter reports that everything is
		// loaded; loadEnd gets true only when past the first page.
		if(data != null && data.size() > 0){
			mAdapter.addData(data);
			mAdapter.loadMoreComplete();
			if(mMsgPresenter.isLoadAll()){
				mAdapter.loadEnd(!mMsgPresenter.isFirstPage());
			}
		}else{
			// An empty or null page also ends loading.
			mAdapter.loadEnd(!mMsgPresenter.isFirstPage());
		}
	}

	@Override
	public void loadFail() {
		loadComplete();
	}

	@Override
	public void showEmpty() {
		loadComplete();
	}

	@Override
	public void showError() {

	}

	@Override
	public void clear() {
		mAdapter.reset();
		mUsers.clear();
		mAdapter.setNewData(mUsers);
	}

	/**
	 * Only stops the spinner on mRefreshLayout.
	 */
	private void loadComplete(){
		mRefreshLayout.setRefreshing(false);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_secretmsg_list;
	}
}
