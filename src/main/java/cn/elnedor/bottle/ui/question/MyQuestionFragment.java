/*
 * Lists the logged-in user's own questions, either those they asked or those they were asked, in
 * one fragment whose mode comes from the "type" argument. onCreate reads the mode and sets the
 * title, then initData builds the list and calls onRefresh, and load sends the request that
 * matches the mode. Results come back through the PageView callbacks, which append rows and drive
 * the refresh, load-more and empty views. Tapping a row opens the question detail. An
 * OnRefreshAnswerEvent updates the status of any matching row in place.
 */
package cn.elnedor.bottle.ui.question;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Question;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.QuestionPresenter;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyQuestionFragment extends BaseFragment
        implements PageView<Question>
        , SwipeRefreshLayout.OnRefreshListener
        , LoadMoreHelper.OnLoadMoreListener{

    /**
     * Read from the boolean "type" argument; a missing argument gives false, which means answer
     * mode.
     */
    private boolean isAsk;

    /**
     * Picks the title resource by mode, so it only gives the right text once onCreate has set
     * isAsk.
     */
    @Override
    public String getTitleString() {
        if(isAsk()){
            return BottleApplication.getApp().getString(R.string.i_ask);
        }else{
            return BottleApplication.getApp().getString(R.string.i_answer);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Must be set before setTitle below, which reads it through getTitleString.
        isAsk = bundle.getBoolean("type");
        mActivity.setTitle(getTitleString());
    }

    private boolean isAsk(){
        return isAsk;
    }

    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.lv)
    private ListView mListView;

    private BaseAdapter<Question,BaseAdapter.DefaultViewHolder> mAdapter;

    private LoadMoreHelper mLoadMoreHelper;
    private EmptyViewHelper mViewHelper;

    @Inject
    private QuestionPresenter mPresenter;

    @Override
    protected void initData() {
        super.initData();

        initListView();

        onRefresh();
    }

    private void initListView() {
        mListView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setDividerHeight(DensityUtil.dp2px(mActivity,6));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6,
                R.color.blue_2dd5f6,
                R.color.blue_2dd5f6,
                R.color.blue_2dd5f6);
        mViewHelper = new EmptyViewHelper(mRefreshLayout,this);
        List<Question> list = new ArrayList<>();
        ViewCreator<Question,BaseAdapter.DefaultViewHolder> creator = new QuestionViewCreator();
        mAdapter = new BaseAdapter<>(list,creator);
        mListView.setAdapter(mAdapter);
        mLoadMoreHelper = new LoadMoreHelper(mListView,this);

        // Opens the tapped question; the flag passed is the inverse of isAsk, so it is true in
        // answer mode.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Question question = mAdapter.getItem(position);
                go2Details(question);
            }
        });
    }

    private void go2Details(Question question) {
        UIJumper.go2Question(mActivity,question,!isAsk);
    }

    private void load(boolean isRefresh){

        // Ask mode loads the user's own questions. Answer mode loads answers for the logged-in
        // uid, and with no logged-in user no request is sent at all.
        if(isAsk){
            mPresenter.getMyQuestions(this,isRefresh);
        }else{
            User user = UserDM.getInstance().getLoginUser();
            if(user != null){
                long uid = user.getUid();
                mPresenter.getMyAnswer(this,uid,isRefresh);
            }
        }

        // A refresh also resets the load-more helper, so paging can run again after an earlier
        // loadEnd.
        if(isRefresh){
            mLoadMoreHelper.reset();
        }

    }

    @Override
    public void onRefresh() {
        load(true);
    }

    @Override
    public void loadMore() {
        load(false);
    }

    private void loadComplete(){
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadSuccess(List<Question> list) {
        loadComplete();

        // A non-empty page is appended and load-more re-armed; paging closes when the presenter
        // reports all loaded or when a page comes back empty. The loadEnd argument is false only
        // on the first page.
        if(list != null && list.size() > 0){
            mViewHelper.reset();
            mAdapter.addData(list);
            mLoadMoreHelper.loadMoreComplete();
            if (mPresenter.isLoadAll()) {
                mLoadMoreHelper.loadEnd(!mPresenter.isFirstPage());
            }
        }else {
            mLoadMoreHelper.loadEnd(!mPresenter.isFirstPage());
        }
    }

    @Override
    public void loadFail() {
        loadComplete();
        // Re-arms load-more after a failure and shows the error view only when the failure was
        // past the first page.
        mLoadMoreHelper.loadMoreComplete();
        if (!mPresenter.isFirstPage()) {
            mViewHelper.showError();
        }
    }

    @Override
    public void showEmpty() {
        // The empty message follows the mode: no questions asked yet in ask mode, no questions
        // received yet in answer mode.
        mViewHelper.showEmpty(R.drawable.ic_question_empty,isAsk?"还没向瓶友发起过提问哦~":"还没收到瓶友的提问哦~");
    }

    @Override
    public void showError() {
        if (!mPresenter.isFirstPage()) {
            mViewHelper.showError();
        }
    }

    @Override
    public void clear() {
        mLoadMoreHelper.reset();
        mAdapter.update(new ArrayList<Question>());
    }

    /**
     * Runs on the main thread and is skipped once the activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnRefreshAnswerEvent event) {

        if (!mActivity.isFinishing()) {
            updateQuestionStatus(event.questionId,event.refuse);
        }

    }


    /**
     * Does nothing before the adapter exists. Otherwise it scans every loaded row and redraws each
     * one whose id matches, setting status 2 when refused and 1 otherwise, then showing that
     * status text in gray; for example, refuse=true gives status 2.
     */
    private void updateQuestionStatus(long questionId,boolean refuse){
        if(mAdapter == null){
            return;
        }

        int count = mAdapter.getCount();
        for(int i = 0;i < count;i ++){
            Question mQuestion = mAdapter.getItem(i);
            if(mQuestion != null && mQuestion.getId() == questionId){
                // Final copy of the loop index for use inside the listener.
                final int position = i;
                ViewUtils.updateOne(mListView, i, mQuestion, new ViewUtils.IUpdateListener<Question>() {
                    @Override
                    public void update(View view, Question time) {

                        // Checked again against the current adapter, since the list can change
                        // before the row is redrawn.
                        if(position >= 0 && position < mAdapter.getCount()){
                            if(mAdapter.getItem(position) != null){
                                mAdapter.getItem(position).setStatus(refuse?2:1);
                                TextView tv_status = view.findViewById(R.id.tv_status);
                                tv_status.setText(mAdapter.getItem(position).getStatusStr());
                                tv_status.setTextColor(getResources().getColor(R.color.gray_999999));
                            }
                        }

                    }

                });
            }
        }

    }


    private class QuestionViewCreator implements
            ViewCreator<Question,BaseAdapter.DefaultViewHolder>{

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.
                    create(getContext(),R.layout.item_question_my,parent);
        }

        @Override
        public void bindData(int position,BaseAdapter.DefaultViewHolder holder, Question data) {

            holder.setText(R.id.tv_name,data.getNickname());
            ImageLoader.loadRoundImg(mActivity,(ImageView)holder.get(R.id.iv_avator),
                    data.getHeadUrl(),8);
            holder.setText(R.id.tv_status,data.getStatusStr());
            holder.setText(R.id.tv_time,data.getCreateTimeStr());

            // Public questions hide the private flag; private ones show it.
            if(data.isPublic()){
                ViewUtils.gone(holder.get(R.id.tv_flag), true);
                holder.setText(R.id.tv_content,data.getTitle());
            }else{
                ViewUtils.gone(holder.get(R.id.tv_flag), false);
                // leading full-width spaces leave room for the private flag
                holder.setText(R.id.tv_content,"　　" + data.getTitle());
            }

            // Answered or refused questions get gray status text; every other status is shown in
            // green.
            if(data.isAnswered() || data.isRefused()){
                ((TextView) holder.get(R.id.tv_status)).setTextColor(getResources().getColor(R.color.gray_999999));
            }else{
                ((TextView) holder.get(R.id.tv_status)).setTextColor(getResources().getColor(R.color.color_green_00d3a9));
            }

            // Shows the listener count only when it is above zero, and clears it otherwise so
            // recycled rows stay correct.
            if(data.getPayPlayCount() > 0){
                holder.setText(R.id.tv_tip,"偷偷听" + data.getPayPlayCount());
            }else{
                holder.setText(R.id.tv_tip,"");
            }

            TextView tv_gold = (TextView) holder.get(R.id.tv_gold);

            // Ask mode shows the bean price with a bean icon, and answer mode shows diamonds with
            // an income icon in blue. setBounds is needed because setCompoundDrawables draws each
            // drawable at its own bounds.
            if(isAsk){
                Drawable drawable = getResources().getDrawable(R.drawable.icon_warm_beans);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_gold.setCompoundDrawables(null,null,drawable,null);
                tv_gold.setText(data.getBeanCount() + getString(R.string.gold));
            }else{
                Drawable drawable = getResources().getDrawable(R.drawable.ic_me_income_list);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_gold.setCompoundDrawables(null,null,drawable,null);
                tv_gold.setText(data.getDiamondCount() + "钻石");
                tv_gold.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
            }

        }
    }




    @Override
    protected int getLayoutId() {
        // Supplies this fragment's layout, which provides the refresh layout and list that are
        // bound above.
        return R.layout.fragment_record;
    }
}
