/*
 * Lets the user edit the six wheel items and save them. The six edit boxes are prefilled from the
 * stored comma-separated list, or from a built-in list chosen by the logged-in user's sex. As each
 * box changes, it strips any character outside the common CJK range. Submitting checks every box
 * for emptiness, a six-character limit and duplicates, then passes the comma-joined items with
 * targetUid to the presenter's saveLuckPanMsg. The checked list is kept in newLuckPanDatas so that
 * sendLuckMsgSucess can write it to SPHelper before closing the activity; only a submit sets that
 * field.
 */
package cn.elnedor.bottle.ui.luckpan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.presenter.LuckPanPresenter;
import cn.elnedor.bottle.ui.base.LuckPanView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 转盘设置
 */
public class LuckPanSettingFragment extends BaseFragment implements LuckPanView {

    @Bind(R.id.edt_pwd_1)
    private EditText edtPwd1;
    @Bind(R.id.edt_pwd_2)
    private EditText edtPwd2;
    @Bind(R.id.edt_pwd_3)
    private EditText edtPwd3;
    @Bind(R.id.edt_pwd_4)
    private EditText edtPwd4;
    @Bind(R.id.edt_pwd_5)
    private EditText edtPwd5;
    @Bind(R.id.edt_pwd_6)
    private EditText edtPwd6;
    private long targetUid;

    @Inject
    private LuckPanPresenter luckPanPresenter;
    /**
     * Box order is item order: index 0 holds the first item, both when filling the boxes and when
     * joining them.
     */
    private List<EditText> allEditText;
    /**
     * Items that passed the last submit's checks; null until the first submit.
     */
    private List<String> newLuckPanDatas;
    private String[] toGirlItemStrs = new String[]{"哼首曲", "说说你的糗事", "语音对我撒娇", "发一张生活照", "说出你的三围", "发一张私密照"};
    private String[] toBoyItemStrs = new String[]{"哼首曲", "发一张帅照", "语音夸我", "发一张生活照", "送我一朵玫瑰", "发一张私密照"};

    @Override
    public String getTitleString() {
        return "冒险转盘-数据设置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
    }

    private void parseIntent() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        luckPanPresenter = new LuckPanPresenter(mActivity);

        allEditText = new ArrayList<>();
        allEditText.add(edtPwd1);
        allEditText.add(edtPwd2);
        allEditText.add(edtPwd3);
        allEditText.add(edtPwd4);
        allEditText.add(edtPwd5);
        allEditText.add(edtPwd6);

        for (EditText editText : allEditText) {
            bingTextChangedListener(editText);
        }
    }

    private void bingTextChangedListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            //用正则表达式找出输入框中不该有的字符，并把它们替换为空
            final String chinese = "\\u4e00-\\u9fa5";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editString = editable.toString();
                //过滤非中文
                if (!"".equals(editString) && !editString.matches("[" + chinese + "]*?")) {
                    editString = editString.replaceAll("[^" + chinese + "]", "");
                    // The 18-character cap applies only when something was stripped.
                    if (editString.length() > 18) {
                        editString = editString.substring(0, 18);
                    }
                    edt.setText(editString);
                    // Keeps the cursor after the last character once the text is replaced.
                    edt.setSelection(editString.length());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 0 when the caller passed no id.
        targetUid = getArguments().getLong("targetUid", 0);
        super.initData();
        String[] mItems = getItems();
        // Fills at most six boxes. Stored items past the sixth are ignored, and boxes with no
        // matching item are left unchanged.
        for (int i = 0; i < mItems.length; i++) {
            if (i==0) edtPwd1.setText(mItems[i]);
            if (i==1) edtPwd2.setText(mItems[i]);
            if (i==2) edtPwd3.setText(mItems[i]);
            if (i==3) edtPwd4.setText(mItems[i]);
            if (i==4) edtPwd5.setText(mItems[i]);
            if (i==5) edtPwd6.setText(mItems[i]);
        }
    }

    @Override
    public void sendLuckMsgSucess(String stringDatas) {
        ToastUtil.show(stringDatas);
        // Saves the list checked in onSumibt, which getItems here and on the send page read back.
        SPHelper.setLuckPanDatas(String.join(",",newLuckPanDatas));
        mActivity.finish();
    }

    /**
     * Same lookup as the send page: stored items split on commas, else a default list chosen by
     * sex.
     */
    public String[] getItems() {
        String luckPanDatas = SPHelper.getLuckPanDatas();
        if (TextUtils.isEmpty(luckPanDatas)) {
            return UserDM.getInstance().getLoginUser().getSex() == 1 ? toGirlItemStrs : toBoyItemStrs;
        }
        return luckPanDatas.split(",");
    }

    @OnClick(R.id.btn_sumbit)
    public void onSumibt(View btnSumbit) {
        //检查所有编辑框里面是否都填写了数据
        newLuckPanDatas = new ArrayList<>();
        // Checks run in box order and stop at the first failure: empty, then more than six
        // characters after trimming, then a repeat of an earlier box. With two boxes both "哼首曲",
        // the second fails the duplicate check and takes focus.
        for (int i = 0; i < allEditText.size(); i++) {
            EditText editText = allEditText.get(i);
            String editTextString = editText.getText().toString().trim();
            if (TextUtils.isEmpty(editTextString)) {
                // The message numbers boxes from 1.
                ToastUtil.show("请填写转盘数据" + (i + 1));
                return;
            } else if (editTextString.length() > 6) {
                editText.requestFocus();
                ToastUtil.show("每个数据项最多可填写6个字");
                return;
            } else if (newLuckPanDatas.contains(editTextString)) {
                editText.requestFocus();
                ToastUtil.show("转盘数据项内容不能重复");
                return;
            } else {
                newLuckPanDatas.add(editTextString);
            }
        }

        String strings =String.join(",", newLuckPanDatas);
        LogUtil.d("luckStringDatas:" + strings);
        luckPanPresenter.saveLuckPanMsg(this, targetUid, strings);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_luck_pan_setting;
    }
}
