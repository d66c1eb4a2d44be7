/*
 * Collects a four-digit password, one digit per box across four EditText boxes, to turn teenager
 * mode on or off depending on the flag stored in SPHelper. One shared TextWatcher appends each
 * typed digit to pwd or pwdConfirm, depending on step, and moves focus to the next box; the fourth
 * digit calls nextStep. When the mode is off, nextStep asks for the password twice and stores it
 * once both entries match. When the mode is on, nextStep checks the entry against the stored
 * password. Either success path sends a change event and finishes the activity. step, pwd and
 * pwdConfirm are shared by the watcher, the touch and click handlers and nextStep, and stay null
 * until initData runs.
 */
package cn.elnedor.bottle.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

public class TeenagerPagePwdFragment extends BaseFragment {

    @Bind(R.id.tv_pwd_title)
    TextView titleTv;
    @Bind(R.id.tv_pwd_forget)
    TextView pwdForgetTv;
    @Bind(R.id.et_code_1)
    EditText etCode1;
    @Bind(R.id.et_code_2)
    EditText etCode2;
    @Bind(R.id.et_code_3)
    EditText etCode3;
    @Bind(R.id.et_code_4)
    EditText etCode4;

    /**
     * Holds the first entry when enabling, or the entry checked against the stored password when
     * disabling.
     */
    StringBuilder pwd;
    /**
     * Holds the confirmation entry, filled only while step is 2 in the enabling flow.
     */
    StringBuilder pwdConfirm;
    // 1 2
    int step = 1;

    @Override
    public String getTitleString() {
        // The title follows the stored flag: the close title while teenager mode is on, the open
        // title otherwise.
        if (SPHelper.isTeenagerOpen()) {
            return BottleApplication.getApp().getString(R.string.open_teenager_btn_close_title);
        }
        return BottleApplication.getApp().getString(R.string.open_teenager_btn_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.teenager_page_setting_pwd;
    }

    @Override
    protected void initData() {
        // The same stored flag fixes the mode for the whole page, and the forgot-password link is
        // shown only when a stored password is being checked.
        if (SPHelper.isTeenagerOpen()) {
            // 关闭
            titleTv.setText("请输入密码");
            pwdForgetTv.setVisibility(View.VISIBLE);
        } else {
            // 开启
            titleTv.setText("请设置密码");
            pwdForgetTv.setVisibility(View.GONE);
        }
        pwd = new StringBuilder();
        pwdConfirm = new StringBuilder();
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a box holding exactly one character counts; the setText("") calls in
                // resetInput fire this with length 0, so a reset never adds to the buffers.
                if (s.length() == 1) {
                    int length;
                    if (step == 1) {
                        pwd.append(s);
                        length = pwd.length();
                    } else {
                        pwdConfirm.append(s);
                        length = pwdConfirm.length();
                    }
                    // The buffer length, not the box that fired, picks the next box: for example,
                    // after three digits the length is 3, so focus moves to etCode4, and the
                    // fourth digit gives 4, which calls nextStep; lengths above 4 match no case.
                    switch (length) {
                        case 1:
                            setEditTextReadOnly(etCode1, true);
                            etCode2.requestFocus();
                            showSoftInput(etCode2);
                            break;
                        case 2:
                            setEditTextReadOnly(etCode2, true);
                            etCode3.requestFocus();
                            showSoftInput(etCode3);
                            break;
                        case 3:
                            setEditTextReadOnly(etCode3, true);
                            etCode4.requestFocus();
                            showSoftInput(etCode4);
                            break;
                        case 4:
                            setEditTextReadOnly(etCode4, true);
                            nextStep();
                            break;
                    }
                }
            }
        };
        // One watcher serves all four boxes, so the input order depends entirely on the buffer
        // lengths.
        etCode1.addTextChangedListener(textWatcher);
        etCode2.addTextChangedListener(textWatcher);
        etCode3.addTextChangedListener(textWatcher);
        etCode4.addTextChangedListener(textWatcher);

        clearClickFoucs(etCode1);
        clearClickFoucs(etCode2);
        clearClickFoucs(etCode3);
        clearClickFoucs(etCode4);

