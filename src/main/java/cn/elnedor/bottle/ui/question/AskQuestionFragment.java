/*
 * Lets the user write a question for another user, choose public or private with a toggle, confirm
 * its cost in a dialog, and submit it through the presenter. onCreate reads the target user from
 * the arguments, and initData asks the presenter for setup data, which comes back through
 * initQuestion and fills in the hint, cost and character counter. The ask button checks the text
 * and setup data before opening the confirmation dialog, whose OK button calls addQuestion.
 * Success comes back as an EventBus OnAskEvent on the main thread, which shows a toast or opens
 * the chat room, then closes the activity.
 */
package cn.elnedor.bottle.ui.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.QuestionInit;
import cn.elnedor.bottle.presenter.QuestionPresenter;
import cn.elnedor.bottle.ui.base.QuestionsView;
import cn.elnedor.bottle.utils.EditTextWatcher;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.SwitchButton;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AskQuestionFragment extends BaseFragment implements QuestionsView, SwitchButton.OnChangedListener {

    @Inject
    private QuestionPresenter mPresenter;
    @Bind(R.id.sb_toggle1)
    private SwitchButton sb_toggle1;
    @Bind(R.id.edt_question)
    private EditText edt_question;
    @Bind(R.id.tv_num_question)
    private TextView tv_num_question;
    @Bind(R.id.tv_gold_question)
    private TextView tv_gold_question;
    /**
     * Set by initQuestion and null until the presenter answers; onClickAsk refuses to submit while
     * it is null because the cost is unknown.
     */
    private QuestionInit mInitData;
    private String mNickname;
    /**
     * Stays 1 when the argument is missing; 2 makes onEvent show a toast instead of opening the
     * chat room, and the value is also sent with addQuestion.
     */
    private Integer fromType;

    private long mTargetUid;
    /**
     * 1 while the toggle is on (public) and 2 when it is off (private); the default matches the
     * toggle being set checked in initData.
     */
    private int mQuestionType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle because the title is built from mNickname.
        parseIntent();
        mActivity.setTitle("向" + mNickname + "提问");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_ask;
    }

    private void parseIntent() {
        Bundle args = getArguments();
        mTargetUid = args.getLong("targetUid");
        mNickname = args.getString("nickname");
        fromType = args.getInt("fromType", 1);
    }

    @Override
    protected void initData() {
        super.initData();
        // Checked before the listener is registered, so this first setCheck does not go through
        // OnChanged and mQuestionType keeps its default of 1.
        sb_toggle1.setCheck(true);
        sb_toggle1.setOnChangedListener(this);
        // The result arrives later through initQuestion.
        mPresenter.initQuestion(this);
    }

    @Override
    public void initQuestion(QuestionInit initData) {
        mInitData = initData;
        // A null result leaves the page without hint, cost or counter; onClickAsk asks again
        // later.
        if (initData != null) {
            updateInitPageData();
        }
    }

    private void updateInitPageData() {
        edt_question.setHint(mInitData.getQuestionAddNote());
        tv_gold_question.setText(mInitData.getBeanCount() + getString(R.string.gold));
        // The watcher gets a limit of 80 and the counter shows its two callback values as
        // "left/num".
        edt_question.addTextChangedListener(new EditTextWatcher(edt_question, 80, new EditTextWatcher.OnCallBack() {
            @Override
            public void onListeren(int left, int num) {
                tv_num_question.setText(left + "/" + num);
            }
        }));
    }

    @Override
    public void OnChanged(View v, boolean checkState) {
        if (!checkState) {
            mQuestionType = 2;
            showMsg("私密提问，获取TA的专属回答");
        } else {
            mQuestionType = 1;
        }
    }

    @OnClick(R.id.btn_question)
    public void onClickAsk(View v) {
        // 问题
        final String title = edt_question.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showMsg("请输入提问内容");
            return;
        }
        // Fetches the setup data again instead of submitting, so the user can retry once it
        // arrives.
        if (mInitData == null) {
            showMsg("网络数据有误，请稍后");
            mPresenter.initQuestion(this);
            return;
        }
        // 确认提问
        showDialog(mInitData.getBeanCount(), title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnAskEvent event) {
        // Skips the toast or navigation if the activity is already closing.
        if (!mActivity.isFinishing()) {
            //提示或跳转到聊天室，然后关闭Activity
            if (fromType != null && fromType.equals(2)) {
                ToastUtil.show("已向【" + mNickname + "】提问，等待回答");
            } else {
                UIJumper.openChatRoom(mActivity, mTargetUid, mNickname);
            }
            mActivity.finish();
        }
    }

    private void showDialog(int gold, final String title) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("提问需消耗" + gold + getString(R.string.gold) + ",确定要提问吗？")
                .setPositiveButton(getString(R.string.common_ok), getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // mQuestionType is read when OK is pressed, so a toggle change made while
                        // the dialog is open still applies.
                        mPresenter.addQuestion(AskQuestionFragment.this, mTargetUid, title, mQuestionType, fromType);
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }

    /**
     * update and rejectAnswer are required by QuestionsView and do nothing here.
     */
    @Override
    public void update(Answer answer) {

    }

    @Override
    public void rejectAnswer() {

    }
}
