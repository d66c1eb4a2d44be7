/*
 * Shows the find screen's menu entries with their tip texts and forwards taps to TaskPresenter.
 * Each time the fragment resumes visible it asks the presenter for task progress and tips, passing
 * itself as the receiver. FindData results arrive through updateObj and go to initTaskTips, which
 * fills the tip labels and shows or hides menu rows by the data's flags. initTaskInfo separately
 * fills the task progress label and toggles the first menu row. Menu taps are bound by @OnClick
 * and are ignored while the presenter is null.
 */
package cn.elnedor.bottle.ui.find;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.bean.ChatTask;
import cn.elnedor.bottle.model.bean.FindData;
import cn.elnedor.bottle.presenter.TaskPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;

public class FindFragment extends BaseFragment implements ObjectView<FindData> {

    @Bind(R.id.rl_menu1)
    private RelativeLayout rl_menu1;

    @Bind(R.id.rl_menu2)
    private RelativeLayout rl_menu2;

    @Bind(R.id.rl_menu7)
    private RelativeLayout rl_menu7;

    @Bind(R.id.rl_menu8)
    private RelativeLayout rl_menu8;

    @Bind(R.id.tv_menu1_tip1)
    private TextView mTipView1;

    @Bind(R.id.tv_menu2_tip1)
    private TextView mTipView2;

    @Bind(R.id.tv_menu3_tip1)
    private TextView mTipView3;

    @Bind(R.id.tv_menu4_tip1)
    private TextView mTipView4;

    @Bind(R.id.tv_menu1_tip2)
    private TextView mTaskView;

    @Bind(R.id.tv_menu7_tip1)
    private TextView mTipView7;

    @Inject
    private TaskPresenter mTaskPresenter;

    /**
     * Set on every initTaskTips call, so it becomes null when null data arrives.
     */
    private FindData mData;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onResumeVisible() {
        super.onResumeVisible();
        // Both requests rerun on every visible resume, so the labels refresh after returning to
        // this screen.
        if (mTaskPresenter != null) {
            mTaskPresenter.getTaskInfo(this);
            mTaskPresenter.getTaskTips(this);
        }
    }

    @OnClick(R.id.rl_menu2)
    public void onMenu2(View view) {
        if (mTaskPresenter != null) {
            mTaskPresenter.go2GuessSong();
        }
    }

    @OnClick(R.id.rl_menu4)
    public void onMenu4(View view) {
        if (mTaskPresenter != null) {
            mTaskPresenter.openQuestion(true);
        }
    }

    @OnClick(R.id.rl_menu5)
    public void onMenu5(View view) {
        if (mTaskPresenter != null) {
            mTaskPresenter.openQuestion(false);
        }
    }

    @OnClick(R.id.rl_menu3)
    public void onMenu3(View view) {
        if (mTaskPresenter != null) {
            mTaskPresenter.go2Invitate();
        }
    }

    @OnClick(R.id.rl_menu7)
    public void onMenu7(View view) {
        if (mTaskPresenter != null) {
            mTaskPresenter.go2FunMeet();
        }
    }

    @OnClick(R.id.rl_menu8)
    public void onMenu8(View view) {
        if (mTaskPresenter != null) {
            mTaskPresenter.go2FindQuestion();
        }
    }

    /**
     * Formats progress as "finished/total", for example 1 finished of 3 gives "1/3", and calls
     * ViewUtils.gone with false when a task exists or true when it is null.
     */
    public void initTaskInfo(ChatTask chatTask) {

        // Stays as the label text when chatTask is null, even though the first menu row is passed
        // to ViewUtils.gone with true in that case.
        String tips = "0/3";

        if (chatTask != null) {
            ViewUtils.gone(rl_menu1, false);
            tips = chatTask.getFinishNum() + "/" + chatTask.getTaskNum();
        } else {
            ViewUtils.gone(rl_menu1, true);
        }

        refreshTaskData(tips);
    }

    /**
     * All four tips default to empty strings, so null data clears the labels rather than keeping
     * old text.
     */
    public void initTaskTips(final FindData task) {

        mData = task;

        String tips1 = "";
        String tips2 = "";
        String tips3 = "";
        String tips4 = "";//文章

        if (task != null) {
            tips1 = task.getDayAwardTips();
            tips2 = task.getSongGameTips();
            tips3 = task.getInviteFriendTips();
            tips4 = task.getArticleTips();

            // Attached only for non-null data; a listener from an earlier non-null call stays in
            // place after a later null call, and it reads the note from the task it captured.
            rl_menu1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTipDialog(task.getDayAwardNote());
                }
            });

        }

        mTipView1.setText(tips1);
        mTipView2.setText(tips2);
        mTipView3.setText(tips3);
        mTipView7.setText(tips4);

        // Each row is passed to ViewUtils.gone with false only when the data is non-null and its
        // flag is set, and with true otherwise, including for null data.
        if (task != null && task.isShowSongGame()) {
            ViewUtils.gone(rl_menu2, false);
        } else {
            ViewUtils.gone(rl_menu2, true);
        }

        if (task != null && task.isShowInterest()) {
            ViewUtils.gone(rl_menu7, false);
        } else {
            ViewUtils.gone(rl_menu7, true);
        }

        if (task != null && task.isShowQuestion()) {
            ViewUtils.gone(rl_menu8, false);
        } else {
            ViewUtils.gone(rl_menu8, true);
        }

    }

    private void refreshTaskData(String tips) {
        mTaskView.setText(tips);
    }


    private void showTipDialog(String content) {
        DialogUtil.showConfirmDialog2(mActivity, content);
    }

    @Override
    public void updateObj(FindData obj, boolean hasNext) {
        initTaskTips(obj);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }
}
