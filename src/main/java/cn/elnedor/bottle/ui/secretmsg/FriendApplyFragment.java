/*
 * Shows one friend application from the user given by the "targetUid" argument and lets the viewer
 * agree to it or refuse it. onCreate reads the uid, and initData asks FunPresenter for the
 * applicant's profile, which comes back through updateView. updateView fills in the profile and
 * calls refreshView to show either the two buttons or a result tip. Agree and refuse send status 1
 * or 2 through answerApply. A non-empty reply is read as the new status and shown, while an empty
 * reply closes the activity. mUser is the shared state, and the click handlers do nothing until
 * updateView has stored it.
 */
package cn.elnedor.bottle.ui.secretmsg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.FunPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.view.BaseFragment;

/**
 * 好友申请
 */
public class FriendApplyFragment extends BaseFragment implements UserView<User>{
	@Bind(R.id.iv_avatar)
	private ImageView mAvatar;
	@Bind(R.id.tv_nickname)
	private TextView mNickname;
	@Bind(R.id.tv_addr)
	private TextView mAddr;
	@Bind(R.id.iv_sex)
	private ImageView mSex;
	@Bind(R.id.tv_signature)
	private TextView mSign;
	@Bind(R.id.btn_refuse)
	private Button btn_refuse;
	@Bind(R.id.btn_agree)
	private Button btn_agree;
	
	@Bind(R.id.tv_tip)
	private TextView tv_tip;
	
	@Inject
	private FunPresenter mFunPresenter;
	
	private long mTargetUid;
	private User mUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initData so that mTargetUid is set. The fragment needs an arguments
		// bundle, and Bundle.getLong returns 0 if "targetUid" is missing.
		parseIntent();
	}
	
	private void parseIntent(){
		mTargetUid = getArguments().getLong("targetUid");
	}
	
	@Override
	protected void initData() {
		super.initData();
		mFunPresenter.getApplyInfo(this,mTargetUid);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_friend_apply;
	}
	
	@Override
	public void updateView(User origin, boolean isRefresh) {
		if(origin != null){
			mUser = origin;
			ImageLoader.loadRoundImg(mActivity,mAvatar,mUser.getHeadUrl(),8);
			mNickname.setText(mUser.getNickname());
			mAddr.setText(mUser.getCity());
			mSign.setText(mUser.getSignature());
			// Only sex 1 gets the male icon; every other value, including 0, gets the other icon.
			if(mUser.getSex() == 1){
				mSex.setBackgroundResource(R.drawable.ic_home_male);
			}else{
				mSex.setBackgroundResource(R.drawable.ic_home_femalemale);
			}
			refreshView(mUser);
		}
	}
	
	private void refreshView(User mUser){
		// Status 0 (pending) shows both buttons, 1 shows the agreed tip, and any other value is
		// shown as refused.
		if(mUser.getStatus() == 0){//未处理
			btn_refuse.setVisibility(View.VISIBLE);
			btn_agree.setVisibility(View.VISIBLE);
		}else if(mUser.getStatus() == 1){//已同意
			tv_tip.setText("已同意该申请");
			tv_tip.setVisibility(View.VISIBLE);
			btn_refuse.setVisibility(View.GONE);
			btn_agree.setVisibility(View.GONE);
		}else{//已拒绝
			tv_tip.setText("已拒绝该申请");
			tv_tip.setVisibility(View.VISIBLE);
			btn_refuse.setVisibility(View.GONE);
			btn_agree.setVisibility(View.GONE);
		}
	}
	
	@OnClick(R.id.btn_agree)
	public void onAgree(View v){
		// Ignores the click until updateView has stored the profile, because answer reads and
		// changes mUser.
		if(mUser != null){
			answer(1);
		}
	}
	
	@OnClick(R.id.btn_refuse)
	public void onRefuse(View v){
		if(mUser != null){
			answer(2);
		}
	}
	
	/**
	 * status is 1 for agree and 2 for refuse. A reply of "1", for example, is parsed to status 1,
	 * which hides both buttons and shows the agreed tip. A reply that is not an integer makes
	 * Integer.parseInt throw.
	 */
	private void answer(int status){
		mFunPresenter.answerApply(new ObjectView<String>() {
			@Override
			public void updateObj(String result, boolean isRefresh) {
				if(!TextUtils.isEmpty(result)){//更新申请状态
					mUser.setStatus(Integer.parseInt(result));
					refreshView(mUser);
				}else{
					mActivity.finish();
				}
			}
		},mTargetUid,status);
	}
	
	@Override
	public String getTitleString() {
		return "好友申请";
	}
}
