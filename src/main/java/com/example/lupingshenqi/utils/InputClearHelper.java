/*
 * Wires a clear button to an EditText so it empties the field and shows only while there is text,
 * and checks whether a path uses only plain ASCII path characters.
 */
package com.example.lupingshenqi.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框的清除按钮
 */
public class InputClearHelper {

    /** 点击清除按钮清空输入 */
    public void attachClearButton(View clearView, final EditText input) {
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
    }

    /** 有输入时才显示清除按钮 */
    public void attachInputWatcher(final View clearView, EditText input) {
        // Set once now, since the watcher only reacts to later edits.
        clearView.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** 路径只含英文字母、数字和常见符号 */
    public static boolean isEnglishPath(String path) {
        // Letters, digits, slash, dot, underscore, hyphen and space are allowed; an empty string
        // matches and null gives false, so "videos/My clip.mp4" passes and a path with Chinese
        // characters does not.
        return path != null && path.matches("[A-Za-z0-9/._\\- ]*");
    }
}
