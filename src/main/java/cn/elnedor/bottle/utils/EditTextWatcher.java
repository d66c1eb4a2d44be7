/*
 * Caps the text of an EditText at a fixed length and reports the length after each change.
 * afterTextChanged trims any excess from the end and moves the cursor there, and only an edit that
 * leaves the text within the cap reaches the callback with the current and maximum length.
 */
package cn.elnedor.bottle.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入字数限制: 超出maxLength的部分被删掉, 每次变化回调当前字数和最大字数
 */
public class EditTextWatcher implements TextWatcher {

    private EditText mEditText;
    private int mMaxLength;
    private OnCallBack mCallBack;

    public EditTextWatcher(EditText editText, int maxLength, OnCallBack callBack) {
        this.mEditText = editText;
        this.mMaxLength = maxLength;
        this.mCallBack = callBack;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with maxLength 10, a paste that makes 13 characters deletes indexes 10 to 12
        // and leaves 10.
        if (s.length() > mMaxLength) {
            // delete会再次回调afterTextChanged, 由那一次回调通知长度
            s.delete(mMaxLength, s.length());
            // Puts the cursor at the end of the trimmed text.
            mEditText.setSelection(s.length());
            return;
        }
        if (mCallBack != null) {
            mCallBack.onListeren(s.length(), mMaxLength);
        }
    }

    public interface OnCallBack {

        void onListeren(int length, int maxLength);
    }
}
