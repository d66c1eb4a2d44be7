/*
 * Runs face verification for identity authentication. The submit button asks the presenter to
 * create a face ID. The reply arrives in setDataItem, which uses a non-empty certifyId to check
 * permissions and then start the verification service created in onCreate. The service callback
 * either reports the result through verifyFace and closes the page, or sets waitForResult so that
 * onResumeVisible reports it when the page becomes visible again.
 */
package cn.elnedor.bottle.ui.auth;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.chatkit.permisson.PermissionsUtils;
import cn.elnedor.bottle.model.bean.IdCardInfo;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.CommonView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.DialogUtil;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸认证界面
 */


public class UserIdentityAuthFaceFragment extends BaseFragment implements CommonView<IdCardInfo> {


    /**
     * Set by the callback only for the pending status, and cleared by onResumeVisible when it is
     * consumed.
     */
    private boolean waitForResult = false;

    private static final int REQUEST_PICK_ID_FRONT = 1;
    private static final int REQUEST_PICK_ID_BACK = 2;
    private static final int REQUEST_PICK_BANK = 3;
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 5;



    @Inject
    private UserPresenter mUserPresenter;

    private IService mService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        // Built once per fragment from the host activity, before any verification can start.
        mService = ServiceFactory.create(mActivity).build();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    protected void initData() {
        super.initData();

    }

    private void startFaceVerify(final String certifyId) {
        // When PermissionsUtils.klDialog returns false for storage, camera and phone-state,
        // DialogUtil.klDialog is shown with the same list and a rationale, and realStartFaceVerify
        // is passed as its callback; otherwise verification starts right away.
        if (!PermissionsUtils.klDialog(getContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE})){
            DialogUtil.klDialog(getContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE},getString(R.string.per_tip_title),"开启存储、相机权限，以便您可以正常使用人脸认证","您取消了权限申请",()->realStartFaceVerify(certifyId));


        }else {
            realStartFaceVerify(certifyId);
        }
    }

    private void realStartFaceVerify(String certifyId) {
        LogUtil.d("realStartFaceVerify:" + certifyId);
        // The service receives the server-issued certifyId and a fixed bizCode.
        Map<String, Object> options = new HashMap<>();
        options.put("certifyId", certifyId);
        options.put("bizCode", "FACE_SDK");
        // Only resultStatus "9000" counts as success: the result is reported through verifyFace
        // and the page closes. "9001" (pending) sets waitForResult so the result is reported on
        // resume. Every other status shows the failure toast.
        mService.startService(options, (map) -> {
            String resultStatus = map.get("resultStatus");
            if ("9001".equals(resultStatus)) {
                waitForResult = true;
            } else if ("9000".equals(resultStatus)) {
                mUserPresenter.verifyFace(this);
                ToastUtil.show("认证成功");
                mActivity.finish();
            } else {
                ToastUtil.show("认证失败");
            }
            // The raw result map is logged after every status, including success.
            LogUtil.d("认证数据：" + JSON.toJSONString(map));
        });
    }

    @OnClick({R.id.btn_presented})
    public void onSumibt(View view) {
        // Starts the chain; the reply comes back through setDataItem because this fragment is
        // passed as the view.
        mUserPresenter.createFaceId(this);

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_identity_auth_face;
    }

    @Override
    public String getTitleString() {
        return "人脸验证";
    }


    @Override
    public void setDataItem(int code, IdCardInfo data) {
        LogUtil.d("uia:m:"+data);
        // A null result or an empty certifyId does nothing, and the code argument is not checked.
        if (data!=null&&!TextUtils.isEmpty(data.getCertifyId())){
            //可以启动人脸
            startFaceVerify(data.getCertifyId());
        }


    }

    @Override
    public void setDataList(int code, List<IdCardInfo> data) {

    }

    @Override
    protected void onResumeVisible() {
        super.onResumeVisible();
        // The flag is cleared before the call, so a later resume does not report the same result
        // twice.
        if (waitForResult) {
            waitForResult = false;
            mUserPresenter.verifyFace(this);
        }
    }


    private void parseIntent() {
    }



}