        // Focus and the keyboard are requested from a runnable posted 500 ms later on the first
        // box.
        etCode1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 输入倒打开软键盘
                etCode1.requestFocus();
                showSoftInput(etCode1);
            }
        }, 500);
    }

    private void nextStep() {
        // The stored flag picks the flow: off means set and confirm a new password, on means check
        // against the stored one.
        if (!SPHelper.isTeenagerOpen()) {
            // 开启
            if (step == 1) {
                // pwd is kept, and only the boxes are cleared, so the next four digits go into
                // pwdConfirm.
                step = 2;
                titleTv.setText("请确认密码");
                resetInput();
            } else {
                // 对比两次密码
                String pwdTxt = pwd.toString();
                String pwdRe = pwdConfirm.toString();
                // On a mismatch the page stays in step 2 and only pwdConfirm is rebuilt: for
                // example, pwd "1234" with confirmation "1243" shows the toast, and the next four
                // digits are compared against "1234" again.
                if (!TextUtils.equals(pwdTxt, pwdRe)) {
                    ToastUtil.show("两次密码输入不一致，请重新输入！");
                    resetInput();
                    pwdConfirm = new StringBuilder();
                } else {
                    // 两次输入成功
                    SPHelper.setTeenagerPwd(pwd.toString());
                    SPHelper.setTeenagerOpen(true);
                    Event.sendTeenagerChangeEvent(1);
                    mActivity.finish();
                }
            }
        } else {
            // 关闭
            String pwdTxt = pwd.toString();
            String pwdCache = SPHelper.getTeenagerPwd();
            // step stays 1 in this flow, so the entry being checked is always in pwd.
            if (TextUtils.equals(pwdTxt, pwdCache)) {
                // 成功
                SPHelper.setTeenagerOpen(false);
                Event.sendTeenagerChangeEvent(0);
                mActivity.finish();
            } else {
                ToastUtil.show("密码输入不正确！");
                resetInput();
                // Replacing pwd makes its length 0 again, so the next attempt refills the boxes
                // from etCode1.
                pwd = new StringBuilder();
            }
        }
    }

    /**
     * Clearing the boxes fires the watcher with empty text, which it ignores; callers rebuild any
     * buffer that must be emptied.
     */
    private void resetInput() {
        setEditTextReadOnly(etCode1, false);
        setEditTextReadOnly(etCode2, false);
        setEditTextReadOnly(etCode3, false);
        setEditTextReadOnly(etCode4, false);

        etCode1.setText("");
        etCode2.setText("");
        etCode3.setText("");
        etCode4.setText("");

        etCode1.requestFocus();
        showSoftInput(etCode1);
    }

    /**
     * Because onTouch returns true, the view's own touch handling is skipped, so tapping a box
     * does not move focus to it; only the keyboard is shown, targeted at the box for the next
     * digit.
     */
    private void clearClickFoucs(EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Buffer length maps to the box awaiting input: 0 to etCode1 through 3 to etCode4;
                // at length 4 no keyboard is requested.
                int length = 0;
                if (step == 1) {
                    length = pwd.length();
                } else {
                    length = pwdConfirm.length();
                }
                if (length == 0) {
                    showSoftInput(etCode1);
                }
                if (length == 1) {
                    showSoftInput(etCode2);
                }
                if (length == 2) {
                    showSoftInput(etCode3);
                }
                if (length == 3) {
                    showSoftInput(etCode4);
                }
                return true;
            }
        });
        // Repeats the touch handler's length-to-box mapping for clicks that reach the view.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = 0;
                if (step == 1) {
                    length = pwd.length();
                } else {
                    length = pwdConfirm.length();
                }
                if (length == 0) {
                    showSoftInput(etCode1);
                }
                if (length == 1) {
                    showSoftInput(etCode2);
                }
                if (length == 2) {
                    showSoftInput(etCode3);
                }
                if (length == 3) {
                    showSoftInput(etCode4);
                }
            }
        });
    }

    private void setEditTextReadOnly(EditText editText, boolean readOnly) {
    }

    /**
     * SHOW_IMPLICIT asks the input method to show without forcing it, and the call is skipped if
     * the service lookup returns null.
     */
    private void showSoftInput(EditText editText) {
        // 输入倒打开软键盘
        InputMethodManager systemService = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null) {
            systemService.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initEditLis() {
        etCode1.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etCode2.requestFocus();
                return true;
            }
            return false;
        });

        etCode2.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etCode3.requestFocus();
                return true;
            }
            return false;
        });

        etCode3.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);
    }


    /**
     * Closes this page before opening the login page with true as the second argument.
     */
    @OnClick({R.id.tv_pwd_forget})
    public void onClickTeenager(View view) {
        // 退出登录去忘记密码
        mActivity.finish();
        UIJumper.go2Login(getActivity(), true);
    }
}
