/*
 * Real-name authentication page. initData loads any stored ID-card info, and setDataItem handles
 * both that load and the reply to addIdCard. A record with status 1 fills and locks both fields,
 * and its needFaceAuth value decides whether the button leads on to the face page or is disabled.
 * The submit button either validates the name and number and sends them, or opens the face page
 * and closes this one.
 */
package cn.elnedor.bottle.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.bean.IdCardInfo;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.CommonView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import java.util.List;

/**
 * 用户身份认证界面
 */


public class UserIdentityAuthFragment extends BaseFragment implements CommonView<IdCardInfo> {


    @Inject
    private UserPresenter mUserPresenter;
    /**
     * Defaults to 0 and is set only from a record with status 1; 0 makes submit send the form, and
     * any other value opens the face page.
     */
    private int needFaceAuth;

    @Bind(R.id.edt_cart_name)
    private EditText edtCartName;
    @Bind(R.id.edt_cart_no)
    private EditText edtCartNo;



    @Bind(R.id.btn_presented)
    private Button btnPress;








    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    protected void initData() {
        super.initData();
        LogUtil.d("userPresenter2:"+mUserPresenter);

        mUserPresenter.getIdCardInfo(this);


    }




    @OnClick({R.id.btn_presented})
    public void onSumibt(View view) {
        if (needFaceAuth==0){
            String name = edtCartName.getText().toString();
            // Blank input is rejected after trimming, but the untrimmed text is sent: "  " is
            // refused, while " Li " is submitted with its spaces.
            if (TextUtils.isEmpty(name.trim())) {
                ToastUtil.show("请填写姓名");
                return;
            }

            String no = edtCartNo.getText().toString();
            if (TextUtils.isEmpty(no.trim())) {
                ToastUtil.show("请填写身份证号");
                return;
            }
            mUserPresenter.addIdCard(this,name,no);
        }else {
            UIJumper.openPage(mActivity,UserIdentityAuthFaceFragment.class.getName());
            mActivity.finish();
        }



    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_identity_auth;
    }

    @Override
    public String getTitleString() {
        return "实名认证";
    }


    @Override
    public void setDataItem(final int code, IdCardInfo data) {
        LogUtil.d("uia:code:"+code);
        // Code 0 with data counts as the stored-info load; a record with a status other than 1
        // leaves the form editable.
        if (code==0&&data!=null){
           if (data.getStatus()==1){
                //认证成功
               edtCartName.setText(data.getCartName());
               edtCartNo.setText(data.getCartNo());
               edtCartName.setEnabled(false);
               edtCartNo.setEnabled(false);
               needFaceAuth=data.getNeedFaceAuth();
               // Only value 1 relabels the button; any other value disables it, so submit cannot
               // be pressed.
               if (data.getNeedFaceAuth()==1){
                   btnPress.setText("下一步");
               }else {
                   btnPress.setEnabled(false);
               }
            }
        } else {
            // This branch runs when the code is not 0 or the data is null; code 9200 opens the
            // face page instead of finishing here.
            if (code==9200){
                //去人脸认证
                UIJumper.openPage(mActivity,UserIdentityAuthFaceFragment.class.getName());
                mActivity.finish();
            }
            // Reached only with code 0 and null data, which is treated as a completed submission.
            if (code==0){
                //认证结束
                ToastUtil.show("认证成功！");
                mActivity.finish();
            }
        }


    }

    @Override
    public void setDataList(int code, List<IdCardInfo> data) {

    }




    private void parseIntent() {
    }



}
