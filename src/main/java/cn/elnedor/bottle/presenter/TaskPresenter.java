/*
 * Backs the discover screen: navigation to several feature pages, the chat task summary and the
 * discover tips. Each navigation method opens its page only when checkLogin from the base
 * presenter returns true. The two data methods test login through the UserDM singleton instead.
 * When that test fails they answer the view at once with null and send no request.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.TaskDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ChatTask;
import cn.elnedor.bottle.model.bean.FindData;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.find.ActivitysFragment;
import cn.elnedor.bottle.ui.find.FindFragment;
import cn.elnedor.bottle.ui.find.FunMeetFragment;
import cn.elnedor.bottle.ui.find.InvitResultFragment;
import cn.elnedor.bottle.ui.question.FindQuestionFragment;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class TaskPresenter extends BasePresenter {
    /**
     * TaskDM builds the task requests; each presenter makes its own instance.
     */
    private TaskDM mTaskDM;
    private UserDM mUserDM = UserDM.getInstance();

    public TaskPresenter(BaseActivity activity) {
        super(activity);
        mTaskDM = new TaskDM();
    }


    public void go2GuessSong() {
        if (checkLogin()) {
            UIJumper.openPage(mActivity, ActivitysFragment.class.getName());
        }
    }

    public void go2Invitate() {
        if (checkLogin()) {
            UIJumper.openPage(mActivity, InvitResultFragment.class.getName());
        }
    }


    /**
     * open is passed unchanged to UIJumper.openMyQuestion.
     */
    public void openQuestion(boolean open) {
        if (checkLogin()) {
            UIJumper.openMyQuestion(mActivity, open);
        }

    }

    /**
     * Requests the task data only for a logged-in user whose login user exists and reports isMan
     * false. Otherwise initTaskInfo(null) is called at once, before this method returns. Takes the
     * FindFragment itself rather than a view interface.
     */
    public void getTaskInfo(final FindFragment view) {
        if (mUserDM.isLogin() && mUserDM.getLoginUser() != null && !mUserDM.getLoginUser().isMan()) {
            BaseConsumer<HttpResponse<ChatTask>, ChatTask> consumer = new BaseConsumer<HttpResponse<ChatTask>, ChatTask>(mActivity) {
                @Override
                public void onSuccess(int code, ChatTask chatTask) {
                    super.onSuccess(code, chatTask);
                    view.initTaskInfo(chatTask);
                }
            };
            Flowable<HttpResponse<ChatTask>> flowable = RxHelper.io2main(mTaskDM.getChatSuccessData());
            Disposable disposable = RxHelper.createDisposable(flowable, consumer);
            addDisposable(disposable);
        } else {
            view.initTaskInfo(null);
        }

    }

    /**
     * Only login is checked here, with no isMan condition. When logged out the view gets null with
     * false; a successful request passes the data with true.
     */
    public void getTaskTips(final ObjectView<FindData> view) {
        if (mUserDM.isLogin()) {
            BaseConsumer<HttpResponse<FindData>, FindData> consumer = new BaseConsumer<HttpResponse<FindData>, FindData>(mActivity) {
                @Override
                public void onSuccess(int code, FindData findData) {
                    super.onSuccess(code, findData);
                    view.updateObj(findData, true);
                }
            };
            Flowable<HttpResponse<FindData>> flowable = RxHelper.io2main(mTaskDM.getFindData());
            Disposable disposable = RxHelper.createDisposable(flowable, consumer);
            addDisposable(disposable);
        } else {
            view.updateObj(null, false);
        }
    }

    public void go2FunMeet() {
        if (checkLogin()) {
            UIJumper.openPage(mActivity, FunMeetFragment.class.getName());
        }
    }

    public void go2FindQuestion() {
        if (checkLogin()) {
            UIJumper.openPage(mActivity, FindQuestionFragment.class.getName());
        }
    }
}
